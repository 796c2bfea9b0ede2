package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Specialized listener for monitoring case events.
 */
class CaseListener implements PropertyChangeListener {

	/** Monitored manager. */
	private CaseManager manager;
	
	/** Monitored state machine. */
	private Case target;

	/**
	 * Creates case listener.
	 * 
	 * @param manager manager to listen
	 * @param aCase case to monitor
	 */
	public CaseListener(CaseManager manager, Case aCase) {
		this.manager = manager;
		this.target = aCase;
		// Listening starts as soon as the listener is created.
		register();
	}

	/**
	 * Disposes the listener.
	 */
	void dispose() {
		manager = null;
		// Unregisters before detaching, because removeListener needs the case's node.
		if (target != null) {
			unregister();
			target.detach();
			target = null;
		}
	}

	/**
	 * Tells manager to rebuild
	 * internal model.
	 */
	private void refreshManager() {
		if (manager != null) {
			manager.refreshAll();
		}
	}

	/**
	 * Attaches listener to the monitored target.
	 *
	 */
	private void register() {
		if (target != null) {
			target.addListener(this);
		}
	}

	/**
	 * Detaches listener from the monitored target.
	 *
	 */
	private void unregister() {
		if (target != null) {
			target.removeListener(this);
		}
	}

	/**
	 * <p>
	 * Monitored state machine changed. The method re-evaluates monitored case
	 * and refreshes the manager. Nothing happens while the manager is frozen.
	 * </p>
	 * <p>
	 * In order to re-evaluate the monitored case, the listener detaches itself
	 * first, so that re-evaluation itself does not reach this listener.
	 * </p>
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Does nothing after dispose, since both references are then null.
		if (target != null && manager != null) {
			// While the manager is frozen, events are dropped; unfreeze re-evaluates every case
			// instead.
			if (manager.isFrozen()) {
				return;
			}
			// an important step
			// this is where feedback of model
			// changes is avoided
			unregister();
			// apply existing filter
			manager.evaluateCase(target);
			// attach again
			register();
			// notify
			refreshManager();
		}
	}

	/**
	 * Checks if this listener is attached to the specified state machine.
	 * 
	 * @param aCase case to check
	 * @return true if listener listens to case
	 */
	public boolean matches(Case aCase) {
		// Matches by sameness, not identity, so a listener also matches an equivalent case.
		return target.isSameCase(aCase);
	}

}
