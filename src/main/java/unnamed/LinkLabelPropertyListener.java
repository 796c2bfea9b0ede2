/*
 * Watches the bound TextItem2 and, on any property change, copies its text and visibility into the
 * owning PanelView, then queues a repaint.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LinkLabelPropertyListener implements PropertyChangeListener {

	final PanelView owner;
	
	protected LinkLabelPropertyListener(final PanelView val) {
		this.owner = val;
	}
		
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// After unbind has cleared the model, late events are ignored.
		if (this.owner.model == null) {
			return;
		}
		this.owner.markup = this.owner.model.getText();
		this.owner.setVisible(this.owner.model.isVisible());
		this.owner.scheduleRepaint();
	}
}
