/*
 * Relays value updates to a BarcodeImageView by pushing the bound value's computed result into it;
 * events arriving after the binding is dropped are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BarcodeImageListener implements PropertyChangeListener
{
	final BarcodeImageView owner;
	protected BarcodeImageListener(BarcodeImageView renderer)
	{
		owner = renderer;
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
