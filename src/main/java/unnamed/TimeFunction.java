/*
 * Builds a Date from hour, minute and an optional second on a fixed base day with every other
 * field zeroed, and returns null if any supplied part evaluates to null.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeFunction extends BuiltinFunction {

		/**
		 * Hour and minute must be non-null expressions; a third argument is read as the second
		 * only when present.
		 */
		public TimeFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object hour = args[0].evaluate();
				Object minute = args[1].evaluate();
				Object second = null;
				if (args.length > 2) { second = args[2].evaluate(); }
				// A null second causes a null result only when a third argument was given.
				if (isNull(hour) || isNull(minute) || ((args.length > 2) && isNull(second))) {
						return null;
				}
				GregorianCalendar calender = new GregorianCalendar();
				// The new calendar starts at the current date and time, so every field is reset;
				// otherwise the current date and milliseconds would leak into the result.
				calender.set(Calendar.DAY_OF_MONTH, 1);
				calender.set(Calendar.MONTH, 0);
				calender.set(Calendar.YEAR, 1970);
				calender.set(Calendar.HOUR_OF_DAY, 0);
				calender.set(Calendar.MINUTE, 0);
				calender.set(Calendar.SECOND, 0);
				calender.set(Calendar.MILLISECOND, 0);
				// A non-Number value leaves its field at 0, so Time("x", 30) gives 00:30; the
				// calendar is lenient, so minute 90 normalizes to 01:30.
				if (hour instanceof Number) { 
						calender.set(Calendar.HOUR_OF_DAY, ((Number) hour).intValue()); 
				}
				if (minute instanceof Number) { 
						calender.set(Calendar.MINUTE, ((Number) minute).intValue()); 
				}
				if (second instanceof Number) { 
						calender.set(Calendar.SECOND, ((Number) second).intValue()); 
				}
				return calender.getTime(); 
		}
		
		@Override
		public String toString() {
				// The second is optional
				return "Time(" + args[0] + ", " + args[1]
						+ ((args.length > 2) ? ", " + args[2] : "") + ")";
		}

		public static String getSyntax() {
				return "Time" + "(hour, minute[, second])";
		}
		
}
