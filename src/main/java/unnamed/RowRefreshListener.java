package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Any property change on the row triggers a full refreshFromRow, whatever its name.
 */
class RowRefreshListener implements PropertyChangeListener {

    final FormattedField owner;

    RowRefreshListener( FormattedField field ) {
        this.owner = field;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        owner.refreshFromRow();
    }

}
