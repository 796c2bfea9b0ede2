/*
 * A one-pixel border with its top and left edges in GradientBar.borderTopLeft and its bottom and
 * right edges in borderBottomRight.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class TwoToneBorder extends AbstractBorder {

	private static final Insets insets = new Insets(1, 1, 1, 1);

	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// The translation makes the rectangles relative to the border's origin, and the reverse
		// translate at the end restores the caller's graphics.
		g.translate(x, y);

		g.setColor(GradientBar.borderTopLeft);
		g.fillRect(0, 0, width, 1);
		g.fillRect(0, 1, 1, height);

		g.setColor(GradientBar.borderBottomRight);
		// The bottom edge starts at x = 1, so the bottom-left corner keeps the left edge's color.
		// The right edge, drawn last, takes the top-right corner.
		g.fillRect(1, height - 1, width, 1);
		g.fillRect(width - 1, 0, 1, height);

		g.translate(-x, -y);
	}

}
