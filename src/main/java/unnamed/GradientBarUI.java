/*
 * Paints a tool bar's whole area with the shared GradientBar gradient, sized to the component.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToolBarUI;

class GradientBarUI extends BasicToolBarUI  {
	
	final GradientBar owner;

	GradientBarUI(GradientBar owner) {
		this.owner = owner;
	}
	
	public void paint(Graphics g, JComponent c) {
		Dimension size = c.getSize();
		// Painting happens on a copy of the graphics, which is then disposed, so the paint setting
		// does not carry over to later painting.
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setPaint(GradientBar.createGradient(size,GradientBar.gradientStart,GradientBar.gradientEnd));
		g2d.fillRect(0, 0, size.width, size.height);
		g2d.dispose();
	}
}
