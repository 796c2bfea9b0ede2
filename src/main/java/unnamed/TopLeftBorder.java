/*
 * Border that draws a one-pixel light line along the top and left edges and a shadow line along
 * the bottom, with no inset on the right.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/** Defines a three-dimensional rendering for the top and
 * left border, with an invisible right side.
 */
class TopLeftBorder extends AbstractBorder {
  /**
   * These insets match the painted lines: 1 pixel at the top, left and bottom, and 0 on the right.
   */
  private static final Insets insets = new Insets(1, 1, 1, 0);

  public Insets getBorderInsets(Component component) {
    return insets;    
  }

  public void paintBorder(Component component, Graphics g,
      int x, int y, int width, int height) {
    g.translate(x, y);
    g.setColor(UIManager.getColor("controlLtHighlight"));
    g.fillRect(0, 0, width, 1);
    // Starts at y = 1 so that the top-left pixel is not drawn twice.
    g.fillRect(0, 1, 1, height - 1);

    g.setColor(UIManager.getColor("controlShadow"));
    // The bottom line is drawn last, so it covers the bottom pixel of the left highlight column.
    g.fillRect(0, height - 1, width, 1);    
    g.translate(-x, -y);
  }
}
