/*
 * On a "value_updated" property change (matched ignoring case), the owner's text, read-only state,
 * visibility and colors are reloaded from its bound row and a repaint is queued. Other property
 * names, and owners with no row, are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ValueUpdateListener implements PropertyChangeListener {

    final FormattedField owner;

    ValueUpdateListener( FormattedField field ) {
        this.owner = field;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        if( owner.row == null )
            return;
        if( "value_updated".compareToIgnoreCase( evt.getPropertyName() ) == 0 ) {
            owner.setFieldValue( owner.row.getText() );
            owner.setReadOnly( owner.definition.isFormReadOnly() || owner.row.isRequired() );
            owner.setVisible( owner.row.isEnabled() );
            owner.refreshColors();
            owner.scheduleRepaint();
        }
    }

}
