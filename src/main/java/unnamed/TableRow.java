/*
 * Row of cached values for a TableDataModel. Each column can be bound to a ValueNode through a
 * RowCellListener stored in cellBindings at that column's position. Binding copies the node's
 * computed value in and listens for updates, and setValue writes the cache and pushes the value
 * into the bound node. unbindAll detaches the listeners, while clearBindings only empties the
 * list.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

class TableRow {
    private int columnCount;
    private Object[] values;
    private ArrayList cellBindings = new ArrayList();


    public TableRow(int columnCount) {
        this.columnCount = columnCount;
        this.values = new Object[this.columnCount];
    }


    /**
     * Deep copy: each bound node is cloned and bound to the copy, which copies its computed value.
     * The cached value then overwrites it and is pushed into the cloned node.
     */
    public Object clone() {
        TableRow dummy = new TableRow(this.columnCount);
        for (int i = 0; i < this.columnCount; i++) {
            if (getCell(i) != null) {
                dummy.bindCell(i, (ValueNode) getCell(i).clone());
            }
            dummy.setValue(i, getValue(i));
        }
        return dummy;
    }


    public void dispose() {
        for (int i = 0; i < cellBindings.size(); i++) {
            ((RowCellListener) cellBindings.get(i)).dispose();
        }
        cellBindings.clear();
        cellBindings = null;
        for (int i = 0; i < values.length; i++) {
            values[i] = null;
        }
        values = null;
    }


    /**
     * Bindings are looked up by list position, which equals the column when they were added from
     * column 0 upward.
     */
    protected ValueNode getCell(int column) {
        if (column < 0 || column >= cellBindings.size()) {
            return null;
        }
        return ((RowCellListener) cellBindings.get(column)).getCell();
    }


    public Object getValue(int column) {
        if (column < columnCount) {
            return values[column];
        } else {
            return null;
        }
    }


    /**
     * A column past the value array is ignored. When the column is bound, its node receives the
     * same value, so grid edits reach the source.
     */
    public void setValue(int column, Object value) {
        if (column < columnCount) {
            values[column] = value;
        }
        if (column < cellBindings.size()) {
            getCell(column).setValue(value);
        }
    }


    /**
     * Value-changed listeners are removed while the cells are cleared and reset, then restored
     * before fireReset, so they hear one reset per cell rather than each intermediate change.
     * TextItem2 cells keep their values.
     */
    public void reinitCells() {
        PropertyChangeListener[][] listeners = new
            PropertyChangeListener[cellBindings.size()][];
        for (int i = 0; i < cellBindings.size(); i++) {
            ValueNode dummy = getCell(i);
            listeners[i] = dummy.getValueChangedListeners();
            for (int l = 0; l < listeners[i].length; l++) {
                dummy.removeValueChangedListener(listeners[i][l]);
            }
        }
        for (int i = 0; i < values.length; i++) {
            if (!(getCell(i) instanceof TextItem2)) {
                setValue(i, null);
            }
        }
        for (int i = 0; i < cellBindings.size(); i++) {
            if (!(getCell(i) instanceof TextItem2)) {
                getCell(i).reset();
            }
        }
        for (int i = 0; i < cellBindings.size(); i++) {
            ValueNode dummy = getCell(i);
            for (int l = 0; l < listeners[i].length; l++) {
                dummy.addValueChangedListener(listeners[i][l]);
            }
        }
        for (int i = 0; i < cellBindings.size(); i++) {
            if (!(getCell(i) instanceof TextItem2)) {
                getCell(i).fireReset();
            }
        }
    }


    /**
     * A null node or a column past columnCount is ignored. The value is copied before the listener
     * is added, so that initial copy triggers no callback.
     */
    public void bindCell(int column, ValueNode binding) {
        if (column >= this.columnCount || binding == null) {
            return;
        }
        RowCellListener listener = new RowCellListener(this, column, binding);
        setValue(column, binding.computeValue());
        binding.addValueUpdatedListener(listener);
        cellBindings.add(column, listener);
    }


    public void unbindAll() {
        // Unbinding from the end keeps the positions of bindings still to be removed unchanged.
        for (int i = cellBindings.size() - 1; i >= 0; i--) {
            unbindCell(i);
        }
    }


    private void unbindCell(int column) {
        if (column < cellBindings.size()) {
            ((RowCellListener) cellBindings.get(column)).detach();
            cellBindings.remove(column);
        }
    }


    /**
     * Pushes every cached value into its node; every column must be bound, because getCell returns
     * null for unbound ones.
     */
    public void applyValues() {
        for (int i = 0; i < values.length; i++) {
            this.getCell(i).setValue(this.getValue(i));
        }
    }


    /**
     * Empties the list without detaching the listeners from their nodes.
     */
    protected void clearBindings() {
        cellBindings.clear();
    }
}
