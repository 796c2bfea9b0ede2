/*
 * Extends BoundControl with what a layout needs from a placed item: its rectangle and scene node,
 * a display value, scaling and shifting of its position, cloning, a second index, and switches for
 * selection, clicking, read-only state, table-cell state and style.
 */
package unnamed;

import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeListener;

public interface LayoutItem extends BoundControl {
	public Rectangle2D getRectangle();
	public int getMaxLength();
	public String getInternedName();
	public Object getFieldValue();
	public void setFieldValue(Object value);
	public SceneNode getFormNode();
	public int getIndex2();
	public void setIndex2(int value);
	public void setSelectable(boolean value);
	public void setScale(double scaleX, double scaleY);
	public void shiftVertical(float delta);
	public void shiftHorizontal(float delta);
	public Object clone();
	public void addChangeListener(ChangeListener listener);
	public boolean isLocked();
	public void setClickable(boolean value, MouseListener listener);
	public void setReadOnly(boolean value);
	public boolean isTableCell();
	public void setTableCell(boolean value);
	public void setStyle(DataModule value);
}
