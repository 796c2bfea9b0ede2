/*
 * Fills the whole panel with a vertical gradient from the tab bar background color at the top to
 * gray at the bottom.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth();
		int h = getHeight();

		// Paint background
		g2.setPaint(new GradientPaint(0, 0, TabBar.BACKGROUND_COLOR, 0, h - 1, Color.GRAY));
		g2.fillRect(0, 0, w, h);

		g2.dispose();
	}
}
