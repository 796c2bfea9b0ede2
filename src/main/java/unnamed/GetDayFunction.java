/*
 * Returns the day of the month of a Date argument as an Integer in the default time zone, or null
 * when the value is null or not a Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GetDayFunction extends BuiltinFunction {

		/**
		 * Requires at least one non-null argument expression; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public GetDayFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 1) || (args[0] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object date = args[0].evaluate();
				if (isNull(date)) { return null; }
				if (date instanceof Date) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) date);
						// DAY_OF_MONTH starts at 1, so the result ranges from 1 to 31.
						return new Integer(calender.get(Calendar.DAY_OF_MONTH));
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "getDay(" + args[0] + ")";
		}
		
		public static String getSyntax() {
				return "getDay" + "(date_value)";
		}
}
