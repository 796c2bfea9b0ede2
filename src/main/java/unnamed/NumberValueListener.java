/*
 * Handles "value_updated" events, matched ignoring case, by reloading the owner's text, read-only
 * state, visibility and colors from its row and then scheduling a repaint. A null row or any other
 * event name is ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NumberValueListener implements PropertyChangeListener {

    /// Fields
    
    final TextPainter2 owner;
    
    /// Constructors
    
    NumberValueListener(TextPainter2 owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (owner.row == null) {
            return;
        }
        
        if ("value_updated".compareToIgnoreCase(event.getPropertyName()) == 0) {
            owner.setFieldValue(owner.row.computeValue());
            owner.setReadOnly(owner.model.isReadOnly() || owner.row.isRequired());
            owner.setVisible(owner.row.isEnabled());
            owner.refreshColors();

            owner.scheduleRepaint();
        }
    }
    
    

}
