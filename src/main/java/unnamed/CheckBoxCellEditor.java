package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * An editor/renderer for the placement of an attached FieldBinding or ImageValue in
 * a cell in a JTable. The value for the incoming FieldBinding/ImageValue is
 * used as the true/false indicator for a JCheckBox.
 */
public class CheckBoxCellEditor extends BaseTableCellEditor implements ActionListener {
	/** Internal component in this cell */
	private JCheckBox checkBox = new JCheckBox();
	private boolean enabled;

	/** Constructor for the CheckBoxCellEditor */
	public CheckBoxCellEditor(boolean enabled) {
		super();
		this.enabled = enabled;
		checkBox.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		// Any click on the box ends editing at once, so one click commits the new state.
		checkBox.addActionListener(this);
	}

	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
		setCellLocation(table, row, column);

		// A value that is not an ImageValue must be a Boolean; null or another type throws here.
		if (value instanceof BooleanValue) {
			checkBox.setSelected(((BooleanValue) value).getValue());
		} else {
			checkBox.setSelected(((Boolean) value).booleanValue());
		}
		checkBox.setEnabled(this.enabled);
		return checkBox;
	}

	public Object getCellEditorValue() {
		return new Boolean(checkBox.isSelected());
	}

	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
		if (value instanceof ValueNode) {
			value = ((ValueNode) value).computeValue();
		}
		// This borrows the table's default Boolean renderer, then overrides its enabled state and
		// background, so selection colors do not show.
		Component cell =
				table
						.getDefaultRenderer(Boolean.class)
						.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		cell.setEnabled(this.enabled);

		// stripe odd rows
		if ((row % 2) != 0) {
			cell.setBackground(stripeColor());
		} else {
			cell.setBackground(table.getBackground());
		}
		return cell;
	}

	/** This method is called to complete the editing process */
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}
}
