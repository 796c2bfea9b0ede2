/*
 * Joins the distinct texts of unresolved choice cells in one column of a row table into a
 * "|"-separated string. The column is chosen by a 1-based number or by name. collectReferences
 * records the table reference and stores that column choice on it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StrTotal extends BuiltinFunction {

  /**
   * Creates a new instance of StrTotal
   */
  public StrTotal(Expression[] arg) {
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
      // Numbers are 1-based, so column 3 selects index 2. A value of 0 yields -1, which is
      // rejected below like an unknown name.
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
    ArrayList alTotal = new ArrayList();

    // Only ChoiceItem cells that are not resolved count; resolved cells and cells of other types
    // are ignored.
    for (int i=0; i < table.getRowCount(); i++) {
      if (table.getCell(i, cidx) instanceof ChoiceItem) {
        ChoiceItem cell = (ChoiceItem)table.getCell(i, cidx);

        if (!cell.isResolved()) {
          changed = true;

          // Each separator is stored as its own list entry before each new text. Example: texts A,
          // B, A give the entries A, |, B and the result "A|B".
          if (alTotal.indexOf(cell.getText()) == -1) {
            if (alTotal.size() > 0) {
              alTotal.add("|");
            }
            alTotal.add(cell.getText());
          }
        }
      }
    }

    StringBuffer sbTot = new StringBuffer();
    
    // When no unresolved choice cell is found, the result is null rather than an empty string.
    if (changed) {
      for (int i = 0; i < alTotal.size(); i++) {
	sbTot.append(alTotal.get(i));
      }
      return(sbTot.toString());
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

      // The column is stored by the same rules that evaluate uses, except that a number is kept as
      // the 0-based Integer, so 2 becomes 1. Other value types store nothing.
      if (args[1] instanceof CellRef) {
        ((CellRef)args[0]).setValue(((CellRef)args[1]).getName());
      }
      else {
        // The column argument is evaluated during reference collection as well.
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
      // A first argument that is not a cell reference gathers its own references instead.
      args[0].collectReferences(ref);
    }
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("StrTotal(" + (args[0]) + ", " + (args[1]) + ")");
  }

  public static String getSyntax() {
    return("StrTotal(table, column)");
  }
}
