/*
 * Orders a row's LayoutItem components by the left edge of their rectangles when the flag is true,
 * and by the top edge otherwise; equal positions compare as 0. A non-LayoutItem on either side
 * compares as greater.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class PositionComparator2 implements Comparator {
	private boolean horizontal;
	final FormRow owner;

	public PositionComparator2(FormRow formrow, boolean horizontal) {
		super();
		owner = formrow;
		this.horizontal = horizontal;
	}

	public int compare(Object obj, Object obj1) {
		if (!(obj instanceof LayoutItem))
			return 1;
		if (!(obj1 instanceof LayoutItem))
			return 1;
		Rectangle2D r = ((LayoutItem) obj).getRectangle();
		Rectangle2D r1 = ((LayoutItem) obj1).getRectangle();
		double position, position1;
		if (horizontal) {
			position = r.getX();
			position1 = r1.getX();
		} else {
			position = r.getY();
			position1 = r1.getY();
		}
		if (position < position1)
			return -1;
		return position > position1 ? 1 : 0;
	}
}
