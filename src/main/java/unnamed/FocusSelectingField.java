package unnamed;

import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;

/**
 * A JFormattedTextField which highlights the text on the gain of focus (or a
 * blank on focus lost).
 */
class FocusSelectingField extends JFormattedTextField {
	protected void processFocusEvent(FocusEvent e) {
		// super runs first so the focus change is applied before the selection is set. Any other
		// focus event clears the selection.
		super.processFocusEvent(e);
		if (e.getID() == FocusEvent.FOCUS_GAINED) {
			// select all the text
			selectAll();
		} else {
			// clear out the selection text
			select(0, 0);
		}
	}
}
