/*
 * Sums the time values of unresolved date cells in one column of a row table. It returns the total
 * as a Double in hours, days or minutes. Each date counts as its distance in milliseconds from
 * local midnight on 1 January 1970. The column is chosen by a 1-based number or by name, and
 * collectReferences stores that choice on the table reference.
 */
package unnamed;

import java.util.List;

public class TimeTotal extends BuiltinFunction {

  /**
   * Milliseconds of local midnight on 1 January 1970 in the default time zone; the value is fixed
   * once, when the class loads.
   */
  private static long epochMillis;

  static {
    // create reference java language date to start summing up from
    java.util.GregorianCalendar GerCal = new java.util.GregorianCalendar();
    // Every field from day down to millisecond is set, so none of the current time the calendar
    // starts with remains.
    GerCal.set(java.util.Calendar.DAY_OF_MONTH, 1);
    GerCal.set(java.util.Calendar.MONTH, java.util.Calendar.JANUARY);
    GerCal.set(java.util.Calendar.YEAR, 1970);
    GerCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
    GerCal.set(java.util.Calendar.MINUTE, 0);
    GerCal.set(java.util.Calendar.SECOND, 0);
    GerCal.set(java.util.Calendar.MILLISECOND, 0);
    epochMillis = GerCal.getTimeInMillis();
  }

  /**
   * Creates a new instance of TimeTotal
   */
  public TimeTotal(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 2 || arg[0] == null || arg[1] == null) {
      throw new Error("Syntax: " + getSyntax());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Expression tbl_ref = args[0];
    // The optional third argument is the unit letter, which is read below.
    Object col_idx = (args.length > 2 ? args[2].evaluate() : null);
    Object col_ref = null;

    // use the referenced cell's name, not its value
    if (args[1] instanceof CellRef) {
      col_ref = ((CellRef)args[1]).getName();
    }
    else {
      col_ref = args[1].evaluate();
    }

    if (isNull(col_ref)) {
      return(null);
    }

    // column index
    int cidx = 0;

    if (!(tbl_ref instanceof CellRef) ||
      !(col_ref instanceof Number || col_ref instanceof String)
      ) {
      return(null);
    }

    CellRef ref = (CellRef)tbl_ref;

    if (! (ref.getCell() instanceof RowTable)) {
      return(null);
    }

    RowTable table = (RowTable)ref.getCell();

    if (col_ref instanceof Number) {
      // Numbers are 1-based, so column 2 reads index 1. A value of 0 yields -1, which is rejected
      // below.
      cidx = ((Number)col_ref).intValue() - 1;
    }
    else if (col_ref instanceof String) {
      cidx = table.indexOfColumn((String)col_ref);
    }

    // column not found
    if (cidx == -1) {
      return(null);
    }

    double unit = (1000 * 3600); // default is hours
    // The letters match without regard to case. A missing unit, a unit that is not a string or any
    // other string keeps hours.
    if (col_idx instanceof String) {
      if ("D".equalsIgnoreCase((String)col_idx)) {
        unit = (1000 * 3600 * 24); // days
      }
      if ("M".equalsIgnoreCase((String)col_idx)) {
        unit = (1000 * 60); // minutes
      }
    }

    boolean changed = false;
    double total = 0;

    for (int i=0; i < table.getRowCount(); i++) {
      if (table.getCell(i, cidx) instanceof DateField2) {
        DateField2 cell = (DateField2)table.getCell(i, cidx);

        if (!cell.isResolved()) {
          changed = true;
          // An unresolved cell marks the total as changed even when its date is null, so the
          // result can be 0.0.
          java.util.Date date = cell.getDate();

          if (date != null) {
            // Example: a date at 02:30 local time on 1 January 1970 adds 9,000,000 ms, which is
            // 2.5 in hours.
            total += (double)
              (date.getTime() - epochMillis);
          }
        }
      }
    }

    // When no unresolved date cell is found, the result is null.
    if (changed) {
      return(new Double(total / unit));
    }

    return(null);
  }

  /**
   * Collects cell references. A table reference additionally receives
   * the selected column.
   */
  @Override
  public void collectReferences(List ref) {

    if (args[0] instanceof CellRef) {
      if (ref.indexOf(args[0]) == -1) {
        ref.add(args[0]);
      }

      if (args[1] instanceof CellRef) {
        ((CellRef)args[0]).setValue(((CellRef)args[1]).getName());
      }
      else {
        // A number is stored 0-based, so 2 becomes 1, and a string is stored as it is. Other value
        // types store nothing.
        Object val = args[1].evaluate();

        if (val instanceof Number) {
          ((CellRef)args[0]).setValue(new Integer(((Number)val).intValue()-1));
        }
        else if (val instanceof String) {
          ((CellRef)args[0]).setValue(val);
        }
      }
    }
    else {
      args[0].collectReferences(ref);
    }
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    // The unit argument is appended after the column, separated by a comma.
    return("TimeTotal(" + (args[0]) + ", " + (args[1]) +
      (args.length > 2 && args[2] != null ? ", " + String.valueOf(args[2]) : "") + ")"
    );
  }

  public static String getSyntax() {
    return("TimeTotal(table, column[, \"D\"|\"H\"|\"M\"])");
  }
}
