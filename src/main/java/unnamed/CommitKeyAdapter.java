/*
 * Key listener that makes both ENTER and ESCAPE commit the number editor's value and then move the
 * table selection to the next cell.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CommitKeyAdapter extends KeyAdapter
{
	final NumberCellEditor editor;
	
	CommitKeyAdapter(NumberCellEditor editor)
	{
		this.editor = editor;
	}
	
	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER
			|| e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			this.editor.stopCellEditing();
			this.editor.moveToNextCell();
		}
	}
}
