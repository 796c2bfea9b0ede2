/*
 * Builtin CELL(table, column, row) reads one cell of a row table. The table argument must be a
 * reference bound to a RowTable, the column is a 1-based number or a column name, and the row is a
 * 1-based number; anything else, an unknown name or an empty cell gives null. Reference collection
 * also records the chosen column on the table reference.
 */
package unnamed;

import java.util.List;

public class CellFunction extends BuiltinFunction {
  public CellFunction(Expression[] args) {
    super(args);
    if(
      (args == null) ||
      (args.length < 3) ||
      (args[0] == null) ||
      (args[1] == null) ||
      (args[2] == null)
    ) throw new Error("Syntax: CELL(table, column, row)");
  }
  @Override
  public Object evaluate() {
    Expression tableE = args[0];
    Object table = null;
    Object row = args[2].evaluate();
    // A reference in the column slot is taken by its name, not evaluated, so CELL(t, price, 2)
    // looks up the column called price.
    Object column = args[1] instanceof CellRef ?
      ((CellRef)args[1]).getName() :
      args[1].evaluate();
    
    if(isNull(column) || isNull(row))
      return null;
    if(
      (tableE instanceof CellRef) &&
      (
        (column instanceof Number) ||
        (column instanceof String)
      ) &&
      (row instanceof Number)
    ) {
      CellRef tableRef = (CellRef)tableE;
      Number r = (Number)row;
      if(tableRef.getCell() instanceof RowTable) {
        RowTable rowTable = (RowTable)tableRef.getCell();
        int c_number = 0;
        // Both indices become zero-based: CELL(t, 2, 3) reads getCell(2, 1).
        int r_number = r.intValue() - 1;
        if(column instanceof Number) {
          c_number = ((Number)column).intValue() - 1;
        } else if (column instanceof String) {
          c_number = rowTable.indexOfColumn((String)column);
        }
        // The code treats -1 as the not-found result of indexOfColumn; a numeric column 0 also
        // becomes -1 here and gives null.
        if(c_number == -1) {
          return null;
        } else {
          ValueNode c = rowTable.getCell(r_number, c_number);
          if(c != null) {
            return c.computeValue();
          } else {
            return null;
          }
        }
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
  @Override
  public void collectReferences(List references) {
    if(args[0] instanceof CellRef) {
      if(references.indexOf(args[0]) == -1) {
        references.add(args[0]);
      }
      // The column choice is stored on the table reference: a name as is, a number as a zero-based
      // Integer (3 becomes 2), a string as is. This evaluates the column argument during
      // collection.
      if(args[1] instanceof CellRef) {
        ((CellRef)args[0]).setValue(((CellRef)args[1]).getName());
      } else {
        Object column = args[1].evaluate();
        if(column instanceof Number) {
          ((CellRef)args[0]).setValue(new Integer(((Number)column).intValue() - 1));
        } else if (column instanceof String) {
          ((CellRef)args[0]).setValue(column);
        }
      }
    } else {
      args[0].collectReferences(references);
    }
    if(args[2] != null) {
      if(args[2] instanceof CellRef) {
        if(references.indexOf(args[2]) == -1) {
          references.add(args[2]);
        }
      } else {
        args[2].collectReferences(references);
      }
    }
  }
  @Override
  public String toString() {
    return "Cell("+args[0]+", "+args[1]+", "+args[2]+")";
  }
}
