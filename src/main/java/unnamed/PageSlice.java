package unnamed;

import java.util.ArrayList;

/**
 * One laid-out row of a grid listing: copies of the grid's nodes, each with the column of the row
 * table it shows. A slice derived with a run length above 0 lies one padding further down (across,
 * when not vertical) than the slice it is derived from.
 */
public class PageSlice {
	private int key;
	private int runLength;
	private float padding;
	private boolean vertical;
	private ArrayList elements = new ArrayList();
	private ArrayList columns = new ArrayList();

	public PageSlice(int key, int runLength, float padding, boolean vertical) {
		this.key = key;
		this.runLength = runLength;
		this.padding = padding;
		this.vertical = vertical;
	}

	/**
	 * Adds a copy of the node, shifted one padding when this slice continues a run.
	 */
	public void add(SceneNode node, int column) {
		SceneNode copy = (SceneNode) node.clone();
		if (runLength > 0) {
			if (vertical)
				copy.setY(copy.getY() + padding);
			else
				copy.setX(copy.getX() + padding);
		}
		elements.add(copy);
		columns.add(new Integer(column));
	}

	/**
	 * The next slice, holding this slice's nodes and columns.
	 */
	public PageSlice derive(int key, int runLength) {
		PageSlice other = new PageSlice(key, runLength, padding, vertical);
		for (int i = 0; i < size(); i++)
			other.add(getElement(i), getColumn(i));
		return other;
	}

	public int getKey() {
		return key;
	}

	public int size() {
		return elements.size();
	}

	public SceneNode getElement(int index) {
		return (SceneNode) elements.get(index);
	}

	public int getColumn(int index) {
		return ((Integer) columns.get(index)).intValue();
	}

	public void dispose() {
		elements.clear();
		columns.clear();
	}
}
