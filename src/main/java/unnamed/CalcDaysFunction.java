/*
 * Returns the signed gap from the first Date to the second in days as a Double, from the
 * millisecond difference divided by a fixed day length, or null when either value is null or not a
 * Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalcDaysFunction extends BuiltinFunction {

		/**
		 * 24 * 3600 * 1000 = 86,400,000 is computed as an int, which it fits, and then stored as a
		 * double.
		 */
		private static double MILLIS_PER_DAY = 24 * 3600 * 1000;
		
		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public CalcDaysFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}

		@Override
		public Object evaluate() {
				Object date1 = args[0].evaluate();
				Object date2 = args[1].evaluate();
				if (eitherNull(date1, date2)) { 
						return null;
				}
				if ((date1 instanceof Date) && (date2 instanceof Date)) {
						GregorianCalendar cal1 = new GregorianCalendar();
						GregorianCalendar cal2 = new GregorianCalendar();
						cal1.setTime((Date) date1);
						cal2.setTime((Date) date2);
						// The result is negative when the second date is earlier, so 12 hours back
						// gives -0.5.
						double days = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) 
								/ MILLIS_PER_DAY;
						// Rounded only when hour and minute match, so 48 hours gives 2.0, while 36
						// hours keeps 1.5.
						if ((cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY))
								&& (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE))) {
								// Math.round returns a long that is widened back to double; a gap
								// of one day plus 20 seconds thus gives 1.0.
								days = Math.round(days);
						}
						return new Double(days);
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "calcDays(" + args[0] + ", " 
						+ args[1] + ")";
		}

		public static String getSyntax() {
				return "calcDays" + "(date_first, " + "date_second" + ")";
		}
		
}
