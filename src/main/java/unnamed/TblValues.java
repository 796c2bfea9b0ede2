/*
 * Renders the rows of a row table that hold at least one unresolved value as a single string. The
 * table start and end texts wrap the whole output, the row start and end texts wrap each row that
 * is kept, and the delimiter separates the chosen columns. When every selected value is resolved,
 * the result is an empty string. Wrong argument types or a reference that is not a table give
 * null.
 */
package unnamed;

import java.util.ArrayList;

public class TblValues extends BuiltinFunction {

  public TblValues(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 7 || arg[0] == null || arg[1] == null || arg[2] == null || arg[3] == null || arg[4] == null || arg[5] == null || arg[6] == null) {
      throw new Error(
        "Syntax: TblValues(table, tbl_start, tbl_end, row_start, row_end, delimiter, column [, column[, ...]])"
      );
    }
  }

  @Override
  public Object evaluate() {

    Expression tbl_ref = args[0];
    Object begin_tbl = args[1].evaluate();
    Object end_tbl = args[2].evaluate();
    Object begin_row = args[3].evaluate();
    Object end_row = args[4].evaluate();
    Object delim = args[5].evaluate();
    Object first_column = args[6].evaluate();
    ArrayList columns = new ArrayList();

    columns.add(first_column);
    // Column arguments after the seventh are optional, and a null expression slot is skipped
    // rather than added.
    for (int i=7; i < args.length; i++) {
      if (args[i] != null) {
        columns.add(args[i].evaluate());
      }
    }

    if (isNull(begin_tbl) || isNull(end_tbl) || isNull(begin_row) || isNull(end_row) || isNull(delim) || isNull(first_column)) {
      return(null);
    }

    // Every column must evaluate to a Number; otherwise the whole result is null.
    for (int i=0; i < columns.size(); i++) {
      if (columns.get(i) == null || !(columns.get(i) instanceof Number)) {
        return(null);
      }
    }

    if (
      !(
        tbl_ref instanceof CellRef
        && begin_tbl instanceof String
        && end_tbl instanceof String
        && begin_row instanceof String
        && end_row instanceof String
        && delim instanceof String
        && first_column instanceof Number
        )
      ) {
      return(null);
    }

    CellRef ref = (CellRef)tbl_ref;
    String tbeg = (String)begin_tbl;
    String tend = (String)end_tbl;
    String rbeg = (String)begin_row;
    String rend = (String)end_row;
    String dlm = (String)delim;

    if (ref.getCell() instanceof RowTable) {
      RowTable table = (RowTable)ref.getCell();
    
      int cols[] = new int[columns.size()];
  
      for (int i=0; i < columns.size(); i++) {
        // Columns are 1-based, so column 1 reads index 0.
        cols[i] = ((Number)columns.get(i)).intValue() - 1;
      }

      boolean arrayResolved = true;
      StringBuffer retVal = new StringBuffer();
      
      retVal.append(tbeg);
      
      for (int i=0; i < table.getRowCount(); i++) {
        StringBuffer rowBuff = new StringBuffer();
        boolean rowResolved = true;
        
        rowBuff.append(rbeg);
        
        for (int c=0; c < cols.length; c++) {
          ValueNode val = table.getCell(i, cols[c]);
          
          // A null cell adds neither text nor delimiter, so that row has fewer fields.
          if (val != null) {
            
            // these types are converted directly, others via their computed value
            if (val instanceof LongItem || val instanceof NumberField) {
              rowBuff.append(StrFunction.toText(val, false));
            }
            else {
              rowBuff.append(StrFunction.toText(val.computeValue(), false));
            }
            
            // append delimiter if not the last column
            if (c != cols.length-1) {
              rowBuff.append(dlm);
            }

            // remember unresolved values
            if (!val.isResolved()) {
              rowResolved = false;
              arrayResolved = false;
            }
          }          
        }

        rowBuff.append(rend);
        
        // Rows whose values are all resolved are dropped, but the table start and end texts are
        // still added around the rows that remain.
        if (!rowResolved) {
          retVal.append(rowBuff.toString());
        }
      }
      
      retVal.append(tend);
      
      // Example: table texts "[" and "]", row texts "(" and ")", delimiter ",", columns 1 and 2.
      // One row with unresolved a and b plus one fully resolved row give "[(a,b)]".
      return(
        arrayResolved ? "" : retVal.toString()
      );
    }
    else {
      return(null);
    }    
  }
  
  @Override
  public String toString() {
    StringBuffer ret = new StringBuffer();

    ret.append("TblValues(");
    for (int i=0; i < args.length; i++) {
      ret.append(args[i]);
      if (i < args.length-1) {
        ret.append(", ");
      }
    }
    ret.append(")");
    
    return(ret.toString());
  }
}
