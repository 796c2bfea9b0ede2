/*
 * Handles mouse input for a RowNumberCell by reading and writing its package fields directly:
 * clicks update the table's list selection, while presses and hover set the flags that paint uses.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowNumberCellListener extends MouseAdapter {
	final RowNumberCell owner;

	RowNumberCellListener(RowNumberCell cell) {
		super();
		owner = cell;
	}

	public void mouseClicked(MouseEvent mouseevent) {
		// A right click on a row that is already selected leaves the selection as it is.
		if (mouseevent.getButton() == MouseEvent.BUTTON3
				&& owner.selectionModel.isSelectedIndex(owner.index))
			return;
		int k = owner.index;
		// Shift extends from the anchor, or from the lead if there is no anchor, or from the row
		// itself; anchor 2 and a click on row 5 add rows 2 to 5. Control adds only this row, and a
		// plain click replaces the selection.
		if (mouseevent.isShiftDown()) {
			if (owner.selectionModel.getAnchorSelectionIndex() != -1)
				k = owner.selectionModel.getAnchorSelectionIndex();
			else if (owner.selectionModel.getLeadSelectionIndex() != -1)
				k = owner.selectionModel.getLeadSelectionIndex();
			owner.selectionModel.addSelectionInterval(k, owner.index);
		} else if (mouseevent.isControlDown())
			owner.selectionModel.addSelectionInterval(owner.index, owner.index);
		else
			owner.selectionModel.setSelectionInterval(owner.index, owner.index);
		// Focus is requested only after the selection has changed.
		owner.requestFocusInWindow();
	}

	// 按下行选择列时文字偏移一个像素
	public void mousePressed(MouseEvent mouseevent) {
		if (mouseevent.getButton() == MouseEvent.BUTTON1) {
			owner.pressed = true;
			owner.invalidate();
			owner.repaint();
		}
	}

	// 释放行选择列时文字复位
	public void mouseReleased(MouseEvent mouseevent) {
		if (mouseevent.getButton() == MouseEvent.BUTTON1) {
			owner.pressed = false;
			owner.invalidate();
			owner.repaint();
		}
	}

	// 移动到行选择列时背景变亮
	public void mouseEntered(MouseEvent mouseevent) {
		owner.hovered = true;
		owner.invalidate();
		owner.repaint();
	}

	// 移开行选择列时恢复背景色
	public void mouseExited(MouseEvent mouseevent) {
		owner.hovered = false;
		owner.pressed = false;
		owner.invalidate();
		owner.repaint();
	}
}
