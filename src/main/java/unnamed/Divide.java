/*
 * Divides one numeric operand by another, giving a Double, or null when either side is not a
 * Number or the divisor is zero.
 */
package unnamed;

/**
* Divide of two numbers.<br>
* Usage: <br>
* Divide(Expression, Expression)
*/
public class Divide extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public Divide(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        Object lo = left.evaluate();
        Object ro = right.evaluate();

        if (! (lo instanceof Number) || ! (ro instanceof Number)) {
            return null;
        }

        // The result is always a Double, even for two Longs; for example, 7 divided by 2 gives
        // 3.5.
        double rd = 0;
        if (lo == null || ro == null || ( (Number) ro).doubleValue() == 0) {
            if (((Number) ro).doubleValue() == 0)
                return null;

        } else {
            rd = ( (Number) lo).doubleValue() / ( (Number) ro).doubleValue();
        }
        return new Double(rd);
    }

    @Override
    protected String operatorSymbol() {
        return "/";
    }
}
