package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Today's date, with the time of day set to midnight (the date counterpart of Now).
 */
public class TodayFunction extends BuiltinFunction {
   public TodayFunction(Expression[] args) {
      super(args);
   }

   @Override
   public Object evaluate() {
      GregorianCalendar day = new GregorianCalendar();
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);

      return day.getTime();
   }

   public String toString() {
      return "Today()";
   }
}
