package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that, when opaque, paints its background with the gradient of a <code>GradientBar</code>.
 * 
 */
class GradientPanel extends JPanel {

	GradientPanel(LayoutManager layout) {
		super(layout);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (!isOpaque())
			return;

		Dimension size = getSize();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setPaint(GradientBar.createGradient(getSize(), GradientBar.gradientStart, GradientBar.gradientEnd));
		g2d.fillRect(0, 0, size.width, size.height);
		g2d.dispose();
	}
}
