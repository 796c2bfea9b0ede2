package unnamed;

/**
* The And is a logical conjunction of two Boolean or String values.<br>
* Usage: <br>
* And(Expression, Expression)
*/
public class And extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public And(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        Object lo = left.evaluate();
        Object ro = right.evaluate();
        // A missing operand makes the result false, not null.
        if (eitherNull(lo, ro))
            return new Boolean(false);

        // Boolean.valueOf gives true only for "true" in any case; any other string is false.
        // Non-boolean operands give null.
        if (lo instanceof String)
            lo = Boolean.valueOf((String)lo);

        if (ro instanceof String)
            ro = Boolean.valueOf((String)ro);

        if (lo instanceof Boolean && ro instanceof Boolean)
            return new Boolean(( (Boolean) lo).booleanValue() && ( (Boolean)
                                                              ro).
                               booleanValue());
        else
            return null;
    }

    @Override
    protected String operatorSymbol() {
        return "and";
    }
}
