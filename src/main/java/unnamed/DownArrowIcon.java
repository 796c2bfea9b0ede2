/*
 * Paints a small solid downward triangle, nine pixels wide and four high, in the look-and-feel
 * text color, or the inactive text color when the owning button is disabled.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.UIManager;

class DownArrowIcon implements Icon
{
    public int getIconWidth()
    {
        return 9;
    }

    public int getIconHeight()
    {
        return 4;
    }

    public void paintIcon(
      Component c, Graphics g, int x, int y)
    {
        // The component must be an AbstractButton, because the cast is unchecked.
        ButtonModel buttonModel =
          ((AbstractButton) c).getModel();
        boolean isEnabled = buttonModel.isEnabled();
        int w = getIconWidth() - 2;
        int h = getIconHeight();

        g.translate(x, y);
        g.setColor( UIManager.getColor(
            isEnabled
              ? "controlText" : "textInactiveText"));
        // With w = 7, row i runs from i+1 to w-i: rows 1..7, 2..6, 3..5 and 4..4 narrow to a
        // point.
        for (int i = 0; i < h; i++)
            g.drawLine(i + 1, i, w - i, i);
        g.translate(-x, -y);
    }
}
