package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of a model with an active and a busy state that tells its change listeners when it
 * changes. Subclasses set themselves up in initialize, which dispose also calls.
 */
public abstract class AbstractTask {

	private final List listeners = new ArrayList();

	private boolean active = false;

	private boolean busy = false;

	private boolean suspended = false;

	private boolean pending = false;

	/** Sets up the initial state; the default does nothing. */
	public void initialize() {
	}

	/** Clears the active and busy state. */
	public void reset() {
		active = false;
		busy = false;
	}

	public void addChangeListener(ChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/** Tells every change listener that this model changed; held back while suspended. */
	public void fireChanged() {
		if (suspended) {
			pending = true;
			return;
		}
		ChangeEvent e = new ChangeEvent(this);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((ChangeListener) ls[i]).stateChanged(e);
		}
	}

	/** Carries on with the task now: tells the listeners. */
	public void proceed() {
		fireChanged();
	}

	/** Holds back change events until resumeNotifications. */
	public void suspendNotifications() {
		suspended = true;
	}

	/** Sends one change event if any was held back while suspended. */
	public void resumeNotifications() {
		suspended = false;
		if (pending) {
			pending = false;
			fireChanged();
		}
	}

	/** Called when the state changed; tells the listeners. */
	public void update() {
		fireChanged();
	}

	public void refresh() {
		update();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Ends the busy state and tells the listeners. */
	public void finish() {
		busy = false;
		fireChanged();
	}

	/** Returns to the initial state and drops the listeners. */
	public void dispose() {
		initialize();
		listeners.clear();
	}
}
