/*
 * Re-fires a parent node's value events on its owner; ValueNode.link and attach register it on the
 * parent, and detach, release and dispose remove it.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ForwardingListener implements PropertyChangeListener {

    final ValueNode owner;

    ForwardingListener(ValueNode owner){
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent e){
        String propName = e.getPropertyName();

        // propagate value changed events...
        if ("value_changed".compareToIgnoreCase(propName) == 0){
            this.owner.fireValueChanged(e.getOldValue(), e.getNewValue());
        }
        else if ("value_updated".compareToIgnoreCase(propName) == 0){
            this.owner.fireValueUpdated(e.getOldValue(), e.getNewValue());
        }
    }
}
