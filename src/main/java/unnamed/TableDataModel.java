/*
 * Adapts a RowTable to a Swing table model through a list of TableRow objects. Each row is bound
 * cell by cell to the source, with columnIndexes mapping model columns to source columns. attach
 * binds the rows and registers a RowEventListener, so row changes made on the source side are
 * mirrored here. Row changes made through this model reach the source while that listener is
 * removed, so the source's events do not come back as duplicate rows. minRows acts as a floor on
 * both sides, and growable decides whether paste replaces rows or only inserts them.
 */
package unnamed;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class TableDataModel extends AbstractTableModel {

    /**
     * Lowest row count restored after attach, refresh and removals.
     */
    private int minRows;
    private int columnCount;
    private boolean growable;
    private ArrayList rows = new ArrayList();
    /**
     * Package visible so that RowEventListener can ignore events once the model is detached.
     */
    RowTable source = null;
    /**
     * columnIndexes[c] is the source column bound to model column c; loadRow needs at least
     * columnCount entries.
     */
    private int[] columnIndexes = null;
    RowEventListener listener = null;


    public TableDataModel(int minRows, int columnCount, boolean growable) {
        this.minRows = minRows;
        this.columnCount = columnCount;
        this.growable = growable;
    }


    /**
     * Final teardown: unlike detach, the rows are disposed and the list is set to null, so the
     * model must not be used afterwards.
     */
    public void dispose() {
        if (source != null) {
            removeSourceListener();
        }
        for (int i = 0; i < rows.size(); i++) {
            ((TableRow) rows.get(i)).dispose();
        }
        rows.clear();
        rows = null;
        columnIndexes = null;
        source = null;
        listener = null;
    }


    /**
     * Stops mirroring the source and releases each row's cell listeners, but keeps the rows and
     * their last cached values.
     */
    public void detach() {
        if (source != null) {
            removeSourceListener();
        }
        listener = null;
        for (int i = rows.size() - 1; i >= 0; i--) {
            getRow(i).unbindAll();
        }
        source = null;
    }


    public void attach(RowTable table, int[] columnMap) {
        // detach runs first so that source is null while clearRows empties the model; otherwise
        // those removals would also delete rows from the previous source.
        detach();
        clearRows();
        source = table;
        columnIndexes = columnMap;
        if (source != null) {
            // Source rows added here send no events back, because the listener is only registered
            // at the end. Example: with minRows 3 and a one-row source, the source gets 2 more
            // rows, clearRows has already left 3 empty model rows, and all 3 are bound below.
            while (source.getRowCount() < minRows) {
                source.addRow();
            }
            while (getRowCount() < source.getRowCount()) {
                addEmptyRow();
            }
            for (int i = 0; i < source.getRowCount(); i++) {
                loadRow(i);
            }
            if (this.listener == null) {
                listener = new RowEventListener(this);
            }
            addSourceListener();
        }
    }


    private void addSourceListener() {
        source.addRowListener(listener);
    }


    private void removeSourceListener() {
        source.removeRowListener(listener);
    }


    /**
     * Rebuilds every row from the source. The minRows rows added first are bound by the loadRow
     * loop, because the source is also padded to at least minRows.
     */
    public void refresh() {
        if (source != null) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                getRow(i).unbindAll();
                rows.remove(i);
            }
            while (rows.size() < minRows) {
                rows.add(new TableRow(columnCount));
            }
            while (source.getRowCount() < minRows) {
                source.addRow();
            }
            while (getRowCount() < source.getRowCount()) {
                addEmptyRow();
            }
            for (int i = 0; i < source.getRowCount(); i++) {
                loadRow(i);
            }
            fireTableDataChanged();
        }
    }


    protected RowTable getSource() {
        return source;
    }


    /**
     * Called by RowEventListener after the source has inserted its row, so only the model side is
     * added and bound.
     */
    public void insertRow(int index) {
        TableRow row = new TableRow(columnCount);
        rows.add(index, row);
        loadRow(index);
        this.fireTableRowsInserted(index, index);
    }


    /**
     * Also driven by a source deletion, so the source itself is left alone here.
     */
    public void deleteRowAt(int index) {
        TableRow row = getRow(index);
        row.unbindAll();
        rows.remove(index);
        this.fireTableRowsDeleted(index, index);
    }


    /**
     * Adds at most one row at the end, and only when rowIndex is past the last row. With 4 rows,
     * index 4 adds row 4 and index 2 adds nothing.
     */
    public void ensureRow(int rowIndex) {
        if (rowIndex > rows.size() - 1) {
            rows.add(new TableRow(columnCount));
            int index = rows.size() - 1;
            loadRow(index);
            fireTableRowsInserted(index, index);
        }
    }


    /**
     * Adds rows until the last index equals rowIndex. With 3 rows and rowIndex 5, the loop runs
     * for i = 2, 3 and 4, creating rows 3 to 5. A full data change is fired even when nothing was
     * added.
     */
    public void growToRow(int rowIndex) {
        for (int i = rows.size() - 1; i < rowIndex; i++) {
            rows.add(new TableRow(columnCount));
            loadRow(rows.size() - 1);
        }
        fireTableDataChanged();
    }


    /**
     * Binds model column c to source cell (rowIndex, columnIndexes[c]); each bindCell also copies
     * that cell's computed value into the row.
     */
    private void loadRow(int rowIndex) {
        TableRow row = getRow(rowIndex);
        row.clearBindings();
        for (int c = 0; c < this.columnCount; c++) {
            row.bindCell(c, source.getCell(rowIndex, columnIndexes[c]));
        }
    }


    public int getRowCount() {
        return rows.size();
    }


    public int getColumnCount() {
        return columnCount;
    }


    /**
     * Out-of-range indexes give null instead of an exception, as in getValueAt and setValueAt.
     */
    public ValueNode getCell(int row, int column) {
        if (row < 0 || row >= this.rows.size() || column < 0 ||
            column >= columnCount) {
            return null;
        }
        return getRow(row).getCell(column);
    }


    public Object getValueAt(int row, int column) {
        if (row < 0 || row >= this.rows.size() || column < 0 ||
            column >= columnCount) {
            return null;
        }
        return getRow(row).getValue(column);
    }


    public void setValueAt(Object value, int row, int column) {
        if (row < 0 || row >= this.rows.size() || column < 0 ||
            column >= columnCount) {
            return;
        }
        // The row also pushes the value into its bound cell, which is how an edit reaches the
        // source.
        getRow(row).setValue(column, value);
    }


    /**
     * A source row is only added when the model now has more rows than the source. During attach
     * and refresh the source is already at least as long, so none is created there, and the
     * caller's loadRow loop binds the new row.
     */
    private int addEmptyRow() {
        rows.add(new TableRow(columnCount));
        if (source != null && getRowCount() > source.getRowCount()) {
            appendSourceRow();
            loadRow(rows.size() - 1);
        }
        return rows.size() - 1;
    }


    /**
     * The listener is taken off around the source change so that the resulting row event does not
     * add a second model row; the delete and insert helpers below follow the same pattern.
     */
    private void appendSourceRow() {
        removeSourceListener();
        source.addRow();
        addSourceListener();
    }


    private void deleteSourceRow(int rowIndex) {
        removeSourceListener();
        source.removeRow(rowIndex);
        addSourceListener();
    }


    private void insertSourceRow(int rowIndex) {
        removeSourceListener();
        source.insertRow(rowIndex);
        addSourceListener();
    }


    public void appendRow() {
        int rowIndex = addEmptyRow();
        this.fireTableRowsInserted(rowIndex, rowIndex);
    }


    /**
     * Removes the row from both model and source, then refills to minRows before firing. With
     * exactly minRows rows, deleting one appends a fresh row before listeners hear of the
     * deletion.
     */
    public void removeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        removeRowData(rowIndex);
        if (rows.size() < minRows) {
            while (rows.size() < minRows) {
                addEmptyRow();
            }
        }
        this.fireTableRowsDeleted(rowIndex, rowIndex);
    }


    public void removeSelectedRows(ListSelectionModel selectionModel) {
        // Walks downward so that removing a row does not shift indexes still to be checked. The
        // fired range spans from the selection's minimum to its maximum.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (selectionModel.isSelectedIndex(i)) {
                removeRowData(i);
            }
        }
        while (rows.size() < minRows) {
            addEmptyRow();
        }
        fireTableRowsDeleted(selectionModel.getMinSelectionIndex(),
                             selectionModel.getMaxSelectionIndex());
    }


    private void removeRowData(int rowIndex) {
        TableRow row = getRow(rowIndex);
        row.unbindAll();
        rows.remove(rowIndex);
        if (source != null) {
            deleteSourceRow(rowIndex);
        }
    }


    public void insertRowsAtSelection(ListSelectionModel selectionModel) {
        // Going downward, each selected row gets an empty row inserted before it. With rows 1 and
        // 3 selected, inserting at 3 first leaves index 1 unchanged.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (selectionModel.isSelectedIndex(i)) {
                insertEmptyRowAt(i);
            }
        }
        fireTableDataChanged();
    }


    private void insertEmptyRowAt(int rowIndex) {
        TableRow row = new TableRow(columnCount);
        rows.add(rowIndex, row);
        if (source != null) {
            insertSourceRow(rowIndex);
            loadRow(rowIndex);
        }
    }


    /**
     * While the listener is off, the source row is inserted, filled from data through
     * columnIndexes and announced. applyValues then writes the bound values back into the cells.
     * Without a source, only an empty model row is added.
     */
    private void insertRowData(int rowIndex, RowData data) {
        TableRow row = new TableRow(columnCount);
        rows.add(rowIndex, row);
        if (source != null) {
            removeSourceListener();
            source.insertRowAt(rowIndex, true);
            source.copyRow(rowIndex, data, columnIndexes);
            source.fireRowInsertedAt(rowIndex, true);
            addSourceListener();
            loadRow(rowIndex);
            getRow(rowIndex).applyValues();
        }
    }


    public TableRow getRow(int rowIndex) {
        if (rowIndex < rows.size()) {
            return (TableRow) rows.get(rowIndex);
        } else {
            return null;
        }
    }


    /**
     * Resets the row's cells, then has the source announce the change for the whole row and
     * refresh its view.
     */
    public void clearRow(int rowIndex) {
        TableRow row = getRow(rowIndex);
        if (row != null) {
            row.reinitCells();
            if (source != null) {
                source.fireRowChangedAll(rowIndex);
                source.refreshView();
            }
        }
    }


    public Transferable copySelection(ListSelectionModel listSelectionModel) {
        // firePrepareClipboard is raised for each selected row before the rows are captured.
        detachSelectedFromSource(listSelectionModel);
        return new RowTransfer(this, listSelectionModel);

    }


    public Transferable cutSelection(ListSelectionModel listSelectionModel) {
        detachSelectedFromSource(listSelectionModel);
        Transferable result = new RowTransfer(this, listSelectionModel);
        removeSelectedRows(listSelectionModel);
        return result;
    }


    private void detachSelectedFromSource(ListSelectionModel selectionModel) {
        if (this.source == null) {
            return;
        }
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (selectionModel.isSelectedIndex(i)) {
                source.firePrepareClipboard(i);
            }
        }
    }


    /**
     * The first selected row is the anchor. Unless the model grows, as many rows as were copied
     * are removed from the anchor on, skipping those past the end. The copies are then inserted
     * there: with anchor 2 and 3 copied rows, rows 4, 3, 2 are removed and the copies go in at 2,
     * 3, 4. In that mode inserting also stops once the next index reaches minRows. Any failure
     * while reading the transfer data ends the paste with no change.
     */
    public void paste(Transferable transferable,
                      ListSelectionModel selectionModel) {
        RowTransfer data;
        int row = -1;
        try {
            data = (RowTransfer)
                   transferable.getTransferData(RowTransfer.ROW_FLAVOR);
        } catch (UnsupportedFlavorException ufe) {
            return;
        } catch (IOException ieo) {
            return;
        } catch (Exception ex) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (selectionModel.isSelectedIndex(i)) {
                row = i;
                break;
            }
        }
        if (row == -1) {
            return;
        }
        if (!growable) {
            // Removal runs from the highest index down so that lower indexes stay valid; indexes
            // past the end are skipped.
            for (int i = row + data.getRows().size() - 1; i >= row; i--) {
                if (i < rows.size()) {
                    removeRowData(i);
                }
            }
        }

        for (int i = 0; i < data.getRows().size(); i++) {
            insertRowData(row++, data.getRow(i));
            if (!growable) {
                if (row >= minRows) {
                    break;
                }
            }
        }
        this.fireTableDataChanged();
    }


    /**
     * Only the row flavor counts, so a transfer that offers plain text alone cannot be pasted.
     */
    public boolean canPaste(Transferable transferable) {
        if (transferable == null ||
            !transferable.isDataFlavorSupported(RowTransfer.ROW_FLAVOR)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Each removeRow also deletes the source row when a source is attached; attach calls this
     * after detach, so only the model is emptied there. Rows appended by removeRow to keep minRows
     * sit above the next index, so the downward loop leaves them in place.
     */
    public void clearRows() {
        for (int i = rows.size() - 1; i >= 0; i--) {
            getRow(i).unbindAll();
            this.removeRow(i);
        }
        while (rows.size() < minRows) {
            addEmptyRow();
        }
    }
}
