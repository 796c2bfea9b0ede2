package unnamed;

/**
* The Modulo of two numeric values.<br>
* Usage: <br>
* Modulo(Number, Number)
*/
public class Modulo extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public Modulo(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        Object lo = left.evaluate();
        Object ro = right.evaluate();

        if (eitherNull(lo, ro))
            return null;

        if(lo instanceof Number && ro instanceof Number) {
            // Two Longs take a long remainder, 7 % 3 gives 1; otherwise a double remainder, 7.5 %
            // 2 gives 1.5.
            if(lo instanceof Long && ro instanceof Long)
                return new Long(((Number)lo).longValue() % ((Number)ro).longValue());
            return new Double(((Number)lo).doubleValue() % ((Number)ro).doubleValue());
        }

        return null;
    }

    @Override
    protected String operatorSymbol() {
        return "%";
    }
}
