/*
 * Every property change, whatever its name, triggers the ShapePainter's refreshFromRow without the
 * event being inspected.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RefreshListener implements PropertyChangeListener {
  final ShapePainter owner;


  RefreshListener(ShapePainter owner) {
    this.owner = owner;
  }


  public void propertyChange(PropertyChangeEvent evt) {
    owner.refreshFromRow();
  }

}
