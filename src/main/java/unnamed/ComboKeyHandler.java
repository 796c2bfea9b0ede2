/*
 * Keyboard handling for BoundComboBox, which adds it only on macOS: Escape and Alt+Up/Down close
 * and open the popup, plain arrows step the selection, and typed characters jump to matching
 * items.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ComboKeyHandler extends KeyAdapter
{
	ComboKeyHandler (BoundComboBox combo)
	{
		this.combo = combo;		
	}
	
	/**
	 * implement alphabetical nav for -editable mode
	 */
	public void keyReleased(KeyEvent e) 
	{
	    if (combo.isEditable())
	    {
	      String typed = (String) combo.getEditor().getItem();
	      // Only the first typed character opens the popup and jumps; a failed jump clears the
	      // selection, and the typed text is put back because selecting rewrites the editor.
	      if (typed.length() == 1)
	      {
	        combo.showPopup();
	        if (!combo.selectWithKeyChar(e.getKeyChar())) 
	          combo.setSelectedIndex(-1);
	        combo.getEditor().setItem(typed);
	      }
	    }
	    else
	      combo.selectWithKeyChar(e.getKeyChar());
	}
	
    public void keyPressed (KeyEvent e)
    {
   	    if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.getKeyCode() == KeyEvent.VK_UP && e.isAltDown()))
   	    {
   	    	// collapse list
   		    combo.hidePopup();
   		    e.consume();
   	    }
   	    else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isAltDown())
   	    {
   	    	// show list
		    combo.showPopup(); 
		    e.consume();
   	    }
	    else if (e.getKeyCode() == KeyEvent.VK_DOWN)
	    {
		    e.consume();
		    int index = combo.getSelectedIndex();
		    if (index == combo.getItemCount()-1)
		    	return;
		    // With no selection, Down moves to row 0; on the last row nothing changes.
		    if (index < 0)
		    	index = -1;
		    combo.setSelectedIndex(index + 1);
	    }
	    else if (e.getKeyCode() == KeyEvent.VK_UP)
	    {
		    e.consume();
		    int index = combo.getSelectedIndex();
		    if (index == 0)
		    	return;
		    // With five items and no selection, index becomes 5 and row 4 is selected.
		    if (index < 0)
		    	index = combo.getItemCount();	
		    combo.setSelectedIndex(index - 1);
	    }
	    else if (combo.isEditable())
	    {
	        combo.selectWithKeyChar(e.getKeyChar());
	    }	    
    }
    
    final BoundComboBox combo;
}
