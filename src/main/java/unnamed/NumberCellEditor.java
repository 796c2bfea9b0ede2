package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Lets the user edit numeric values in cells. The format type passed to the
 * constructor selects the formatter used for displaying and editing the
 * numbers.
 */
@SuppressWarnings("serial")
public class NumberCellEditor extends BaseTableCellEditor
{
	private boolean unsigned = false;
	private int formatType = 0;
	private boolean enabled = true;
	private boolean bold = false;
	
	private FocusSelectingField textField_ = new FocusSelectingField();	
	private JLabel label_ = new JLabel();
	
	private CommitKeyAdapter keyHandler = new CommitKeyAdapter(this);
	
	/**
	 * @param unsigned
	 * 		if set, negative input is rejected and minus signs are hidden
	 * 		by the renderer
	 * @param formatType
	 * 		the column's format type
	 * @param enabled
	 * 		Indicates if the cell is enabled (used by editor and renderer)
	 * @param isbold
	 * 		if set, the renderer uses a bold font
	 */
	public NumberCellEditor(boolean unsigned, int formatType, boolean enabled,
			boolean isbold)
	{
		this.unsigned = unsigned;
		this.formatType = formatType;
		this.enabled = enabled;
		this.bold = isbold;
		
		// This must run after formatType is assigned, because installFormatter builds from the
		// field and ignores its argument.
		this.installFormatter(this.formatType);
		
		// commit on focus loss, revert if the text is invalid
		textField_.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		
		Border lineBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);		
		textField_.setBorder(
				BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
		label_.setBorder(emptyBorder);
		
		// format type 4 is left aligned, all others right aligned
		if (this.formatType == 4)
		{
			textField_.setHorizontalAlignment(SwingConstants.LEFT);
			label_.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			textField_.setHorizontalAlignment(SwingConstants.RIGHT);
			label_.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		textField_.addActionListener(this);
		textField_.addKeyListener(this.keyHandler);
		
		// The label must be opaque, or the stripe and selection backgrounds set by the renderer
		// are not painted.
		label_.setOpaque(true);
	}
	
	/**
	 * Replaces the renderer border. The 2-pixel horizontal padding is kept inside the given
	 * border.
	 */
	public void setLabelBorder(Border border)
	{
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);		
		label_.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
	}
	
	@Override
	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.setCellLocation(table, row, column);
		
		// pass down cell-content to the editor
		if (value instanceof ValueNode)
		{
			// A ValueNode cell is edited through its computed value, not the node itself.
			textField_.setValue(((ValueNode)value).computeValue());
		}
		else
		{
			textField_.setValue(value);
		}
		
		// determine if cell is editable at all
		textField_.setEnabled(this.enabled);
		
