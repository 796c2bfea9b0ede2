/*
 * A non-floating rollover tool bar painted by GradientToolBarUI from a background image loaded
 * here, with a two-line bottom edge and padding. Because updateUI does nothing, the UI set in the
 * constructor is not replaced by the look and feel. Helpers add square rigid spacers, glue and
 * fixed-size separators.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import com.beltavia.app.view.DocumentToolBar;

public final class GradientToolBar extends JToolBar {
	private final Logger log = Logger.getLogger(GradientToolBar.class.getName());

	public static final Color highlight = Color.white;
	/**
	 * Color of the upper bottom-border line; GradientButtonUI also builds its button state images
	 * from it.
	 */
	public static final Color shadow = new Color(160, 160, 160);

	BufferedImage backgroundImage;

	public GradientToolBar(String name) {
		super(name);

		setUI(new GradientToolBarUI(this));
		setBorderPainted(true);
		setRollover(true);
		setFloatable(false);
		// The first MatteBorder offsets the second's position by 1 pixel -- effectively drawing each on a different line
		setBorder(new CompoundBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, highlight), new MatteBorder(0, 0, 1, 0,
				shadow)), new EmptyBorder(0, 5, 1, 0)));

		try {
			// If loading fails the field stays null and the failure is only logged.
			backgroundImage = ImageUtils.iconToImage(Resources2.getIcon("GradientToolBarUI.background.image"));
		} catch (Exception x) {
			log.log(Level.WARNING, "unexpected", x);
		}

	}

	/**
	 * Left empty so that a look-and-feel change cannot replace the GradientToolBarUI installed in
	 * the constructor.
	 */
	@Override
	public void updateUI() {
		// no-op
	}

	public void addRigidArea(int size) {
		add(Box.createRigidArea(new Dimension(size, size)));
	}

	public void addGlue() {
		add(Box.createGlue());
	}

	@Override
	public void addSeparator() {
		ToolBarSeparator separator = new ToolBarSeparator(this);
		// Setting minimum, preferred and maximum to the same size keeps layouts from stretching or
		// shrinking the separator.
		separator.setMinimumSize(DocumentToolBar.separatorSize);
		separator.setPreferredSize(DocumentToolBar.separatorSize);
		separator.setMaximumSize(DocumentToolBar.separatorSize);
		add(separator);
	}
}
