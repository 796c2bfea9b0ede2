/*
 * Draws a vertical divider of two one-pixel lines, light gray then white, near the horizontal
 * center, leaving the rest transparent.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class ToolBarSeparator extends JComponent {

	final GradientToolBar toolBar;

	public ToolBarSeparator(GradientToolBar toolBar) {
		this.toolBar = toolBar;
		setOpaque(false);
	}

	public void paint(Graphics g) {
		int height = getHeight();
		int width = getWidth();
		// For example, width 8 gives x = 3 with lines at 3 and 4, and width 7 gives ceil(3.5) - 1
		// = 3.
		int x = (int) Math.ceil(width / 2d) - 1;
		g.setColor(new Color(0xe0e0e0));
		g.drawLine(x, 0, x, height);
		g.setColor(Color.WHITE);
		g.drawLine(x + 1, 0, x + 1, height);
	}
}