		return textField_;
	}

	@Override
	public Object getCellEditorValue()
	{
		// Commits first, so typed text that was not yet committed is included in the returned
		// value.
		commitEditText();
		return textField_.getValue();
	}
	
	/**
	 * For types 2 and 8 the text is rounded through NumberField.roundValue. Empty text commits
	 * null. If commitEdit fails to parse, the previous value stays.
	 */
	public void commitEditText()
	{		
		// round the value for these format types
		if (formatType == 2
			|| formatType == 8)
		{
			JFormattedTextField.AbstractFormatter formatter = textField_.getFormatter();
			
			Double d = null;
			double roundedValue = 0d;
			try
			{
				// A parse error or a non-Double result skips the rounding, and the text is then
				// committed as typed.
				d = (Double)formatter.stringToValue(textField_.getText());
			}
			catch(ParseException ignored) {}
			catch(ClassCastException ignored) {}
			
			if (d != null)
			{
				roundedValue = NumberField.roundValue(d, formatType);
				textField_.setValue(new Double(roundedValue));
			}
			
			d = null;
			double roundedValue2 = 0d;
		}
		
		// an empty text clears the value
		if (textField_.getText().length() == 0)
		{
			textField_.setValue(null);
		}
		
		try
		{
			textField_.commitEdit();
		}
		catch (ParseException ignored) {}
	}
	
	private void installFormatter(int formatType)
	{
		// The display formatter serves as both default and display formatter. While the field has
		// focus, the filtered formatter checks each keystroke.
		NumberFormatter beforeFormatter = this.createFormatter(this.formatType);
		NumberFormatter commitFormatter = this.createFilteredFormatter(this.formatType);
		textField_.setFormatterFactory(new DefaultFormatterFactory(
				beforeFormatter, beforeFormatter, commitFormatter));
	}
	
	/**
	 * Type 4 is an integer format without grouping. Type 1 has no fraction digits, types 2 and 3
	 * have exactly two (1.5 shows as "1.50"), and types 5 and 8 have exactly one. All other types
	 * keep the locale default.
	 */
	private static NumberFormat createFormat(int formatType)
	{
		NumberFormat format;
		
		if (formatType == 4)
		{
			format = NumberFormat.getIntegerInstance();
			format.setGroupingUsed(false);
			return format;
		}
		else
		{
			format = DecimalFormat.getInstance();
		}
		
		switch (formatType)
		{
			case 1:
				format.setMaximumFractionDigits(0);
				break;
			case 2:
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(2);
				break;
			case 3:
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(2);
				break;
			case 5:
			case 8:
				format.setMinimumFractionDigits(1);
				format.setMaximumFractionDigits(1);
				break;
		}
		
		return format;
	}
	
	private NumberFormatter createFormatter(int formatType)
	{		
		NumberFormat format = createFormat(formatType);
		return new NumberFormatter(format);
	}
	
	private NumberFormatter createFilteredFormatter(int formatType)
	{
		NumberFormat format = createFormat(formatType);
		// createFormat returns a new instance on each call, so disabling grouping here leaves the
		// display formatter unchanged.
		format.setGroupingUsed(false);	// no thousand separators are allowed
		
		if (formatType == 4)
		{
			// Type 4 ignores unsigned, and its filter always allows a minus.
			return new FilteredNumberFormatter2(format);
		}		
		
		return new FilteredNumberFormatter2(format, unsigned);
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// pass down cell-content to the formatter
		if (value instanceof ValueNode)
		{
			value = ((ValueNode)value).computeValue();
		}		
		
		// format the value accordingly
		String textToRender = "";		
		try
		{
			// The renderer uses the shared field's active formatter. A value the formatter rejects
			// renders as empty text.
			textToRender = textField_.getFormatter().valueToString(value);
		}
		catch (ParseException ignored) {}

		// pass it down to the default renderer and construct a label
		TableCellRenderer dtcr;			
		// The String renderer supplies the table's look, and its text is then copied onto this
		// editor's own label.
		dtcr = table.getDefaultRenderer(String.class);
		
		Component c = null;
		c = dtcr.getTableCellRendererComponent(
				table, textToRender, isSelected, hasFocus, row, column);			
		if (c instanceof JLabel)
		{
			if (unsigned)
			{
				// Unsigned only affects display here: every '-' in the text is removed, not only a
				// leading one.
				label_.setText(((JLabel)c).getText().replaceAll("-", ""));
			}
			else
			{
				label_.setText(((JLabel)c).getText());
			}
			
			
			label_.setEnabled(this.enabled);
			if (isSelected)
			{
				label_.setBackground(table.getSelectionBackground());
				label_.setForeground(table.getSelectionForeground());
			}
			else
			{	
				if ((row % 2) != 0)
					label_.setBackground(stripeColor());
				else 
					label_.setBackground(table.getBackground());
				label_.setForeground(table.getForeground());
			}
			if (bold) {				
				Font f = label_.getFont();				
				// The label is reused, so the bold font stays set for every later cell.
				label_.setFont(f.deriveFont(Font.BOLD));
			}					
			return label_;
		}
		// A renderer that does not return a JLabel is used unchanged.
		return c;
	}
}
