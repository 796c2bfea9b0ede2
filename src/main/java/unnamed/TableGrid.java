/*
 * A JTable over the owner's row model that also handles keyboard navigation and clipboard row
 * operations. setup configures each column from the row model and installs one shared selection
 * listener and a global key dispatcher; uninstall must be called to remove the dispatcher.
 * selectedRow and selectedColumn hold the last real cell, kept current by SelectionListener2, and
 * updating lets appendRow mute that listener. Edit operations call the owner's data model and then
 * fire a full data change on the row model. Pasting uses the clipboard contents cached by the last
 * canPaste call.
 */
package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class TableGrid extends JTable implements KeyEventDispatcher {
    /**
     * -1 until a row has been selected; afterwards it keeps the last selected row even when the
     * selection is cleared.
     */
    protected int selectedRow = -1;
    protected int selectedColumn = -1;
    protected boolean updating = false;
    /**
     * Contents read by canPaste, or null when nothing pasteable was found; pasteSelection passes
     * this cached value.
     */
    private Transferable clipboard;
    final TableEditorDialog owner;

    public TableGrid(TableEditorDialog owner) {
        super(owner.rowModel);
        this.owner = owner;
    }

    /**
     * Configures only the columns the model has at this moment, so columns added later get no
     * width, renderer or listener. Selection is by whole rows, with column selection off.
     */
    public void setup() {
        getTableHeader().setReorderingAllowed(false);
        setBorder(BorderFactory.createEmptyBorder());

        // Editing ends when focus leaves the table, so a typed value does not stay open in the
        // editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);

        applyColumnWidths();
        installHeaderRenderers();
        installCellRenderers();
        installSelectionListeners();
        installColumnListeners();

        // we want to listen for key presses directly without having the table
        // capture them.
        // we want to capture arrow keys, tab key, and enter to navigate appropriately
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        // The toolbar binding opens the context menu on popup-trigger clicks over the table.
        addMouseListener(owner.toolbarBinding);

    }

    public void uninstall() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    }

    private void applyColumnWidths() {
        for (int x = 0; x < getColumnCount(); x++) {
            getColumnModel()
                    .getColumn(x)
                    .setPreferredWidth(owner.rowModel.getColumnWidth(x));
        }
    }

    // installation methods
    private void installHeaderRenderers() {
        MultiLineTableCellRenderer westRenderer = new MultiLineTableCellRenderer();

        for (int x = 0; x < getColumnCount(); x++) {
            getColumnModel()
                    .getColumn(x)
                    .setHeaderRenderer(westRenderer);
        }
    }

    /**
     * The same editor object is both the renderer and the editor of its column.
     */
    private void installCellRenderers() {
        BaseTableCellEditor editor;

        for (int x = 0; x < getColumnCount(); x++) {
            editor = owner.rowModel.getRenderer(x);
            getColumnModel().getColumn(x).setCellRenderer(editor);
            getColumnModel().getColumn(x).setCellEditor(editor);
        }
    }

    /**
     * One listener serves both the row and the column selection models, so moving between cells
     * within a row still reaches it.
     */
    private void installSelectionListeners() {
        SelectionListener2 listener = new SelectionListener2(this);

        getSelectionModel().addListSelectionListener(listener);
        getColumnModel()
                .getSelectionModel()
                .addListSelectionListener(listener);

    }

    // operations
    public void selectFirstCell() {
        // Falls back to the first row or column only when none was ever selected.
        if (selectedRow == -1) {
            selectedRow = 0;
        }

        if (selectedColumn == -1) {
            selectedColumn = 0;
        }

        changeSelection(selectedRow, selectedColumn, false, false);
    }

    public void deleteSelected() {
        boolean[] deleted = new boolean[getRowCount()];

        // make a temporary index list of rows to delete
        for (int x = 0; x < getRowCount(); x++) {

            if (getSelectionModel().isSelectedIndex(x)) {
                deleted[x] = true;
            }
        }

        // From the last row up, so each removal leaves the indices still to go unchanged.
        for (int x = deleted.length - 1; x >= 0; x--) {

            if (deleted[x]) {
                owner.dataModel.removeRow(x);
            }
        }

        owner.rowModel.fireTableDataChanged();
    }

    /**
     * Empties the cells of the selected rows; the rows themselves stay.
     */
    public void clearSelectedRows() {
        for (int x = 0; x < getRowCount(); x++) {
            if (getSelectionModel().isSelectedIndex(x)) {
                owner.dataModel.clearRow(x);
            }
        }
        owner.rowModel.fireTableDataChanged();
    }

    public void insertRow() {
        int selectedRow = getSelectedRow();
        owner.dataModel.insertRowsAtSelection(getSelectionModel());
        owner.rowModel.fireTableDataChanged();
        revalidate();

    }

    /**
     * Re-selects at the old row index after removal, so the caret lands on the row that moved up
     * into that place, in the remembered column.
     */
    public void deleteRow() {
        int selectedRow = getSelectedRow();
        owner.dataModel.removeSelectedRows(getSelectionModel());
        owner.rowModel.fireTableDataChanged();
        revalidate();

        changeSelection(selectedRow, selectedColumn, false, false);
    }

    /**
     * Only cut changes the data, so only it reloads the table; copy leaves the model untouched.
     */
    public void cutSelection() {
        Transferable data = owner.dataModel.cutSelection(getSelectionModel());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
        owner.rowModel.fireTableDataChanged();
        revalidate();
    }

    public void copySelection() {
        Transferable data = owner.dataModel.copySelection(getSelectionModel());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
    }

    /**
     * Depends on an earlier canPaste call, as the popup menu makes, to fill the cached clipboard.
     */
    public void pasteSelection() {
        int selectedRow = getSelectedRow();
        owner.dataModel.paste(clipboard, getSelectionModel());
        owner.rowModel.fireTableDataChanged();
        revalidate();
        changeSelection(selectedRow, selectedColumn, false, false);
    }

    /**
     * getContents throws IllegalStateException when the system clipboard is unavailable; that
     * case, like unpasteable contents, clears the cache and returns false.
     */
    public boolean canPaste() {
        try {
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

            if (owner.dataModel.canPaste(clipboard)) {
                return true;
            }
        } catch (IllegalStateException ex) {
        }

        clipboard = null;
        return false;
    }

    /**
     * One listener is shared by all columns and receives their property changes.
     */
    private void installColumnListeners() {
        ColumnWidthListener listener = new ColumnWidthListener(owner);

        for (int x = 0; x < getColumnCount(); x++) {
            getColumnModel().getColumn(x).addPropertyChangeListener(listener);
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * The row model appends a row unless the form is read-only. The caret then moves to the first
     * column of the last row. While updating is set, SelectionListener2 ignores the selection
     * events fired during the append.
     */
    private void appendRow() {
        // suppress selection handling while the row is added
        updating = true;
        owner.rowModel.appendRow();
        updating = false;
        // Runs after updating is cleared, so the listener handles this selection and opens the
        // editor in the first column of the last row. On a read-only form no row was added, and
        // the caret goes to the existing last row.
        changeSelection(getRowCount() - 1, 0, false, false);
    }

    /**
     * Editability is checked on row 0 only, so the answer is the same for every row; a column
     * counts as last if no later column is editable. E.g. with four columns and only column 1
     * editable in row 0, columns 1 to 3 all count as last.
     */
    private boolean isLastEditableColumn(int column) {
        if (column == getColumnCount() - 1) {
            return true;
        }

        for (int x = column + 1; x < getColumnCount(); x++) {
            if (owner.rowModel.isCellEditable(0, x)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The dispatcher sees every key event in the application, so events from outside this table
     * pass on untouched. Returning true consumes the key, so the table does not also move the
     * caret.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        // we want to capture arrow keys, tab key, and enter to navigate appropriately
        // we do this here by intercepting keyevents so that we can perform
        // operations such as appending a row

        if (!SwingUtilities.isDescendingFrom(e.getComponent(), this)) {
            return false;
        }

        // Down on the last row appends a row; on other rows the table's own handling moves down.
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DOWN) {

            if (selectedRow == getRowCount() - 1) {
                appendRow();
                return true;
            }
        } else if (e.getID() == KeyEvent.KEY_PRESSED
                && (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER)) {

            // Tab or Enter append only from the last row's last editable column, e.g. Tab in
            // column 1 of the last row when columns 2 and 3 are read-only.
            if (selectedRow == getRowCount() - 1) {
                if (isLastEditableColumn(selectedColumn)) {
                    appendRow();
                    return true;
                }
            }
        }

        return false;
    }
}
