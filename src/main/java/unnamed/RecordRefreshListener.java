/*
 * Passes every property change, whatever its name, to BoundTextArea.refreshState, which reloads
 * the text, colors, editability and toggle state from the bound item.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RecordRefreshListener implements PropertyChangeListener {
    
    /// Fields
    
    final BoundTextArea owner;
    
    /// Constructors
    
    RecordRefreshListener(BoundTextArea owner) {
        this.owner = owner;
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        owner.refreshState();
    }

}
