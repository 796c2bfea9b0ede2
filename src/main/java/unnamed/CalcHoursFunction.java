/*
 * Returns the signed gap from the first Date to the second in hours as a Double, from the
 * millisecond difference divided by the hour length, or null when either value is null or not a
 * Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalcHoursFunction extends BuiltinFunction {

		/**
		 * 3600 * 1000 = 3,600,000 milliseconds per hour.
		 */
		private static double MILLIS_PER_HOUR = 3600 * 1000;
		
		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public CalcHoursFunction(Expression[] args) {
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
						GregorianCalendar cal1 = new GregorianCalendar();
						GregorianCalendar cal2 = new GregorianCalendar();
						cal1.setTime((Date) time1);
						cal2.setTime((Date) time2);
						double hours = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
								/ MILLIS_PER_HOUR;
						// With equal minute fields, floor drops leftover seconds, so a gap of 2
						// hours 30 seconds gives 2.0; different minutes keep the fraction, so 90
						// minutes gives 1.5.
						if (cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE)) {
								hours = Math.floor(hours);
						}
						return new Double(hours);
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "calcHours(" + args[0] + ", " 
						+ args[1] + ")";
		}

		public static String getSyntax() {
				return "calcHours" + "(date_first, " + "date_second" + ")";
		}
		
}
