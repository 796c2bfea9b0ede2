package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DigitClearKeyListener extends KeyAdapter {
  final ShapePainter owner;


  DigitClearKeyListener(ShapePainter owner) {
    this.owner = owner;
  }


  /**
   * Digit, Delete or Backspace in an editable, linkable field with a linked row detaches the row
   * first, then empties the field with the caret at the start.
   */
  public void keyPressed(KeyEvent evt) {
    if (owner.row != null) {
      if (!owner.isReadOnly()
          && owner.linkable
          && owner.row.isLinked()) {
        if (Character.isDigit(evt.getKeyChar())
            || (evt.getKeyChar() == KeyEvent.VK_DELETE)
            || (evt.getKeyChar() == KeyEvent.VK_BACK_SPACE)) {
          // digit or delete typed
          owner.detachRow();
          owner.setFieldValue(null);
          owner.setCaretPosition(0);
        }
      }
    }
  }

}
