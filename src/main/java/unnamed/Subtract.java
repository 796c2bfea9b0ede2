/*
 * Subtracts the right operand from the left one, treating a null side as zero when the other side
 * is a Number, and returns null when neither side is a Number.
 */
package unnamed;

/**
* Subtracts two numeric values.<br>
* Usage: <br>
* Subtract(Number, Number)
*/
public class Subtract extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public Subtract(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        Object lo = left.evaluate();
        Object ro = right.evaluate();

        if (! (lo instanceof Number) && ! (ro instanceof Number)) {
            return null;
        }

        Double rd;
        double dvalue = 0;
        if (lo != null)
            dvalue += ( (Number) lo).doubleValue();
        if (ro != null)
            dvalue -= ( (Number) ro).doubleValue();

        rd = new Double(dvalue);
        // The difference is computed as a double and narrowed back to a Long only when both sides
        // are Longs: 5 minus 3 gives Long 2, while 5 minus null gives Double 5.0.
        if (lo instanceof Long && ro instanceof Long)
            return new Long(rd.longValue());

        return rd;
    }

    @Override
    protected String operatorSymbol() {
        return "-";
    }
}
