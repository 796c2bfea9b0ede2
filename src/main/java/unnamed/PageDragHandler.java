/*
 * Pans a page view within its viewport by dragging: press stores the pointer and sets a move
 * cursor, drag shifts the view position against pointer movement, and release restores the default
 * cursor.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

import com.beltavia.app.tool.CopyrightText;

class PageDragHandler extends MouseInputAdapter {
	private int lastX;
	private int lastY;
	private PageView view;
	
	public PageDragHandler(PageView pageView) {
		view = pageView;
		view.addMouseMotionListener(this);
		view.addMouseListener(this);
	}
	
    public void mouseDragged(MouseEvent e) {
		JViewport vp = CopyrightText.getViewport(view);
		Point p = vp.getViewPosition();
		int newX = p.x - (e.getX() - lastX);
		// Maximum offsets are the parent size minus the viewport size.
		int maxX = view.getParent().getWidth() - vp.getWidth();
		int newY = p.y - (e.getY() - lastY);
		int maxY = view.getParent().getHeight() - vp.getHeight();
		// When a clamp applies, the stored point is reset to the pointer, so dragging back pans at
		// once instead of first undoing the excess.
		if (newX < 0)  {
			newX = 0;
			lastX = e.getX();
		}
		if (newX > maxX) {
			newX = maxX;
			lastX = e.getX();
		}
		if (newY < 0)  {
			newY = 0;
			lastY = e.getY();
		}
		if (newY > maxY) {
			newY = maxY;
			lastY = e.getY();
		}
		vp.setViewPosition(new Point(newX, newY));
	}

	public void mousePressed(MouseEvent e) {
		view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		lastX = e.getX();
		lastY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
		view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
