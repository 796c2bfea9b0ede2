/*
 * Paints a WatermarkButton by drawing its state images first. BasicButtonUI then draws icon and
 * text on top, with grey text when disabled.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

class WatermarkButtonUI extends BasicButtonUI {

	final WatermarkButton button;

	WatermarkButtonUI(WatermarkButton button) {
		this.button = button;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// The one-pixel shift applies to the image and the super call, so everything moves
		// down-right while pressed and armed.
		if (button.getModel().isPressed() && button.getModel().isArmed()) {
			g.translate(1, 1);
		}
		button.stateImages.paint(g, c);
		super.paint(g, c);
	}

	@Override
	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
		ButtonModel model = b.getModel();
		FontMetrics fm = g.getFontMetrics();
		int mnemonicIndex = b.getDisplayedMnemonicIndex();
		/* Draw the Text */
		g.setColor(model.isEnabled() ? b.getForeground() : Color.GRAY);
		// The y value adds the ascent because drawString expects the baseline, not the top.
		BasicGraphicsUtils.drawString(g, text, mnemonicIndex, textRect.x + getTextShiftOffset(), textRect.y
				+ fm.getAscent() + getTextShiftOffset());
	}

}
