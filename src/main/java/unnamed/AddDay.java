/*
 * Implements the formula function addDay(date, days). It evaluates both argument expressions and
 * moves the date by a whole number of days with a Gregorian calendar. It returns the new Date, or
 * null when either value is null or of the wrong type.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddDay extends BuiltinFunction {
   public AddDay(Expression[] args) {
      super(args);

      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object date = args[0].evaluate();
      Object days = args[1].evaluate();

      if(eitherNull(date, days))
         return null;

      if(date instanceof Date && days instanceof Number) {
         GregorianCalendar day = new GregorianCalendar();
         day.setTime((Date)date);
         // intValue truncates, so 2.9 adds 2 days; the calendar rolls over months and years, so 31
         // January plus 1 gives 1 February.
         day.add(GregorianCalendar.DAY_OF_MONTH, ((Number)days).intValue());

         return day.getTime();
      }

      return null;
   }

   public String toString() {
      return "addDay(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "addDay(date_value, number)";
   }
}
