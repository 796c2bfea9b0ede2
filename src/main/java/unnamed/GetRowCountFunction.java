/*
 * Counts the rows of the table named by the first argument and returns the count as a Long. The
 * second argument chooses whether empty rows are counted.
 */
package unnamed;

public class GetRowCountFunction extends BuiltinFunction {
	
    /**
     * Constructor for this class.
     *
     * @param args The arguments for this function.
     */
    public GetRowCountFunction(Expression[] args) {
        super(args);
        // Both arguments must be present when the function is built. The first is later checked as
        // an expression and the second by its evaluated value.
        if (args == null || args.length < 2 || args[0] == null || args[1] == null)
            throw new Error("Syntax: " + syntaxMessage());
    }

    /**
     * @see Expression#evaluate()
     */
    @Override
    public Object evaluate() {
        Expression arg1 = args[0];
        Object arg2 = args[1].evaluate();

        // The first argument is inspected, not evaluated: it must be a CellRef whose cell is a
        // RowTable. Any other expression, or a non-Boolean second value, makes the result null.
        boolean isTable = arg1 instanceof CellRef
            && ((CellRef) arg1).getCell() instanceof RowTable;
        boolean isBoolean = arg2 instanceof Boolean;

        if (!isTable || !isBoolean)
            return null;

        final RowTable table = (RowTable) ((CellRef) arg1).getCell();

        boolean countEmptyRows = ((Boolean) arg2).booleanValue();

        final int count;

        // getRowCount(t, true) returns t.getRowCount(), while getRowCount(t, false) uses
        // t.countNonEmptyRows().
        if (countEmptyRows) {
            count = table.getRowCount();
        } else {
            count = table.countNonEmptyRows();
        }

        return new Long(count);
    }

    /**
     * @see unnamed.Expression#toString()
     */
    @Override
    public String toString() {
        return "getRowCount(" + args[0] + ", " + args[1] + ")";
    }

    /**
     * @return a
     *         human-readable explanation of the expected syntax of this
     *         function
     */
    public static String syntaxMessage() {
        return "getRowCount(table, countEmptyRows)";
    }

}
