/*
 * Paints a StyledButton in two steps: first the background images from its style, then the
 * standard BasicButtonUI content, moved one pixel down and right while the button is pressed and
 * armed. Text is drawn in the foreground color when enabled and in gray otherwise, with the
 * mnemonic underlined.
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

class StyledButtonUI extends BasicButtonUI {
  
  final StyledButton button;
  
  StyledButtonUI(StyledButton button) {
    this.button = button;
  }
  
  @Override
  public void paint(Graphics g, JComponent c) {      
    button.style.paint(g, c);    
    if(button.getModel().isPressed() && button.getModel().isArmed()) {
      // The translate applies to everything super paints afterwards, which gives the pushed look.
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
    // The baseline is the top of the text rectangle plus the font ascent, with the text shift
    // offset added on both axes.
    BasicGraphicsUtils.drawString(g, text, mnemonicIndex, textRect.x + getTextShiftOffset(),
            textRect.y + fm.getAscent() + getTextShiftOffset());
  }
  
}
