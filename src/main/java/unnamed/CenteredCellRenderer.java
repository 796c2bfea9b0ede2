/*
 * Renders table cells as horizontally centered labels, keeping the parent's handling of value,
 * colors and focus.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CenteredCellRenderer extends DefaultTableCellRenderer {

	public CenteredCellRenderer() {
		super();
		this.setHorizontalAlignment(JLabel.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int iRow, int iColumn) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, iRow, iColumn);
		// The same label instance is returned for every cell and reconfigured each time.
		return this;
	}
}
