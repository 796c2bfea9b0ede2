/*
 * Base panel for content views; hidePopups walks a component tree depth-first, closing each combo
 * box popup.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class PopupHidingPanel extends JPanel implements ContentView {

	public static void hidePopups(JComponent parent) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			// A combo box's own children are not searched.
			if (c instanceof JComboBox)
				((JComboBox)c).hidePopup();
			else if (c instanceof JComponent)
				hidePopups((JComponent)c);
		}
	}
		
}
