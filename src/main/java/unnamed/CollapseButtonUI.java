/*
 * Paints a CollapseButton by first drawing its ButtonBackground style for the current state, then
 * letting BasicButtonUI draw the icon and text on top.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class CollapseButtonUI extends BasicButtonUI {
    final CollapseButton button;

    CollapseButtonUI(CollapseButton button) {
        this.button = button;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        button.style.paint(g, c);
        // While the press is still armed, shifting by one pixel after the background is painted
        // makes only the icon and text look pushed in.
        if (button.getModel().isPressed() && button.getModel().isArmed()) {
            g.translate(1, 1);
        }

        super.paint(g, c);
    }
}
