/*
 * On backspace or delete, a dependent toggle group is reset through syncSelection and the key
 * consumed; independent groups and other keys are left alone.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyHandler extends KeyAdapter {

	final ToggleGroup group;

	DeleteKeyHandler(final ToggleGroup group) {
		super();
		this.group = group;
	}

	public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE
				|| e.getKeyCode() == KeyEvent.VK_DELETE) {
			if (group.isIndependent()) {
				return;
			}

			group.syncSelection();
			e.consume();
		}
	}

}
