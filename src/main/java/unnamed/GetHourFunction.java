/*
 * Returns the hour of a Date argument as an Integer on the 24-hour clock, or null when the value
 * is null or not a Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GetHourFunction extends BuiltinFunction {

		/**
		 * Requires at least one non-null argument expression; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public GetHourFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 1) || (args[0] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object time = args[0].evaluate();
				if (isNull(time)) { 
						return null; 
				}
				if (time instanceof Date) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) time);
						// HOUR_OF_DAY ranges from 0 to 23, so 3 PM gives 15 and midnight gives 0.
						return new Integer(calender.get(Calendar.HOUR_OF_DAY));
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "getHour(" + args[0] + ")";
		}
		
		public static String getSyntax() {
				return "getHour" + "(time_value)";
		}
}
