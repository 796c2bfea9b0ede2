package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * An editor/renderer for the placement of an attached FieldBinding in a cell in
 * a JTable. The incoming values in the constructor represent the collection of
 * items stored and rendered in the internal JComboBox.
 */
public class ComboCellEditor extends BaseTableCellEditor {
	/** Internal combo box for all editor selections */
	protected BoundComboBox comboBox;
	/** Internal display label for renderings */
	private JLabel label = new JLabel();
	protected String labels[]; // values displayed in combo box
	protected String keys[]; // send back label values to a property, not as index of label
	protected DefaultComboBoxModel model = null;
	private boolean enabled;
	private boolean selecting = false;

	/**
	 * Constructs a new ComboCellEditor with a drop down combo box and a cell
	 * label for rendering duties.
	 */
	public ComboCellEditor(String values[], String keys[], boolean showKeys, boolean enabled) {
		super();
		this.enabled = enabled;
		this.labels = values;
		this.keys = keys;

		this.comboBox = new BoundComboBox("", values, keys, false, showKeys, true);
		comboBox.setEditable(false);
		Border margin = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		label.setBorder(margin);
		label.setOpaque(true);
	}

	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
		// display the drop-down for editing
		if (value instanceof ValueNode) {
			selecting = true;
			comboBox.bind((ValueNode) value);
			selecting = false;
		} else {
			// A value that is not a FieldBinding is set directly, with no binding.
			comboBox.setValue(value);
		}

		comboBox.setEnabled(this.enabled);
		return comboBox;
	}

	/** Remove reference to item */
	public boolean stopCellEditing() {
		// release the bound item
		comboBox.unbind();
		// This runs after unbind(), so the bound item is released before editing ends.
		return super.stopCellEditing();
	}

	public Object getCellEditorValue() {
		return comboBox.getValue();
	}

	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

		// Bound items show their computed value, and a computed value that is not a String renders
		// blank.
		if (value instanceof ValueNode) {
			value = ((ValueNode) value).computeValue();
		}

		String text = toDisplayText(value);
		Component cell = table.getDefaultRenderer(String.class).getTableCellRendererComponent(
						table, text, isSelected, hasFocus, row, column);

		// Change the label object's text to be the incoming value
		if (cell instanceof JLabel) {
			label.setText(((JLabel) cell).getText());
			label.setHorizontalAlignment(((JLabel) cell).getHorizontalAlignment());
			label.setEnabled(this.enabled);
			// Selected rows use selection colors; only unselected odd rows are striped. The single
			// label is reset on each call.
			if (isSelected) {
				label.setBackground(table.getSelectionBackground());
				label.setForeground(table.getSelectionForeground());
			} else {
				// stripe odd rows
				if ((row % 2) != 0) {
					label.setBackground(stripeColor());
				} else {
					label.setBackground(table.getBackground());
				}
				label.setForeground(table.getForeground());
			}
			return label;
		} else {
			return cell;
		}
	}

	/** Get the string displayed in cells for an incoming value. */

	protected String toDisplayText(Object value) {
		String text = "";
		// With keys set, and labels parallel to them, a String shows as the label at the matching
		// key, compared ignoring case. For example, keys {"A","B"}, labels {"Alpha","Beta"} and
		// value "b" give "Beta". A String with no matching key shows blank.
		if (keys != null && value != null && value instanceof String) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equalsIgnoreCase((String) value)) {
					text = labels[i];
					break;
				}
			}
		} else if (value != null && value instanceof String) {
			text = (String) value;
		}
		return text;
	}
}
