package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to the row events of a RowTable: a cell change ("row_changed", old value the row, new
 * value the column) goes to onCellChanged; rows added, inserted or deleted change the table value
 * and go to onValueChanged.
 */
public abstract class RowChangeListener implements PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if ("row_changed".equals(name)) {
			onCellChanged(((Integer) e.getNewValue()).intValue(), ((Integer) e.getOldValue()).intValue());
		} else if (!"row_prepare_to_clipboard".equals(name)) {
			onValueChanged();
		}
	}

	/** The rows of the table changed. */
	protected abstract void onValueChanged();

	/** One cell changed. */
	protected abstract void onCellChanged(int col, int row);
}
