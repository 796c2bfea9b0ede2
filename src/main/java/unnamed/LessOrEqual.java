/*
 * Tests whether the left operand is at most the right one, comparing Numbers as doubles and
 * treating null as smaller than a Number.
 */
package unnamed;

/**
* The LessOrEqual is a comparison of two numeric values.<br>
* Usage: <br>
* LessOrEqual(Number, Number)
*/
public class LessOrEqual extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public LessOrEqual(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        Object lo = left.evaluate();
        Object ro = right.evaluate();

        // When neither side is a Number, including when both are null, the result is true.
        if (! (lo instanceof Number) && ! (ro instanceof Number)) {
            return new Boolean(true);
        }
        if (lo == null && ro != null)
            return new Boolean(true);

        if (lo != null && ro == null)
            return new Boolean(false);

        // A Number compared with a non-null value that is not a Number gives false; 2 against 2.0
        // gives true.
        if (! (lo instanceof Number) || ! (ro instanceof Number))
            return new Boolean(false);

        boolean res = ( ( (Number) lo).doubleValue() <=
                       ( (Number) ro).doubleValue());
        return new Boolean(res);
    }

    @Override
    protected String operatorSymbol() {
        return "<=";
    }
}
