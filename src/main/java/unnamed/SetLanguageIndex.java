/*
 * Passes a numeric argument to the sheet's display mode setter and always evaluates to null.
 */
package unnamed;

public class SetLanguageIndex extends BuiltinFunction {

    /**
     * Creates object, checks syntax.
     */
    public SetLanguageIndex(Expression[] args) {
        super(args);

        if (args == null || args.length < 1 || args[0] == null)
            throw new Error("Syntax: " + usage());
    }

    public Object evaluate() {
        // check args
        Object index = args[0].evaluate();
        if(isNull(index))
            return null;

        // Does nothing until setSheet has supplied a sheet.
        if(sheet == null)
            return null;

        // intValue truncates, so 1.9 selects mode 1; values that are not Numbers are ignored.
        if(index instanceof Number)
            sheet.setDisplayMode( ((Number)index).intValue() );
            
        return null;
    }

    public String toString() {
        return "setLanguageIndex(" + args[0] + ")";
    }

    public static String usage() {
        return "setLanguageIndex(index)";
    }
}
