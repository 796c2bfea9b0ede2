package unnamed;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * The Class is a simple implementation of a built-in function.
 * It returns the year of a date value.
 */
public class GetYear extends BuiltinFunction {

  /**
   * Creates a new instance of GetYear
   */
  public GetYear(Expression[] arg) {
    super(arg);

    // The date expression is required when the function is built, so a missing argument fails at
    // parse time rather than at evaluation.
    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: " + getSyntax());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object date = args[0].evaluate();

    if (isNull(date)) {      
      return null;
    }

    // Values that are not dates yield null, not an error.
    if (date instanceof java.util.Date) {

      // The calendar uses the default time zone, so a date close to the turn of a year can map to
      // either year.
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime((java.util.Date)date);

      return new Integer(cal.get(GregorianCalendar.YEAR));
    }

    return null;
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("getYear(" + args[0] + ")");
  }
  
  public static String getSyntax() {
    return("getYear(date_value)");
  }
}
