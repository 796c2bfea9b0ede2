package unnamed;

import javax.swing.event.ChangeListener;

/**
 * Object that can be refreshed and reports changes to ChangeListener instances.
 */
public interface ChangeSource {
    boolean isActive();
    void refresh2();

    void addChangeListener2(ChangeListener listener);

    StateButton getChangeSupport();
}
