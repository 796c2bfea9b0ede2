package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * For a linked, editable item with an indicator, a digit, Delete or Backspace begins editing and empties
 * the text before that key takes effect.
 */
class NumberClearKeyListener extends KeyAdapter {
    
    /// Fields
    
    final TextPainter2 owner;
    
    /// Constructors
    
    NumberClearKeyListener(TextPainter2 owner) {
        super();
        this.owner = owner;
    }


    /// Key Listener Methods
    
    public void keyPressed(KeyEvent event) {
        if (owner.row != null && !owner.isReadOnly() && owner.hasIndicator && owner.row.isLinked()) {
            if (Character.isDigit(event.getKeyChar()) || event.getKeyChar() == KeyEvent.VK_DELETE || event.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
                owner.detachRow();
                owner.setFieldValue(null);
                owner.setCaretPosition(0);
            }
        }
    }

}
