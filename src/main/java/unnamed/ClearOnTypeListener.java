package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ClearOnTypeListener extends KeyAdapter {

    final FormattedField owner;

    ClearOnTypeListener( FormattedField field ) {
        this.owner = field;
    }

    /**
     * keyPressed fires before the character is inserted. Typing a Java identifier character
     * without Ctrl or Meta, or pressing Delete or Backspace, in a linked row detaches the row and
     * empties the field, so the key starts on blank text.
     */
    @Override
    public void keyPressed( KeyEvent ke ) {
        if( owner.row != null && !owner.isReadOnly() && owner.rowBound && owner.row.isLinked() &&
            ( ( Character.isJavaIdentifierPart( ke.getKeyChar() ) && !ke.isControlDown() && !ke.isMetaDown() ) ||
              ke.getKeyChar() == KeyEvent.VK_DELETE
              ||
              ke.getKeyChar() == KeyEvent.VK_BACK_SPACE ) ) {
            owner.detachRow();
            owner.setFieldValue( null );
            owner.setCaretPosition( 0 );
        }
    }

}
