/*
 * Evaluates both argument expressions and returns the first shifted by the second's month count as
 * a new Date, or null when either value is null, the first is not a Date or the second is not a
 * Number.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddMonthFunction extends BuiltinFunction {

		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public AddMonthFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object date = args[0].evaluate();
				Object monthsToAdd = args[1].evaluate();
				if (eitherNull(date, monthsToAdd)) { 
						return null; 
				}
				if ((date instanceof Date) && (monthsToAdd instanceof Number)) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) date);
						// Adding months keeps the day in range, so the 31st plus one month lands
						// on the last day of a shorter month.
						calender.add(Calendar.MONTH, ((Number) monthsToAdd).intValue());
						return calender.getTime();
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "addMonth(" + args[0] + ", "
						+ args[1] + ")";
		}
		
		public static String getSyntax() {
				return "addMonth" + "(date_value, " + "number" + ")";
		}
}
