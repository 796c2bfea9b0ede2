/*
 * BoundComboBox installs this combo UI for fixed width; it swaps in a PopupList popup whose
 * accessible parent is the combo.
 */
package unnamed;

import javax.accessibility.AccessibleContext;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

class PopupComboBoxUI extends BasicComboBoxUI
{
	protected ComboPopup createPopup ()
	{
		PopupList popup = new PopupList(comboBox);
		AccessibleContext c = popup.getAccessibleContext();
		c.setAccessibleParent(comboBox);
		return popup;
	}
}
