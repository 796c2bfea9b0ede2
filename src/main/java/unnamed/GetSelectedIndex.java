/*
 * Reads the zero-based list position of a choice item that its argument refers to, without
 * evaluating that argument.
 */
package unnamed;

/**
* Get 0 based index of selected in ComboBox.<br>
* <br>Usage:<br>
* getSelectedIndex(ComboBox)
*/
public class GetSelectedIndex extends BuiltinFunction {

    /**
     * Creates object, checks syntax.
     */
    public GetSelectedIndex(Expression[] args) {

        super(args);

        // At least one argument is required; otherwise construction fails with the usage text.
        if (args == null || args.length < 1)
            throw new Error("Syntax: " + usage());
    }

    public Object evaluate() {
        // check args
        if (isNull(args[0]))
            return null;

        // The argument itself must be a cell reference; its value is never evaluated.
        if (!(args[0] instanceof CellRef))
            return null;

        ValueNode ref = ((CellRef)args[0]).getCell();
        if (ref != null && ref instanceof ChoiceItem) {
            ChoiceItem choice = (ChoiceItem)ref;

            if (choice.isIndexed()) {
                // A list index of -1, a choice that is not indexed, or a cell that is not a
                // ChoiceItem all give 0.
                if (choice.getListIndex() != -1)
                    return new Integer(choice.getListIndex());
                
            } 
        }
        
        return new Integer(0);
    }

    public String toString() {
        return "getSelectedIndex(" + args[0] + ")";
    }

    public static String usage() {
        return "getSelectedIndex(ComboBox)";
    }
}
