/*
 * A row-selecting JTable with 20-pixel rows whose first column is drawn by AttachmentCellRenderer;
 * configure must be called after construction to apply this.
 */
package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

class AttachmentJTable extends JTable {
  
  public AttachmentJTable(ValidationTableModel tableModel) {
    super(tableModel);
    setRowHeight(20);
  }

  public void configure() {
    // Commits any edit in progress when the table loses focus.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);

    TableColumn iconCol = getColumnModel().getColumn(0);
    iconCol.setCellRenderer(new AttachmentCellRenderer());

  }
  
  public void refresh() {
    
  }

}
