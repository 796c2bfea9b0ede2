/*
 * Passes every property change from the row to TextPainter2.refreshState, whatever property
 * changed.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NumberRefreshListener implements PropertyChangeListener {
    
    /// Fields
    
    final TextPainter2 owner;
    
    /// Constructors
    
    NumberRefreshListener(TextPainter2 owner) {
        this.owner = owner;
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        owner.refreshState();
    }

}
