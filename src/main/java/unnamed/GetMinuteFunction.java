/*
 * Returns the minute field of a Date argument as an Integer, or null when the value is null or not
 * a Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GetMinuteFunction extends BuiltinFunction {

		/**
		 * Requires at least one non-null argument expression; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public GetMinuteFunction(Expression[] args) {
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
						// MINUTE ranges from 0 to 59; seconds are ignored, so 10:45:59 gives 45.
						return new Integer(calender.get(Calendar.MINUTE));
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "getMinute(" + args[0] + ")";
		}
		
		public static String getSyntax() {
				return "getMinute" + "(time_value)";
		}
}
