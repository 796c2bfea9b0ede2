package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Tracks the hovered cell in the list's hoverIndex and repaints only cells whose hover state
 * changes.
 */
class ThumbnailListMouseHandler extends MouseInputAdapter {

	final ThumbnailList list;

	ThumbnailListMouseHandler(ThumbnailList list) {
		super();
		this.list = list;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		Rectangle visibleRect = new Rectangle();
		list.computeVisibleRect(visibleRect);
		// do nothing if cursor is outside the bounds of the list
		if (!visibleRect.contains(pt))
			return;
		// locationToIndex returns the nearest cell, so empty space past the last cell still hovers
		// that cell.
		int index = list.locationToIndex(pt);
		// if hovering a different item, redraw previous and current cells
		int oldHoverIndex = list.hoverIndex;
		if (oldHoverIndex != index) {
			if (oldHoverIndex != -1) {
				// repaint the cell being left
				Rectangle oldHoverRect = list.getCellBounds(oldHoverIndex,
						oldHoverIndex);
				if (oldHoverRect != null)
					list.repaint(oldHoverRect);
			}

			list.hoverIndex = index;
			// repaint the new cell being hovered
			Rectangle rect = list.getCellBounds(index, index);
			if (rect != null)
				list.repaint(rect);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		list.hoverIndex = -1;
		list.repaint();
	}

	// dragging clears the hover highlight
	@Override
	public void mouseDragged(MouseEvent e) {
		if (list.hoverIndex != -1) {
			list.repaint(list.getCellBounds(list.hoverIndex, list.hoverIndex));
			list.hoverIndex = -1;
		}
	}
}
