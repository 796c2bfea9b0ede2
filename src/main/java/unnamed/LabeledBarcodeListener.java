/*
 * Relays value updates to a LabeledBarcodeComponent through setFieldValue, which also updates the
 * label's visibility; events arriving after the binding is dropped are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class LabeledBarcodeListener implements PropertyChangeListener
{
	final LabeledBarcodeComponent owner;
	
	LabeledBarcodeListener(LabeledBarcodeComponent view)
	{
		owner = view;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (owner.boundValue == null)
		{
			return;
		}
		owner.setFieldValue(owner.boundValue.computeValue());
	}
}
