/*
 * Builds a transparent button that looks like five state images loaded from resources. A custom UI
 * delegate paints those images by reading the package-visible field. When the workbench is idle,
 * the button also takes a shared open-document action. Its preferred size follows the normal
 * image.
 */
package unnamed;

import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * A button with background images for its various states.
 */
public class WatermarkButton extends JButton {

	private static final Logger log = Logger.getLogger(WatermarkButton.class.getName());

	/**
	 * Read directly by WatermarkButtonUI when painting. It stays null if the ButtonBackground
	 * constructor throws.
	 */
	ButtonBackground stateImages;

	public WatermarkButton() {
		setUI(new WatermarkButtonUI(this));
		setOpaque(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setBorderPainted(true);
		setRolloverEnabled(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		setHorizontalAlignment(JButton.CENTER);
		setVerticalTextPosition(JButton.CENTER);
		setHorizontalTextPosition(JButton.TRAILING);
		addMouseListener(new HandCursorListener(this));
		setForeground(Color.BLACK);

		// The action is only attached when idle; otherwise this constructor sets none.
		if( Workbench.isIdle() ) {
			setAction(ActionManager.getSharedAction("openDocument"));
		}

		// If any image lookup throws, the remaining images and the preferred size are skipped and
		// only a warning is logged.
		try {
			stateImages = new ButtonBackground(new Insets(0, 0, 0, 0));
			stateImages.setNormalImage(ImageUtils.iconToImage(Resources2
					.getIcon("SnapformWatermarkButton.default.image")));
			stateImages.setRolloverImage(ImageUtils.iconToImage(Resources2
					.getIcon("SnapformWatermarkButton.rollover.image")));
			stateImages.setPressedImage(ImageUtils.iconToImage(Resources2
					.getIcon("SnapformWatermarkButton.pressed.image")));
			stateImages.setDisabledImage(ImageUtils.iconToImage(Resources2
					.getIcon("SnapformWatermarkButton.disabled.image")));
			stateImages.setSelectedImage(ImageUtils.iconToImage(Resources2
					.getIcon("SnapformWatermarkButton.selected.image")));
			setPreferredSize(new Dimension(stateImages.getNormalImage().getWidth(), stateImages.getNormalImage()
					.getHeight()));
		}
		catch (Exception e2) {
			log.log(Level.WARNING, "unexpected", e2);
		}

	}

	/**
	 * Left empty so look-and-feel changes cannot replace the WatermarkButtonUI installed in the
	 * constructor.
	 */
	@Override
	public void updateUI() {
		// ignore
	}

}
