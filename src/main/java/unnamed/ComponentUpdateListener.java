/*
 * Keeps an ItemComponent in step with its bound node: each event recomputes the source value for
 * setFieldValue, and events after unbind are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ComponentUpdateListener implements PropertyChangeListener {
	final ItemComponent owner;

	protected ComponentUpdateListener(ItemComponent owner) {
		this.owner = owner;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(owner.source == null) {
			return;
		}
		owner.setFieldValue(owner.source.computeValue());
	}

}
