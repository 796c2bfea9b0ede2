/*
 * Relays value updates to a BarcodeComponent: each change event reapplies the macro layout and the
 * bound value's computed result, and events arriving after unbind or clearBinding are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BarcodeComponentListener implements PropertyChangeListener
{
	final BarcodeComponent owner;
	protected BarcodeComponentListener(BarcodeComponent renderer)
	{
		owner = renderer;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (owner.boundValue == null)
		{
			return;
		}
		BarcodeComponent.applyLayout(owner.renderer, owner.source, owner.boundValue);
		owner.setFieldValue(owner.boundValue.computeValue());
	}
}
