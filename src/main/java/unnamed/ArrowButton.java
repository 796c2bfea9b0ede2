package unnamed;

import java.awt.Graphics;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The arrow button of a StyledComboBoxUI combo; it shades itself while the pointer is over it.
 */
class ArrowButton extends BasicArrowButton {

	final StyledComboBoxUI owner;

	private boolean hover = false;

	ArrowButton(StyledComboBoxUI owner) {
		super(SwingConstants.SOUTH);
		this.owner = owner;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (hover && isEnabled()) {
			g.setColor(StyledComboBoxUI.hoverColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
