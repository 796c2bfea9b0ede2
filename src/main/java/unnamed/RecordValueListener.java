/*
 * Handles "value_updated" events, matched ignoring case, by reloading the area's text, read-only
 * state, visibility and colors from its bound item and queuing a repaint. A required item is shown
 * read-only, and an unbound area is left alone.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RecordValueListener implements PropertyChangeListener {

    /// Fields
    
    final BoundTextArea owner;
    
    /// Constructors
    
    RecordValueListener(BoundTextArea owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (owner.item == null) {
            return;
        }
        
        if ("value_updated".compareToIgnoreCase(event.getPropertyName()) == 0) {
            owner.setFieldValue(owner.item.computeValue());
            owner.setReadOnly(owner.model.isReadOnly() || owner.item.isRequired());
            owner.setVisible(owner.item.isEnabled());
            owner.updateColors();
            
            owner.repaintLater();
        }
    }
}
