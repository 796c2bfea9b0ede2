/*
 * Contract for an object that can be relinked and report changes to a listener.
 */
package unnamed;

import javax.swing.event.ChangeListener;

public interface ChangeSource {
    boolean isActive();
    void relink();

    void setChangeListener(ChangeListener listener);

    StateButton getChangeSupport();
}
