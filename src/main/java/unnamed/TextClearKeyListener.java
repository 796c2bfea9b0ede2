package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * For a linked, bound, editable item, a first letter, digit, Delete or Backspace begins editing
 * and empties the text before that key takes effect.
 */
class TextClearKeyListener extends KeyAdapter {
    
    /// Fields
    
    final BoundTextArea owner;
    
    /// Constructors
    
    TextClearKeyListener(BoundTextArea owner) {
        super();
        this.owner = owner;
    }


    /// Key Listener Methods
    
    public void keyPressed(KeyEvent event) {
        if (owner.item != null && !owner.isReadOnly() && owner.bound && owner.item.isLinked()) {
            // Ctrl or Meta with a character is left alone, so shortcuts such as copy do not clear
            // the text.
            if ((Character.isJavaIdentifierPart(event.getKeyChar()) && !event.isControlDown() && !event.isMetaDown()) || event.getKeyChar() == KeyEvent.VK_DELETE || event.getKeyChar() == KeyEvent.VK_BACK_SPACE) { 
                owner.startEditing();
                owner.setFieldValue(null);
                owner.setCaretPosition(0);
            }
        }
    }

}
