/*
 * On a value_updated event (name matched ignoring case), the PasswordField's visibility is set
 * from its binding's enabled flag and a repaint is queued; events are ignored while the field is
 * unbound.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PasswordValueListener implements PropertyChangeListener {
  final PasswordField owner;

  PasswordValueListener(PasswordField owner) {
    this.owner = owner;
  }


  public void propertyChange(PropertyChangeEvent evt) {
    if (owner.binding == null) {
      return;
    }

    if ("value_updated".compareToIgnoreCase(evt.getPropertyName()) == 0) {
      owner.setVisible(owner.binding.isEnabled());
      owner.scheduleRepaint();
    }
  }

}
