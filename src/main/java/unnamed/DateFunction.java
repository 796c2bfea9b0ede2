/*
 * Builds a Date at local midnight from year, month and day expressions, with a one-based month,
 * and returns null unless all three values are Numbers.
 */
package unnamed;

import java.util.GregorianCalendar;

public class DateFunction extends BuiltinFunction {

    /**
     * Requires at least three non-null argument expressions; otherwise throws an Error carrying
     * the syntax text.
     */
    public DateFunction(Expression[] args) {
        super(args);
        if (args == null || args.length < 3 || args[0] == null || args[1] == null
                || args[2] == null) {
            throw new Error("Syntax: " + getSyntax());
        }
    }

    @Override
    public Object evaluate() {
        Object year = args[0].evaluate();
        Object month = args[1].evaluate();
        Object day = args[2].evaluate();
        if (year instanceof Number && month instanceof Number &&
            day instanceof Number) {
            // Calendar months count from zero, hence the -1, so month 1 becomes January; the
            // calendar is lenient, so month 13 rolls into January of the next year.
            return new GregorianCalendar(((Number) year).intValue(),
                                         ((Number) month).intValue() - 1,
                                         ((Number) day).intValue()).getTime();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Date(" + args[0] + ", " + args[1] + ", " + args[2] + ")";
    }

    public static String getSyntax() {
        return "Date" + "(year, month, day)";
    }

}
