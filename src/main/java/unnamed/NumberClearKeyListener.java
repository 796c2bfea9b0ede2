package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * For a required, bound, editable item, a digit, Delete or Backspace begins editing and empties
 * the text before that key takes effect.
 */
class NumberClearKeyListener extends KeyAdapter {
    
    /// Fields
    
    final TextRenderer owner;
    
    /// Constructors
    
    NumberClearKeyListener(TextRenderer owner) {
        super();
        this.owner = owner;
    }


    /// Key Listener Methods
    
    public void keyPressed(KeyEvent event) {
        if (owner.item != null && !owner.isReadOnly() && owner.bound && owner.item.isRequired()) {
            if (Character.isDigit(event.getKeyChar()) || event.getKeyChar() == KeyEvent.VK_DELETE || event.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
                owner.startEditing();
                owner.setValue2(null);
                owner.setCaretPosition(0);
            }
        }
    }

}
