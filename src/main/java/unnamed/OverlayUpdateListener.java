package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards any source update to the owner's setFieldValue. Does nothing once unbind has cleared the
 * source.
 */
public class OverlayUpdateListener implements PropertyChangeListener {
	final OverlayComponent owner;

	protected OverlayUpdateListener(OverlayComponent owner) {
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
