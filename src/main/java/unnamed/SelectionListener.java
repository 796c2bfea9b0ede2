package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Tells a value model that the user changed a value: outside loading and recalculation, a value
 * or table event marks the model changed and is passed on to its change listener with this
 * listener as the source.
 */
public class SelectionListener implements PropertyChangeListener {

	private final DataModule module;

	private boolean enabled = true;

	public SelectionListener(DataModule module) {
		this.module = module;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Starts passing events on again. */
	public void register() {
		enabled = true;
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (!enabled || module.isLoading() || module.isUpdating()) {
			return;
		}
		module.markChanged();
		module.fireChange(this);
	}
}
