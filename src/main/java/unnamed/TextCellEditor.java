/*
 * Shows cells as read-only text. The renderer unwraps a ValueNode to its computed value and takes
 * the text from the table's default String renderer. It then sets that text on a reused label with
 * the alignment given to the constructor, and stripes odd rows. The editor fills a text field from
 * a TextItem2 or a String but makes it non-editable. As a result getCellEditorValue hands back the
 * loaded text unchanged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * An editor/renderer for the placement of an attached field in a cell in a
 * JTable. Internal, cell components are a JTextField and JLabel.
 */
public class TextCellEditor extends BaseTableCellEditor {
	private JTextField textField = new JTextField();
	private JLabel label = new JLabel();
	private boolean enabled;
	private int alignment = JTextField.LEFT;

	public TextCellEditor(boolean isEnabled, int align) {
		super();
		enabled = isEnabled;
		alignment = align;
		Border line = BorderFactory.createLineBorder(Color.black, 1);
		Border margin = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		textField.setBorder(BorderFactory.createCompoundBorder(line, margin));
		label.setBorder(margin);
		textField.setHorizontalAlignment(alignment);
		// The transparent field lets the cell background show through while it is being edited.
		textField.setOpaque(false);
		textField.addActionListener(this);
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
		if (value instanceof TextItem2) {
			// Any non-null value that is not a TextItem2 must be a String, because it is cast
			// directly.
			textField.setText(((TextItem2) value).getText());
		} else {
			if (value != null) {
				textField.setText((String) value);
			} else {
				textField.setText("");
			}
		}

		// Selecting the text only when there is some gives a highlighted cell when editing starts.
		if (textField.getText().length() > 0) {
			textField.selectAll(); // only need to select all text
		}
		// The field is made read-only each time it is handed out, so editing never changes the
		// text.
		textField.setEditable(false);
		return textField;
	}

	public Object getCellEditorValue() {
		return textField.getText();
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
		Component cell =
				table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// if instance of JLabel, unwrap value and set into label
		if (cell instanceof JLabel) {
			label.setText(((JLabel) cell).getText());
			// The alignment comes from the constructor, not from the default renderer's label.
			label.setHorizontalAlignment(alignment);
			label.setEnabled(enabled);
			// stripe odd rows
			if ((row % 2) != 0) {
				label.setBackground(stripeColor());
			} else {
				label.setBackground(table.getBackground());
			}
			label.setForeground(table.getForeground());
			return label;
		} else {
			return cell;
		}
	}
}
