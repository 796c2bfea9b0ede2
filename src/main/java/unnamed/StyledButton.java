/*
 * A flat toolbar button painted by StyledButtonUI. Its ButtonBackground has pale rollover, pressed
 * and dark selected images built from the toolbar shadow, and no normal or disabled image. It also
 * has a hand-cursor mouse listener and a fixed 22-pixel height.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
final class StyledButton extends JButton {
  
  /**
   * StyledButtonUI.paint reads this to draw the background before the text and icon.
   */
  ButtonBackground style;
  
  public StyledButton() {
    setUI(new StyledButtonUI(this));
    setOpaque(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setRolloverEnabled(true);
    setBorderPainted(true);
    setBorder(new EmptyBorder(3, 4, 3, 4));
    
    setHorizontalAlignment(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.CENTER);
    setHorizontalTextPosition(SwingConstants.TRAILING);
    setMinimumSize(new Dimension(22,22));
    addMouseListener(new HandCursorListener(this));
    ButtonImages images = new ButtonImages(GradientToolBar.shadow);
    style = new ButtonBackground(ButtonImages.INSETS);
    style.setNormalImage(null);
    style.setRolloverImage(images.getPaleImage());
    style.setPressedImage(images.getPressedImage());
    style.setDisabledImage(null);
    style.setSelectedImage(images.getDarkImage());
  }
  
  // Keeps the custom UI set in the constructor when the look and feel changes.
  @Override
  public void updateUI() {
  }
  
  @Override
  public Dimension getPreferredSize() {    
    // The width follows the content; the height stays at 22 to match the 22-pixel minimum.
    return new Dimension(super.getPreferredSize().width,22);
  }
  
}
