package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Column statistics of a table control: one entry per shown column with its share of the width,
 * and the running totals of the flagged columns.
 */
public class ListItem extends Table {

	/** Index of the column that shows the listing note, -1 for none. */
	private final int statusIndex;

	private final List updaters = new ArrayList();

	/**
	 * flaggedColumns lists the columns that have totals; their updaters come through addItem.
	 */
	public ListItem(int statusIndex, List flaggedColumns) {
		this.statusIndex = statusIndex;
	}

	public void addItem(ColumnTotalUpdater updater) {
		updaters.add(updater);
	}

	@Override
	public int getStatusIndex() {
		return statusIndex;
	}

	/** The totals cover the rows from first up to last only, the rows of one printed page. */
	@Override
	public void onChange(int first, int last) {
		for (int i = 0; i < updaters.size(); i++) {
			((ColumnTotalUpdater) updaters.get(i)).update(first, last);
		}
	}
}
