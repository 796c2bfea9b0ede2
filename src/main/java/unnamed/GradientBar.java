package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Paint;

import javax.swing.JToolBar;

/**
 * A flat tool bar that paints the gradient of a view's header behind its buttons.
 */
class GradientBar extends JToolBar {

	static final Color gradientStart = new Color(0x94ADC8);
	static final Color gradientEnd = new Color(0xDCE4EE);
	static final Color borderTopLeft = new Color(0xF4F6F9);
	static final Color borderBottomRight = new Color(0x7A8A9C);

	GradientBar() {
		setFloatable(false);
		setRollover(true);
		setBorderPainted(false);
	}

	@Override
	public void updateUI() {
		setUI(new GradientBarUI(this));
	}

	/** Returns a paint that runs from start at the left edge to end at the right edge of size. */
	static Paint createGradient(Dimension size, Color start, Color end) {
		return new GradientPaint(0, 0, start, size.width, 0, end);
	}
}
