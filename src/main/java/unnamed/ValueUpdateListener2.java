package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ValueUpdateListener2 implements PropertyChangeListener {
  final ShapePainter owner;


  ValueUpdateListener2(ShapePainter owner) {
    this.owner = owner;
  }


  /**
   * Does nothing without a row. Only "value_updated" acts, matched ignoring case.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    boolean readOnly;

    if (owner.row == null) {
      return;
    }

    if ("value_updated".compareToIgnoreCase(evt.getPropertyName()) == 0) {
      owner.setFieldValue(owner.row.computeValue());
      // Read-only when the model is in a read-only form or the row is required. Visibility
      // follows whether the row is enabled.
      readOnly = (owner.model.isFormReadOnly() || owner.row.isRequired());
      owner.setReadOnly(readOnly);
      owner.setVisible(owner.row.isEnabled());
      owner.refreshColors();
      owner.repaintLater();
    }
  }

}
