package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps a number field equal to the total of one table column. It listens to the column and sums
 * all rows on a change; update sums a range of rows only (a printed page).
 */
public class ColumnTotalUpdater implements PropertyChangeListener {

	private final RowTable table;

	private final int column;

	private final NumberField total;

	public ColumnTotalUpdater(RowTable table, int column, NumberField total) {
		this.table = table;
		this.column = column;
		this.total = total;
		table.addColumnListener(column, this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		update(0, table.getRowCount());
	}

	/** Sets the total to the sum of the rows from first up to, not including, last. */
	public void update(int first, int last) {
		double sum = 0;
		for (int row = first; row < last && row < table.getRowCount(); row++) {
			ValueNode cell = table.getCell(row, column);
			Object value = (cell != null ? cell.computeValue() : null);
			if (value instanceof Number) {
				sum += ((Number) value).doubleValue();
			}
		}
		total.setValue(sum);
	}
}
