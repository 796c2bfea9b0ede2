/*
 * Adds the values of unresolved NumberField and LongItem cells in one column of a row table. It
 * returns the sum as a Double, or null when no such cell is found. The column is chosen by a
 * 1-based number or by name. collectReferences adds the table reference and stores the column
 * choice on it.
 */
package unnamed;

import java.util.List;

public class Total extends BuiltinFunction {

  /**
   * Creates a new instance of Total
   */
  public Total(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 2 || arg[0] == null || arg[1] == null) {
      throw new Error("Syntax: TOTAL(table, column)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Expression tbl_ref = args[0];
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

    if (!(tbl_ref instanceof CellRef)
      || !(col_ref instanceof Number || col_ref instanceof String)
    ) {
      return(null);
    }

    CellRef ref = (CellRef)tbl_ref;

    if (! (ref.getCell() instanceof RowTable)) {
      return(null);
    }

    RowTable table = (RowTable)ref.getCell();

    if (col_ref instanceof Number) {
      // Column 1 reads index 0. A value of 0 yields -1, which returns null below like an unknown
      // name.
      cidx = ((Number)col_ref).intValue() - 1;
    }
    else if (col_ref instanceof String) {
      cidx = table.indexOfColumn((String)col_ref);
    }

    // column not found
    if (cidx == -1) {
      return(null);
    }

    boolean changed = false;
    double total = 0;
    
    // Resolved cells and cells of other types are skipped. Example: unresolved values 2 and 3.5
    // plus a resolved 10 give 5.5.
    for (int i=0; i < table.getRowCount(); i++) {
      if (table.getCell(i, cidx) instanceof NumberField) {
        NumberField cell = (NumberField)table.getCell(i, cidx);
        
        if (!cell.isResolved()) {
          changed = true;
          total += cell.getValue();
        }
      }
      else if (table.getCell(i, cidx) instanceof LongItem) {
        LongItem cell = (LongItem)table.getCell(i, cidx);
        
        if (!cell.isResolved()) {
          changed = true;
          total += cell.getValue();
        }
      }
    }

    // A Double is returned even when only LongItem cells were summed, for example 7.0.
    if (changed) {
      return(new Double(total));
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
        // The column argument is evaluated here as well. A number is stored 0-based, so 3 becomes
        // 2, and a string is stored as it is. Anything else stores nothing.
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
      // A first argument that is not a cell reference gathers its own references.
      args[0].collectReferences(ref);
    }
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("Total(" + (args[0]) + ", " + (args[1]) + ")");
  }
}
