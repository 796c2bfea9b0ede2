/*
 * Orders layout items by the x coordinate of their rectangles, leftmost first, putting any other
 * object after all layout items. Equal x gives 0, so a stable sort keeps tied cells in order.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class LeftToRightComparator implements Comparator {

	final FormTable form;
	
	LeftToRightComparator(final FormTable form) {
		this.form = form;
	}
	
	public int compare(final Object obj0, final Object obj1) {
		if(!(obj0 instanceof LayoutItem)) return (obj1 instanceof LayoutItem) ? 1 : 0;
		if(!(obj1 instanceof LayoutItem)) return -1;
		
		final Rectangle2D r0 = ((LayoutItem)obj0).getRectangle();
		final Rectangle2D r1 = ((LayoutItem)obj1).getRectangle();
		
		final double x0 = r0.getX();
		final double x1 = r1.getX();
		
		if(x0 < x1) return -1;
		if(x0 > x1) return 1;
		
		return 0;
	}
	
}
