/*
 * Returns the month of a Date argument as a one-based Integer, or null when the value is null or
 * not a Date.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GetMonthFunction extends BuiltinFunction {

		/**
		 * Requires at least one non-null argument expression; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public GetMonthFunction(Expression[] args) {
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
						// Calendar months count from zero, so +1 makes January 1, which matches
						// the month argument DateFunction expects.
						return new Integer(calender.get(Calendar.MONTH) + 1);
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "getMonth(" + args[0] + ")";
		}
		
		public static String getSyntax() {
				return "getMonth" + "(date_value)";
		}
}
