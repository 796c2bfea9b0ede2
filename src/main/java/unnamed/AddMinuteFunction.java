/*
 * Evaluates both argument expressions and returns the first moved by the second's minute count as
 * a new Date, or null when either value is null, the first is not a Date or the second is not a
 * Number.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddMinuteFunction extends BuiltinFunction {

		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public AddMinuteFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object time = args[0].evaluate();
				Object minutesToAdd = args[1].evaluate();
				if (eitherNull(time, minutesToAdd)) { 
						return null; 
				}
				if ((time instanceof Date) && (minutesToAdd instanceof Number)) {
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime((Date) time);
						// intValue truncates fractions; overflow carries into hours, so 10:50 plus
						// 15 gives 11:05, and a negative count moves back.
						calender.add(Calendar.MINUTE, ((Number) minutesToAdd).intValue());
						return calender.getTime();
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "addMinute(" + args[0] + ", "
						+ args[1] + ")";
		}
		
		public static String getSyntax() {
				return "addMinute" + "(time_value, " + "number" + ")";
		}
}
