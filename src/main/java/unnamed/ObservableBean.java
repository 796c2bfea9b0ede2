package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;

/**
 * Provides observable {@link java.io.Serializable serializable} beans with
 * listener support for bound properties.
 * 
 * @see java.io.Serializable
 * @see java.beans.PropertyChangeListener
 * @see java.beans.PropertyChangeSupport
 * @see java.beans.VetoableChangeListener
 * @see java.beans.VetoableChangeSupport
 */
public abstract class ObservableBean implements Serializable {

    /**
     * Transient, so a deserialized bean starts with no listeners. The support object is created
     * lazily on the first registration.
     */
    private transient PropertyChangeSupport propertyChangeSupport;

    private transient VetoableChangeSupport vetoableChangeSupport;

    /**
     * Registers the specified listener for the given property. The listener
     * will be informed <em>whenever</em> the property changes.
     * 
     * @param propertyName
     *            name of the property of interest
     * @param listener
     *            the PropertyChangeListener
     */
    public final synchronized void addPropertyChangeListener(
            String propertyName,
            PropertyChangeListener listener) {
        // Null listeners are dropped silently, so a null never reaches the support object or
        // forces its creation.
        if (listener == null) {
            return;
        }
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Unregisters the specified listener from changes of the given property.
     * 
     * @param propertyName
     *            the name of the property of interest
     * @param listener
     *            the PropertyChangeListener
     */
    public final synchronized void removePropertyChangeListener(
            String propertyName,
            PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        // A missing support object means nothing was ever registered, so there is nothing to
        // remove.
        if (propertyChangeSupport != null) {
            propertyChangeSupport
                    .removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Fires a new PropertyChangeEvent to registered PropertyChangeListeners for
     * the given property name, old and new value.
     * 
     * @param propertyName
     *            the name of the changed property
     * @param oldValue
     *            the property's previous value
     * @param newValue
     *            the property's new value
     */
    protected final void firePropertyChange(String propertyName,
            Object oldValue, Object newValue) {
        // The field is read into a local once, so releaseListeners nulling the field cannot cause
        // a null dereference between the check and the call. With no listener ever registered,
        // firing is a no-op.
        PropertyChangeSupport changeSupport = propertyChangeSupport;
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Releases the registered Property- and VetoableChangeListeners.
     */
    public void releaseListeners() {
        if (propertyChangeSupport != null) {
            PropertyChangeListener[] listeners = propertyChangeSupport
                    .getPropertyChangeListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.length; i++) {
                    propertyChangeSupport.removePropertyChangeListener(listeners[i]);
                }
                // Dropping the support object means the next registration starts from a fresh one.
                propertyChangeSupport = null;
            }
        }
        if (vetoableChangeSupport != null) {
            VetoableChangeListener[] listeners = vetoableChangeSupport
                    .getVetoableChangeListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.length; i++) {
                    vetoableChangeSupport.removeVetoableChangeListener(listeners[i]);
                }
                vetoableChangeSupport = null;
            }
        }
    }

}
