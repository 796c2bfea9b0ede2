package unnamed;

/**
* The IsEmpty function checks that the value is null or empty.<br>
* <br>Usage:<br>
* IsEmpty(String)
*/
public class IsEmpty extends BuiltinFunction {

    /**
     * Creates object, checks syntax.
     */
    public IsEmpty(Expression[] args) {
        super(args);

        if (args == null || args.length < 1 || args[0] == null)
            throw new Error("Syntax: ISEMPTY(value)");
    }

    public Object evaluate() {

        Object value = args[0].evaluate();
        // Only a String can be empty by length; any other non-null value, even zero or false,
        // counts as not empty.
        if (value instanceof String) {
            String text = (String)value;
            return new Boolean(text.length() == 0);                
        }

        return new Boolean(value == null);
    }

    public String toString() {
        return "isEmpty(" + args[0] + ")";
    }
}
