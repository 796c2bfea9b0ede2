/*
 * A one-column table model whose rows are the report's visible cases. Each cell returns the Case
 * object itself for the renderer, and no report means zero rows.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

class ValidationTableModel extends AbstractTableModel {
  
  private CaseManager report;
  
  public ValidationTableModel() {
  }
  
  public void clearData() {
    // The event fires only when there was data, so repeated clears stay silent.
    if (report != null) {
      report = null;
      fireTableDataChanged();
    }
  }

  public void setData(CaseManager r) {
    report = r;
    fireTableDataChanged();
  }

  public int getColumnCount() {
    return 1;
  }

  public int getRowCount() {
    if (report != null)
      return report.getVisibleCount();
    return 0;
  }

  public Object getValueAt(int row, int column) {
    if (report != null) {
      Case issue = report.getVisibleCase(row);
      if (issue != null) {
        return issue;
      }
    }
    return null;
  }
 
}
