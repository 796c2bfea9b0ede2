package unnamed;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Two-column page table owned by PrintOriginalsDialog.
 */
class PageTable extends JTable {
    
    // Referenzen
    
    final PrintOriginalsDialog owner;
    
    // Konstruktor ****************************************************************
    
    public PageTable(PrintOriginalsDialog owner, PageTableModel tableModel) {
        super(tableModel);
        this.owner = owner;
    }

    // Workhorse ******************************************************************
    
    /**
     * Setzt das Anzeigeverhalten der Seiten-Tabelle.
     * @param row Welche Zeile markiert werden soll.
     */
    
    public void setupColumns(int row) {
        // Preferred widths only: page name 200 and status 80. The table can still resize them.
        getColumnModel().getColumn(0).setPreferredWidth(200);
        getColumnModel().getColumn(1).setPreferredWidth(80);
        
        // Zentrieren der Spaltenüberschriften:
        JTableHeader tableHeader = getTableHeader();
        // The header's default renderer is cast to DefaultTableCellRenderer. One shared instance
        // is centred and assigned to every column.
        for (int i = 0; i < tableHeader.getColumnModel().getColumnCount(); i++) {
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) tableHeader.getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            tableHeader.getColumnModel().getColumn(i).setHeaderRenderer(renderer);           
        }
        
        // Spaltenverhalten setzen:
        getColumnModel().getColumn(0).setCellRenderer(new PaddedTableCellRenderer());
        CenteredCellRenderer centeredCellRenderer = new CenteredCellRenderer();
        getColumnModel().getColumn(1).setCellRenderer(centeredCellRenderer);
        
        // Übergebene Position in der Tabelle aktiv setzen:
        getSelectionModel().addSelectionInterval(row, row);
    }
    
    /**
     * Überschriebene Methode, die die Auswahl unverändert an JTable weitergibt.
     * @param rowIndex Zeilen-Index
     * @param columnIndex Spalten-Index
     * @param toggle true wenn die Strg-Taste gedrückt wurde
     * @param extend true wenn die Shift-Taste gedrückt wurde
     */    
    
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // Passes the selection change unchanged to JTable.
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }
}
