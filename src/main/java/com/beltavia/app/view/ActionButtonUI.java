/*
 * Paints an action button's background images first, then lets the basic delegate draw the icon
 * and text, and gives enabled text a black drop shadow.
 */
package com.beltavia.app.view;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * UI delegate for an action button.
 * 
 */
class ActionButtonUI extends BasicButtonUI
{
  final ActionButton button;
  
  ActionButtonUI(ActionButton button)
  {
    super();
    this.button = button;
  }
  
  public void paint(Graphics g, JComponent c)
  {
    paintBackground(g, c);

    // Only what super.paint draws is shifted; the background was already painted unshifted.
    if (button.getModel().isPressed() && button.getModel().isArmed()) {
       // Move all painted UI elements one pixel to the right/bottom.
       g.translate(1, 1);
    }
 
    super.paint(g, c);
  }

  protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text)
  {
    ButtonModel model = b.getModel();
    FontMetrics fm = g.getFontMetrics();
    int mnemonicIndex = b.getDisplayedMnemonicIndex();

    // Enabled text is first drawn in black one pixel right and down, then covered by the
    // foreground text. For example, with textRect at (10,4), ascent 12 and a zero shift offset,
    // the shadow baseline is at (11,17) and the text at (10,16).
    if (model.isEnabled()) {
       g.translate(1, 1);
       g.setColor(Color.BLACK);
       BasicGraphicsUtils.drawString(g, text, mnemonicIndex, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent()
             + getTextShiftOffset());
       g.translate(-1, -1);
    }

    g.setColor(model.isEnabled() ? b.getForeground() : Color.LIGHT_GRAY);
    BasicGraphicsUtils.drawString(g, text, mnemonicIndex, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent()
       + getTextShiftOffset());
  }
  
  private void paintBackground(Graphics g, JComponent c)
  {
    // Paint the button background.
    button.background.paint(g, button);
  }
}
