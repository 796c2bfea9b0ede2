/*
 * Text cell editor and renderer. The editor fills a bordered text field from a ChoiceItem's text,
 * a String or an empty string, and returns the raw text. The renderer runs the table's default
 * String renderer and copies its text and alignment onto a reused label, striping odd unselected
 * rows. ENTER commits and moves to the next cell through the base class.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Lets the user edit text in cells. 
 */
@SuppressWarnings("serial")
public class TextCellEditor2 extends BaseTableCellEditor
{
	private JTextField textField_ = new JTextField();	
	private JLabel label_ = new JLabel();
	private boolean enabled;
	/**
	 * When true, the renderer clears the shared label's opacity on each call, and nothing here
	 * makes it opaque again.
	 */
	private boolean transparent = false;
	
	/**
	 * @param enabled
	 *            Indicates if the cell is enabled (used by editor and
	 *            renderer)
	 * @param isTransparent
	 *            if set, the rendered label is not opaque
	 */
	public TextCellEditor2(boolean enabled, boolean isTransparent)
	{
		this.enabled = enabled;
		this.transparent = isTransparent;
		
		Border lineBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		textField_.setBorder(
				BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
		label_.setBorder(emptyBorder);
		textField_.setHorizontalAlignment(SwingConstants.LEFT);
		textField_.addActionListener(this);
		label_.setOpaque(true);
	}
	
	@Override
	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.setCellLocation(table, row, column);
		
		if (value instanceof ChoiceItem)
		{
			textField_.setText(((ChoiceItem)value).getText());
		}
		else if (value != null)
		{
			// Any other non-null value is cast to String, so a value of another type throws
			// ClassCastException here.
			textField_.setText((String)value);
		}
		else
		{
			textField_.setText("");
		}
		
		// Selecting existing text makes the first keystroke replace it rather than append to it.
		if (textField_.getText().length() > 0)
		{
			textField_.selectAll();
		}
		
		textField_.setEnabled(this.enabled);
		
		return textField_;
	}
	
	@Override
	public Object getCellEditorValue()
	{
		return textField_.getText();
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// unwrap value nodes
		if (value instanceof ValueNode)
		{
			value = ((ValueNode)value).computeValue();
		}

		// pass it down to the default renderer and construct a label
		Component c = null;
		TableCellRenderer dtcr = table
				.getDefaultRenderer(String.class);
			
		c = dtcr.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);			
		// A non-JLabel component from the default renderer is returned unchanged, without striping
		// or enabled state.
		if (c instanceof JLabel)
		{
			label_.setText(((JLabel)c).getText());
			label_.setHorizontalAlignment(((JLabel)c).getHorizontalAlignment());
			
			label_.setEnabled(this.enabled);
			if (isSelected)
			{
				label_.setBackground(table.getSelectionBackground());
				label_.setForeground(table.getSelectionForeground());
			}
			else
			{	
				// Example: rows 1 and 3 get the stripe color, rows 0 and 2 the table background.
				if ((row % 2) != 0) label_.setBackground(stripeColor());
				else label_.setBackground(table.getBackground());
					
				label_.setForeground(table.getForeground());
			}
			
			if (this.transparent) label_.setOpaque(false);
			
			return label_;
		}
		return c;
	}
}
