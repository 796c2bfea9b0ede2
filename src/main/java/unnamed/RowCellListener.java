/*
 * Keeps one column of a TableRow in step with a ValueNode. When the node reports value_updated,
 * the row's value at that column is recomputed from the node. detach stops listening, and dispose
 * also drops the node.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RowCellListener implements PropertyChangeListener {

    private int columnIndex;
    private ValueNode cell;
    final TableRow row;


    public RowCellListener(TableRow r, int columnIndex, ValueNode cell) {
        this.row = r;
        this.columnIndex = columnIndex;
        this.cell = cell;
    }


    public ValueNode getCell() {
        return cell;
    }


    public void propertyChange(PropertyChangeEvent e) {
        // The property name is compared without regard to case, so any capitalisation of
        // value_updated triggers the refresh.
        if ("value_updated".compareToIgnoreCase(e.getPropertyName()) == 0) {
            this.row.setValue(columnIndex, cell.computeValue());
        }
    }


    public void detach() {
        this.cell.removeValueUpdatedListener(this);
    }


    public void dispose() {
        detach();
        cell = null;
    }
}
