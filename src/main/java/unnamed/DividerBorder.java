/*
 * Draws the grip of a thin split-pane divider as two rows, or two columns, of sixteen dots centred
 * along the divider, in a mid grey. The split pane's current orientation decides the direction
 * each time a method is called.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JSplitPane;
import javax.swing.border.Border;

class DividerBorder implements Border {
    final ThinDividerSplitPane splitPane;

    DividerBorder(ThinDividerSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    /**
     * Reserves 5 px on the top edge for a vertical split or on the left edge otherwise, matching
     * the pane's 5 px divider size.
     */
    public Insets getBorderInsets(Component c) {
        return splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT //
        ? new Insets(5, 0, 0, 0) //
                : new Insets(0, 5, 0, 0);
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {

        boolean vertical = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT;
        g.setColor(new Color(100, 100, 100));
        // Sixteen steps of 2 px span 32 px centred on the divider. For a width of 100, xx runs 34,
        // 36 … 64, with a dot at y 1 and y 3 for each.
        for (int i = 0; i < 16; i++) {
            if (vertical) {
                int xx = x + (width - 32) / 2 + i * 2;
                g.drawLine(xx, 1, xx, 1);
                g.drawLine(xx, 3, xx, 3);
            } else {
                int yy = y + (height - 32) / 2 + i * 2;
                g.drawLine(1, yy, 1, yy);
                g.drawLine(3, yy, 3, yy);
            }
        }
    }
}
