/*
 * A flat, borderless Swing button that collapses a tab panel, with a background that
 * CollapseButtonUI draws from the style field before the label is painted. The constructor
 * installs that UI and turns off the standard fill, focus and border painting. applyStyle picks
 * the colour, the images and the icon. applyStyle must run before the first paint, because the UI
 * reads style without checking it for null.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

final class CollapseButton extends JButton {

    /**
     * Background images for each button state; set only by applyStyle, so it is null until then.
     */
    ButtonBackground style;

    public CollapseButton() {
        setUI(new CollapseButtonUI(this));
        setOpaque(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
        setBorderPainted(false);

        setBorder(new EmptyBorder(4, 4, 4, 4));

        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.TRAILING);

        addMouseListener(new HandCursorListener(this));
    }

    /**
     * Left empty so that a look-and-feel change, which calls updateUI, does not replace the UI
     * installed in the constructor.
     */
    @Override
    public void updateUI() {
    }

    /**
     * Builds a new ButtonBackground each call, so a later call fully replaces the earlier style.
     * It also clears any text such as the "<" set by TabPanel, so only the icon shows. The normal
     * and disabled states have no image, which leaves the button transparent there.
     */
    void applyStyle(boolean top) {
        setText(null);
        if (top) {
            ButtonImages images = new ButtonImages(new Color(30, 57, 86));
            style = new ButtonBackground(ButtonImages.INSETS);
            style.setNormalImage(null);
            style.setRolloverImage(images.getPaleImage());
            style.setPressedImage(images.getPressedImage());
            style.setDisabledImage(null);
            style.setSelectedImage(images.getDarkImage());
            setIcon(Resources2.getIcon("AdoCollapseButton.top.icon"));
        } else {
            ButtonImages images = new ButtonImages(GradientToolBar.shadow);
            style = new ButtonBackground(ButtonImages.INSETS);
            style.setNormalImage(null);
            style.setRolloverImage(images.getPaleImage());
            style.setPressedImage(images.getPressedImage());
            style.setDisabledImage(null);
            style.setSelectedImage(images.getDarkImage());
            setIcon(Resources2.getIcon("AdoCollapseButton.bottom.icon"));
        }
    }
}
