/*
 * Edits and renders table cells through a formatted text field whose DateInputFormatter both
 * parses typed text and turns values back into text. For editing, getTableCellEditorComponent
 * loads the cell value into the field, unwrapping a ValueNode to its computed value, and
 * getCellEditorValue commits the typed text before reading the value back. For rendering, the
 * value is turned into text by the same formatter, passed through the table's default String
 * renderer, and copied onto one label that this editor reuses for every cell.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;

/**
 * An editor/renderer for the placement of an attached FieldBinding in
 * a cell in a JTable. Provides expected formatted behavior for specified
 * standard formats.
 */
public final class FormattedCellEditor extends BaseTableCellEditor {
	private FocusSelectingField textField = new FocusSelectingField();
	private JLabel label = new JLabel();
	private DateInputFormatter formatter; // specified by caller
	private boolean enabled = true;

	/**
	 * Creates a new FormattedCellEditor with a text field using the incoming
	 * formatter.
	 */
	public FormattedCellEditor(DateInputFormatter formatter, boolean enabled) {
		super();
		this.formatter = formatter;
		this.enabled = enabled;
		// reset factory
		textField.setFormatterFactory(new DefaultFormatterFactory(this.formatter, this.formatter, this.formatter));
		// tell field how to show value
		textField.setToolTipText(this.formatter.getPattern());
		// set up field
		textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// The line border goes on the edit field only; the label shares the 2-pixel side margin so
		// text stays in the same place when editing starts.
		Border line = BorderFactory.createLineBorder(Color.black, 1);
		Border margin = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		textField.setBorder(BorderFactory.createCompoundBorder(line, margin));
		label.setBorder(margin);
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		textField.addActionListener(this);
		// The label must be opaque, or the striped and selection backgrounds set during rendering
		// would not be painted.
		label.setOpaque(true);
	}

	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
		setCellLocation(table, row, column);
		// get value if bound
		if (value instanceof ValueNode) {
			textField.setValue(((ValueNode) value).computeValue());
		} else {
			textField.setValue(value);
		}
		textField.setEnabled(this.enabled);
		return textField;
	}

	public Object getCellEditorValue() {
		// Committing first makes text that was typed but not yet committed part of the returned
		// value.
		commitText();
		return textField.getValue();
	}

	public void commitText() {
		// Clearing the value first means an empty field yields null even when commitEdit then
		// fails to parse the empty text.
		if (textField.getText().length() == 0) {
			//allow for blank field
			textField.setValue(null);
		}
		// A parse failure is ignored, so the field keeps its last valid value.
		try {
			textField.commitEdit();
		} catch (ParseException ee) {
		}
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

		String text = "";
		try {
			// If the value cannot be formatted, the cell shows an empty string.
			text = textField.getFormatter().valueToString(value);
		} catch (ParseException e) {
		}

		// The default renderer is used only to get the table's text and alignment, which are
		// copied onto this editor's own label.
		Component cell =
				table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		if (cell instanceof JLabel) {
			label.setText(((JLabel) cell).getText());
			label.setHorizontalAlignment(((JLabel) cell).getHorizontalAlignment());
			label.setEnabled(this.enabled);
			if (isSelected) {
				label.setBackground(table.getSelectionBackground());
				label.setForeground(table.getSelectionForeground());
			} else {
				// stripe odd rows
				if ((row % 2) != 0) {
					// Odd rows are striped: for example, row 3 gets stripeColor() and row 2 gets
					// the table background.
					label.setBackground(stripeColor());
				} else {
					label.setBackground(table.getBackground());
				}
				label.setForeground(table.getForeground());
			}
			return label;
		} else {
			// A renderer that is not a JLabel is returned as is, with no striping or enabled state
			// applied.
			return cell;
		}
	}
}
