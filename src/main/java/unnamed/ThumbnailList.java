/*
 * A single-selection list that wraps thumbnails horizontally across as many rows as fit and tracks
 * which cell the pointer hovers.
 */
package unnamed;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

class ThumbnailList extends JList {

	/**
	 * Index of the hovered cell, or -1 for none; the mouse handler writes it and the renderer
	 * reads it.
	 */
	int hoverIndex = -1;

	public ThumbnailList() {
		this.setUI(new ThumbnailListUI(this));
		this.setOpaque(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setBorder(new EmptyBorder(0, 0, 1, 1));
		this.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		this.setVisibleRowCount(-1);
		ThumbnailListMouseHandler mouseHandler = new ThumbnailListMouseHandler(this);
		this.addMouseListener(mouseHandler);
		this.addMouseMotionListener(mouseHandler);
	}

	// Keeps the custom list UI when the look and feel is updated
	@Override
	public void updateUI() {
	}

	public int getHoverIndex() {
		return hoverIndex;
	}
}
