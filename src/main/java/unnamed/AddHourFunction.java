/*
 * Evaluates both argument expressions and returns the first moved forward or back by the second's
 * hour count as a new Date, or null when either value is null, the first is not a Date or the
 * second is not a Number.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddHourFunction extends BuiltinFunction {

		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public AddHourFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object time = args[0].evaluate();
				Object hoursToAdd = args[1].evaluate();
				if (eitherNull(time, hoursToAdd)) { 
						return null;
				}
				if ((time instanceof Date) && (hoursToAdd instanceof Number)) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) time);
						// intValue truncates, so 1.9 adds one hour; the calendar carries into the
						// date, so 23:30 plus 2 gives 01:30 on the next day.
						calender.add(Calendar.HOUR_OF_DAY, ((Number) hoursToAdd).intValue());
						return calender.getTime();
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "addHour(" + args[0] + ", "
						+ args[1] + ")";
		}
		
		public static String getSyntax() {
				return "addHour" + "(time_value, " + "number" + ")";
		}
}
