/*
 * Returns the signed gap from the first Date to the second in minutes as a Double, by dividing the
 * millisecond difference by the minute length, or null when either value is null or not a Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;

public class CalcMinutesFunction extends BuiltinFunction {

		/**
		 * 60 * 1000 = 60,000 milliseconds per minute.
		 */
		private static double MILLIS_PER_MINUTE = 60 * 1000;
		
		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public CalcMinutesFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}

		@Override
		public Object evaluate() {
				Object time1 = args[0].evaluate();
				Object time2 = args[1].evaluate();
				if (eitherNull(time1, time2)) { 
						return null;
				}
				if ((time1 instanceof Date) && (time2 instanceof Date)) {
						Date date1 = (Date) time1;
						Date date2 = (Date) time2;
						double millis = date2.getTime() - date1.getTime();
						// No rounding is applied, so 90 seconds apart gives 1.5, and an earlier
						// second date gives a negative value.
						return new Double((date2.getTime() - date1.getTime()) / MILLIS_PER_MINUTE);
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "calcMinutes(" + args[0] + ", " 
						+ args[1] + ")";
		}

		public static String getSyntax() {
				return "calcMinutes" + "(date_first, " + "date_second" + ")";
		}
		
}
