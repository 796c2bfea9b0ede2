/*
 * Forwards row events from a RowTable to a TableDataModel, matching property names without regard
 * to case. A bulk addition grows the model up to the new index, and a single addition ensures that
 * row exists. A deletion takes its index from the old value, and an insertion adds a row at the
 * new value.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RowEventListener implements PropertyChangeListener {

    final TableDataModel model;


    RowEventListener(TableDataModel m) {
        super();
        model = m;
    }


    public void propertyChange(PropertyChangeEvent e) {
        // Events that arrive after the model has detached its source are ignored.
        if (model.source == null) {
            return;
        }
        if ("row_added_bulk".equalsIgnoreCase(e.getPropertyName())) {
            model.growToRow(((Number) e.getNewValue()).intValue());
            return;
        }
        if ("row_added".equalsIgnoreCase(e.getPropertyName())) {
            model.ensureRow(((Number) e.getNewValue()).intValue());
            return;
        }
        if ("row_deleted".equalsIgnoreCase(e.getPropertyName())) {
            model.deleteRowAt(((Number) e.getOldValue()).intValue());
            return;
        }
        if ("row_inserted".equalsIgnoreCase(e.getPropertyName())) {
            model.insertRow(((Number) e.getNewValue()).intValue());
            return;
        }
    }
}
