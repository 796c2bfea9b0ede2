/*
 * Border that reserves 1 pixel below and 5 on the right, and draws a one-pixel vertical line
 * inside the right inset.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

class RightRuleBorder extends AbstractBorder {
    private static final Insets insets = new Insets(0, 0, 1, 5);

    public Insets getBorderInsets(Component component) {
        return insets;
    }

    public void paintBorder(Component component, Graphics g,
            int x, int y, int width, int height) {
        // Falls back to gray when the look and feel defines no controlShadow colour.
        Color color = UIManager.getColor("controlShadow");
        if (color == null) {
            color = Color.GRAY;
        }
        g.translate(x, y);
        g.setColor(color);
        // The line sits at x = width - 2, for example x = 98 for a width of 100, and runs from y =
        // 1 to height - 1.
        g.drawLine(width - 2, 1, width - 2, height - 1);        
        g.translate(-x, -y);
    }
}
