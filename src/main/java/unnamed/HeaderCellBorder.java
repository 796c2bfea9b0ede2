/*
 * Border for header cells that paints a one-pixel line along the bottom and right edges only. It
 * uses a darkened header background colour, or the look and feel's control colour when the table
 * header defines none.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

class HeaderCellBorder extends AbstractBorder
{
  private Color borderColor;

  public HeaderCellBorder()
  {
    Color color = UIManager.getColor("TableHeader.background");
    if (color == null)
      color = UIManager.getColor("control");
    borderColor = color.darker();
  }

  @Override
  public Insets getBorderInsets(Component c)
  {
    return new Insets(1, 1, 1, 1);
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
  {
    // Paints on a copy of the graphics so the translation and colour never reach the caller's
    // context.
    final Graphics2D g2 = (Graphics2D) (g.create());
    g2.translate(x, y);
    g2.setColor(borderColor);
    g2.drawLine(0, h - 1, w - 1, h - 1);
    g2.setPaint(borderColor);
    g2.drawLine(w - 1, 0, w - 1, h - 1);
    g2.translate(-x, -y);
    g2.dispose();
  }
}
