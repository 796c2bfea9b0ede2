/*
 * Paints a StyledToggleButton just as StyledButtonUI paints a StyledButton. It draws the style
 * background, then the basic button content moved one pixel while pressed and armed, then the text
 * in the foreground color, or in gray when disabled.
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

class StyledToggleButtonUI extends BasicButtonUI {
  
  final StyledToggleButton toggleButton;
  
  StyledToggleButtonUI(StyledToggleButton toggleButton) {
    this.toggleButton = toggleButton;
  }
  
  @Override
  public void paint(Graphics g, JComponent c) {
    // The background is drawn first so that the icon and text from super land on top of it.
    toggleButton.style.paint(g, c);    
    if(toggleButton.getModel().isPressed() && toggleButton.getModel().isArmed()) {
      // The shift is applied to the Graphics, so it holds for everything super paints afterwards.
      g.translate(1, 1);
    }
    super.paint(g, c);
  }
  
  @Override
  protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
    ButtonModel model = b.getModel();
    FontMetrics fm = g.getFontMetrics();
    int mnemonicIndex = b.getDisplayedMnemonicIndex();
    // draw the text        
    g.setColor(model.isEnabled() ? b.getForeground() : Color.GRAY);
    // A mnemonic index of -1 draws the text with no underline.
    BasicGraphicsUtils.drawString(g, text, mnemonicIndex, textRect.x + getTextShiftOffset(),
            textRect.y + fm.getAscent() + getTextShiftOffset());
  }
  
}
