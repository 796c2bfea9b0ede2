/*
 * Shared base for cells that one object both edits and renders. Subclasses record the cell through
 * setCellLocation, and ENTER commits the edit, then selects the next cell, wrapping to column 0 of
 * the next row.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public abstract class BaseTableCellEditor
	extends AbstractCellEditor
	implements ActionListener, TableCellEditor, TableCellRenderer
{
	/**
	 * Kept from the first setCellLocation call; later calls only update row and column.
	 */
	protected JTable table = null;
	protected int row;
	protected int column;
	
	protected void setCellLocation(JTable table, int row, int column)
	{
		if (this.table == null) 
		{
			this.table = table;
		}
		
		this.row = row;
		this.column = column;			
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// when ENTER is pressed in a table cell
		this.stopCellEditing();
		this.moveToNextCell();
	}
	
	protected void moveToNextCell()
	{		
		if (table != null)	// may be called before table is set by cell editor
		{
			int newColumn = column+1;
			int newRow = row;
			
			// Example: in a 3-column table, leaving column 2 of row 4 selects row 5, column 0.
			if (table.getColumnCount() == column+1)
			{
				newColumn = 0;
				newRow = row+1;
			}
			
			this.table.changeSelection(newRow, newColumn, false, false);
		}
	}
		
	protected static Color stripeColor()
	{
		return new Color(241, 239, 226);
	}
}
