/*
 * The toggle counterpart of StyledButton, with the same flat look, hand cursor and 22-pixel
 * height, drawn by StyledToggleButtonUI. It adds two things: a ModelAction passed to setAction is
 * bound to this button's model first, and the font is derived bold while the button is selected
 * and plain otherwise.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class StyledToggleButton extends JToggleButton {
  
  /**
   * StyledToggleButtonUI.paint reads this to draw the background before the content.
   */
  ButtonBackground style;
  
  public StyledToggleButton() {
    setUI(new StyledToggleButtonUI(this));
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
    return new Dimension(super.getPreferredSize().width,22);
  }

  @Override
  public void setAction(Action a) {
    // Binds the action to this button's model before super copies the action's properties onto the
    // button.
    if (a instanceof ModelAction)
      ((ModelAction)a).setModel(getModel());
    super.setAction(a);
  }
  
  /*
   * Shows the selected button in bold and revalidates when the style changes.
   */
  @Override
  public Font getFont() {
    Font font = super.getFont();
    if (font  != null) {
      // Derives the font on each call from isSelected: a selected button gives bold, and any other
      // gives plain.
      Font f = font.deriveFont(isSelected()?Font.BOLD:Font.PLAIN);
      // The derived font is never stored, so the comparison is always against super's font. For
      // example, a plain stored font on a selected button triggers revalidate, and the size is
      // recomputed for the bold text.
      if (font.getStyle() != f.getStyle())
        revalidate();
      return f;
    }
    // super can return null before any font is set, and that null is passed through unchanged.
    return font;
  }
  
}
