/*
 * Evaluates both argument expressions and returns the first shifted by the second's year count as
 * a new Date, or null when either value is null, the first is not a Date or the second is not a
 * Number.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddYearFunction extends BuiltinFunction {

		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public AddYearFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object date = args[0].evaluate();
				Object yearsToAdd = args[1].evaluate();
				if (eitherNull(date, yearsToAdd)) { return null; }
				if ((date instanceof Date) && (yearsToAdd instanceof Number)) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) date);
						// A leap day plus a year with no leap day lands on the 28th of that month;
						// fractions are truncated.
						calender.add(Calendar.YEAR, ((Number) yearsToAdd).intValue());
						return calender.getTime();
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "addYear(" + args[0] + ", " 
						+ args[1] + ")";
		}
		
		public static String getSyntax() {
				return "addYear" + "(date_value, " + "number" + ")";
		}
}
