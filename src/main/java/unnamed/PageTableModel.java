/*
 * Read-only two-column table model over the page list. It has one row per entry of the
 * UndoHistory; column 0 shows a numbered page name, and column 1 shows whether DocumentData
 * reports that row as printed.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

class PageTableModel extends AbstractTableModel {
    private UndoHistory pageSource;
    private DocumentData printStatus;
    
    // Referenzen
    
    final PrintOriginalsDialog owner;
    
    // Konstruktor ****************************************************************

    public PageTableModel(PrintOriginalsDialog owner, UndoHistory pageSource, DocumentData printStatus) {
        super();
        this.owner = owner;
        this.pageSource = pageSource;
        this.printStatus = printStatus;
    }

    // Schnittstelle javax.swing.table.TableModel *********************************
    
    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        // The row count is read from pageSource.size() on each call, so the table shows a size
        // change only after the model fires an event.
        return pageSource.size();
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0: return PrintOriginalsDialog.getLocalizedText("PageName");
        case 1: return PrintOriginalsDialog.getLocalizedText("Status");
        // Any column index other than 0 and 1 gets an empty header and a null cell.
        default: return "";
        }
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell can be edited; the values are computed, not stored.
        return false;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0: return getPageName(rowIndex);
        case 1: return getStatusText(rowIndex);
        default: return null;
        }
    }
    
    // Workhorse ******************************************************************
    
    private String getPageName(int rowIndex) {
        // Page numbers are 1-based: row 0 shows the localized page word followed by " 1".
        return PrintOriginalsDialog.getLocalizedText("WordPage") + " " + String.valueOf(rowIndex + 1);
    }

    private String getStatusText(int rowIndex) {
        // A row shows as printed once markPagePrinted has run for it in printPageWithDialog.
        if (printStatus.isPagePrinted(rowIndex)) {
            return PrintOriginalsDialog.getLocalizedText("StatusPrinted");
        } else {
            return PrintOriginalsDialog.getLocalizedText("StatusNotPrinted");
        }
    }
    
}
