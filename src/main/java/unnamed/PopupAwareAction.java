/*
 * Wraps a button's action so that triggering it shows the owning DropDownButton's popup while that
 * owner's dropPressed flag is set, and otherwise runs the wrapped action. Properties, listeners
 * and the enabled state all read and write the wrapped action, so a button using this wrapper
 * shows the wrapped action's name, icon and enablement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

class PopupAwareAction extends AbstractAction {
    private Action delegate;
    final DropDownButton owner;

    public PopupAwareAction(DropDownButton owner, Action action) {
        this.owner = owner;
        delegate = action;
    }

    public void actionPerformed(ActionEvent e) {
        if (owner.dropPressed)
            owner.showPopup();
        else
            delegate.actionPerformed(e);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        delegate.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        delegate.removePropertyChangeListener(l);
    }

    public Object getValue(String s) {
        return delegate.getValue(s);
    }

    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }
}
