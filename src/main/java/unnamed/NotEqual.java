/*
 * Tests two evaluated operands for inequality according to their types and returns a Boolean, or
 * null when the types cannot be compared.
 */
package unnamed;

/**
* The NotEqual is a comparison of two values.<br>
* Usage: <br>
* NotEqual(Expression, Expression)
*/
public class NotEqual extends BinaryOperator {

    /**
     * Creates operator node.
     */
    public NotEqual(Expression left, Expression right) {
        super(left, right);
    }

    public Object evaluate() {
        boolean isEquals = false;

        Object lo = left.evaluate();
        Object ro = right.evaluate();
        // Two null operands count as equal, giving false; exactly one null gives true.
        if (isNull(lo) && isNull(ro))
            return new Boolean(false);

        if (eitherNull(lo, ro))
            return new Boolean(true);

        if (lo instanceof Boolean && ro instanceof Boolean)
            return new Boolean(((Boolean) lo).booleanValue() !=
                               ((Boolean) ro).booleanValue());

        // Numbers compare as doubles, so a Long 2 against a Double 2.0 gives false.
        if (lo instanceof Number && ro instanceof Number)
            return new Boolean(((Number) lo).doubleValue() !=
                               ((Number) ro).doubleValue());

        // Strings compare ignoring case, so "Yes" against "yes" gives false.
        if (lo instanceof String && ro instanceof String)
            return new Boolean(! ((String) lo).equalsIgnoreCase((String) ro));

        if (lo instanceof java.util.Date && ro instanceof java.util.Date)
            return new Boolean(! ((java.util.Date) lo).equals(ro));

        // A String meets a Boolean only when the string reads true or false in any case, so "TRUE"
        // against false gives true; other text falls through to null.
        if (lo instanceof String && ro instanceof Boolean) {
            String s = (String) lo;
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                Boolean bl = new Boolean(s);
                isEquals = bl.booleanValue() != ((Boolean) ro).booleanValue();
                return new Boolean(isEquals);
            }
        } else if (ro instanceof String && lo instanceof Boolean) {
            String s = (String) ro;
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                Boolean br = new Boolean(s);
                isEquals = br.booleanValue() != ((Boolean) lo).booleanValue();
                return new Boolean(isEquals);
            }
        }

        // Reached for mixed pairs such as a Number and a String, or text like "yes" against a
        // Boolean.
        return null;
    }

    @Override
    protected String operatorSymbol() {
        return "<>";
    }
}
