/*
 * Property listener that, on a value_updated event matched case-insensitively, reloads the numeric
 * field from its binding's computed value through setBoundValue; fields with no binding are
 * ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class NumericValueListener
  implements PropertyChangeListener
{
  final BoundNumericTextField textField;

  NumericValueListener(BoundNumericTextField textField)
  {
    this.textField = textField;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (this.textField.binding == null) return;
    if ("value_updated".compareToIgnoreCase(evt.getPropertyName()) == 0)
      this.textField.setBoundValue(this.textField.binding.computeValue());
  }
}
