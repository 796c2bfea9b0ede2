/*
 * Implements the formula function Now(), which takes no arguments and returns a Date holding the
 * present clock time moved onto a fixed day.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Now extends BuiltinFunction {
   public Now(Expression[] args) {
      super(args);
   }

   @Override
   public Object evaluate() {
      // current time of day on 1 January 1970
      GregorianCalendar day = new GregorianCalendar();
      day.set(Calendar.DAY_OF_MONTH, 1);
      day.set(Calendar.MONTH, Calendar.JANUARY);
      day.set(Calendar.YEAR, 1970);

      // Hour, minute, second and millisecond come from the current clock in the default time zone,
      // so results compare by time of day only.
      return day.getTime();
   }

   public String toString() {
      return "Now()";
   }
}
