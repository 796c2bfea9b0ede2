package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

/**
* Listener for column width changes.
* The width of a resized grid column is passed on to
* the same column of the table footer.
 */
public class ColumnWidthListener implements PropertyChangeListener {
	final TableEditorDialog panel;

	protected ColumnWidthListener(TableEditorDialog panel) {
		this.panel = panel;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only property names starting with "width" in any case pass; "preferredWidth" gives index
		// 9 and is ignored. The footer column at the grid column's index is resized, so both
		// tables must keep the same column order.
		if (evt.getPropertyName().toLowerCase().indexOf("width") == 0) { // starts with word width
			// updated width for a column on the detail grid
			TableColumn modelcol = (TableColumn) evt.getSource(); // get column
																														// that is
																														// being
																														// resized
			// get the header name to get index with
			int index = panel.grid.getColumnModel().getColumnIndex(modelcol.getHeaderValue());
			if (panel.footer != null) {
				// check that the new value is a number
				if (evt.getNewValue() instanceof Number) {
					// set the same column in footer's width to the incoming value
					int width = ((Number) evt.getNewValue()).intValue();
					panel.footer.getColumnModel().getColumn(index).setPreferredWidth(width);
				}
			}
		}
	}
}
