/*
 * Mouse handler that keeps HoverList.hoverIndex in step with the pointer and repaints only the
 * cells whose hover state changed. It writes the list's package-private field directly, and the
 * list reads it back through getHoverIndex.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class HoverListHandler extends MouseInputAdapter {
    final HoverList list; // reference to enclosing class.

    HoverListHandler(HoverList list) {
        super();
        this.list = list;
    }

    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        Rectangle bounds = new Rectangle();
        // Moves outside the visible area are ignored, so hoverIndex keeps its last value until
        // mouseExited or a drag clears it.
        list.computeVisibleRect(bounds);
        if (bounds.contains(p)) {
            // locationToIndex gives the nearest cell, not only a cell under the point, and -1 when
            // the model is empty.
            int index = list.locationToIndex(p);
            int hoverIndex = list.hoverIndex;
            if (hoverIndex != index) {
                // The old cell is repainted before the index changes so that it is redrawn without
                // its hover state.
                if (hoverIndex != -1) {
                    Rectangle r = list.getCellBounds(hoverIndex, hoverIndex);
                    if (r != null) {
                        list.repaint(r);
                    }
                }
                list.hoverIndex = index;
                Rectangle r = list.getCellBounds(index, index);
                if (r != null) {
                    list.repaint(r);
                }
            }
        }
    }

    public void mouseExited(MouseEvent e) {
        list.hoverIndex = -1;
        // The whole list is repainted here because the old cell's bounds are not looked up.
        list.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        if (list.hoverIndex != -1) {
            Rectangle r = list.getCellBounds(list.hoverIndex, list.hoverIndex);
            if (r != null) {
                list.repaint(r);
            }
            list.hoverIndex = -1;
        }
    }
}
