package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * JPopupMenu that highlights its first or last item when the down or up arrow key is pressed while no item
 * is selected yet.
 */
public class KeyNavPopupMenu extends JPopupMenu {
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {	// select the menu itself, with no item highlighted
			MenuElement[] path = new MenuElement[1];
			path[0] = this;
			MenuSelectionManager.defaultManager().setSelectedPath(path);
		}
	}

	public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager menuSelectionManager) {
		if (e.getID() == KeyEvent.KEY_PRESSED && (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
				&& MenuSelectionManager.defaultManager().getSelectedPath().length < 2) {	// no item is selected yet
			final KeyNavPopupMenu menu = this;	// final so that it's visible to the anonymous Runnable
			final int keyCode = e.getKeyCode();
			SwingUtilities.invokeLater(	new Runnable() { 
				public void run() {
					MenuElement[] sub = menu.getSubElements(); 
					MenuElement[] m1;
					if (sub.length > 0) {
						m1 = new MenuElement[2];
						m1[0] = menu;
						int idx = (keyCode == KeyEvent.VK_DOWN) ? 0 : sub.length-1;
						m1[1] = sub[idx];
					} else {
						m1 = new MenuElement[1];	// this path is taken when the menu has no items
						m1[0] = menu;
					}
					MenuSelectionManager.defaultManager().setSelectedPath(m1);
				}
			});
			e.consume();
		} else {
			super.processKeyEvent(e, path, menuSelectionManager);
		}
	}
}
