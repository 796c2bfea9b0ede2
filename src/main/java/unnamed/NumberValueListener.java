package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NumberValueListener implements PropertyChangeListener {

    /// Fields
    
    final TextRenderer owner;
    
    /// Constructors
    
    NumberValueListener(TextRenderer owner) {
        this.owner = owner;
    }

    /**
     * Ignored after unbind clears the item. Only "value_updated", matched without regard to case,
     * reloads the text, read-only state and visibility, then repaints.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (owner.item == null) {
            return;
        }
        
        if ("value_updated".compareToIgnoreCase(event.getPropertyName()) == 0) {
            owner.setValue2(owner.item.getValue());
            owner.setReadOnly(owner.model.isFlagged() || owner.item.isLocked());
            owner.setVisible(owner.item.isVisible());
            owner.updateColors();

            owner.repaintLater();
        }
    }
    
    

}
