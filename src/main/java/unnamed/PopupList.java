package unnamed;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The drop-down list of a page combo box. For a BoundComboBox the list is as wide as the combo's
 * fixed size, so long items show in full.
 */
class PopupList extends BasicComboPopup {

	PopupList(JComboBox combo) {
		super(combo);
	}

	protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
		if (comboBox instanceof BoundComboBox)
			pw = Math.max(pw, ((BoundComboBox) comboBox).getFixedSize().width);
		return super.computePopupBounds(px, py, pw, ph);
	}
}
