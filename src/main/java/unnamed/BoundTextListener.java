/*
 * Property listener that, on a value_updated event matched case-insensitively, reloads the bound
 * text field from its ChoiceItem's text; other events, and fields with no binding, are ignored.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BoundTextListener
  implements PropertyChangeListener
{
  final BoundTextField textField;

  BoundTextListener(BoundTextField textField)
  {
    this.textField = textField;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (this.textField.binding == null) return;
    if ("value_updated".compareToIgnoreCase(evt.getPropertyName()) == 0)
      this.textField.setText(this.textField.binding.getText());
  }
}
