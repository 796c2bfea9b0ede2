/*
 * Paints buttons in three layers. The first is a background image, the second is the
 * ButtonBackground state images (light on rollover, pressed, dark when selected, none when normal
 * or disabled), and the third is the standard label and icon. The constructor loads the images; a
 * failure there is logged and may leave fields unset. installUI turns off border painting so only
 * these layers show.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class GradientButtonUI extends BasicButtonUI {

	private final Logger log = Logger.getLogger(GradientButtonUI.class.getName());

	private BufferedImage backgroundImage;
	private ButtonBackground painter;

	public GradientButtonUI() {
		try {
			backgroundImage = ImageUtils.iconToImage(Resources2.getIcon("GradientToolBarUI.background.image"));
			ButtonImages images = new ButtonImages(GradientToolBar.shadow);
			painter = new ButtonBackground(ButtonImages.INSETS);
			painter.setNormalImage(null);
			painter.setRolloverImage(images.getLightImage());
			painter.setPressedImage(images.getPressedImage());
			painter.setDisabledImage(null);
			painter.setSelectedImage(images.getDarkImage());
		} catch (Exception x) {
			log.log(Level.WARNING, "unexpected", x);
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// The image is drawn from one pixel above the top down to two below the bottom (height +
		// 3), with zero insets.
		ImageUtils.drawNineSlice(g, 0, -1, c.getWidth(), c.getHeight() + 3, new Insets(0, 0, 0, 0),
				backgroundImage);
		painter.paint(g, c);
		ButtonModel model = ((AbstractButton) c).getModel();
		// While the button is held down, this one-pixel shift makes the label and icon drawn by
		// super.paint look pressed in.
		if (model.isPressed() && model.isArmed())
			g.translate(1, 1);
		super.paint(g, c);
	}

	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
		ButtonModel model = b.getModel();
		FontMetrics fm = g.getFontMetrics();
		int mnemIndex = b.getDisplayedMnemonicIndex();

		if (model.isEnabled()) {
			g.setColor(b.getForeground());
		} else {
			// Disabled buttons draw their text in light gray
			g.setColor(Color.LIGHT_GRAY);
		}

		// The baseline is the text rect's top plus the ascent, and both coordinates get the base
		// UI's text shift offset. The mnemonic index lets the mnemonic character be underlined.
		BasicGraphicsUtils.drawString(g, text, mnemIndex, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent()
				+ getTextShiftOffset());
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		((AbstractButton) c).setBorderPainted(false);
	}
}
