/*
 * Swing text field that shows and edits the text of a ChoiceItem and can also serve as a combo box
 * editor. bind accepts only ChoiceItem nodes, shows their text and registers a BoundTextListener,
 * which refreshes the text on value_updated events. On focus loss the typed text is handed back
 * through parseValue. While the field is unfocused and the node is resolved and read-only, an icon
 * is painted at its left edge.
 */
package unnamed;

import com.jgoodies.util.Utilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

public final class BoundTextField extends JTextField
  implements BoundControl, FocusListener, ComboBoxEditor
{
  private String controlId = "";
  /**
   * Package-visible so BoundTextListener can read it; null while unbound.
   */
  ChoiceItem binding = null;
  private boolean required = false;
  private int index = -1;
  private static final ImageIcon requiredIcon = Resources2.getIcon("required_field.icon");
  private BoundTextListener listener = null;

  public BoundTextField(String _controlId, boolean _required) {
    this.controlId = _controlId;
    this.required = _required;
    initialize();
  }

  private void initialize() {
    addFocusListener(this);

    // Required fields get a 2-pixel empty border in place of the default one, except on macOS.
    if ((this.required) && (!Utilities.IS_OS_MAC))
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    Graphics2D g2 = (Graphics2D)graphics.create();
    super.paintComponent(g2);

    // The icon is hidden while the field has focus.
    if ((!hasFocus()) && (isBindingResolved()) && isRequiredShown()) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      g2.drawImage(requiredIcon.getImage(), 2, (getHeight() - requiredIcon.getIconHeight()) / 2, 
        requiredIcon.getIconWidth(), requiredIcon.getIconHeight(), this);
    }

    g2.dispose();
  }

  public boolean isRequiredShown()
  {
    if (this.binding != null) {
      return this.binding.isReadOnly();
    }
    return false;
  }

  @Override
  public String getControlId()
  {
    return this.controlId;
  }

  @Override
  public void clearBinding()
  {
    this.binding = null;
    this.listener = null;
  }

  @Override
  public void unbind()
  {
    if (this.binding != null) {
      this.binding.removeValueUpdatedListener(this.listener);
      this.binding = null;
      this.listener = null;
    }
  }

  @Override
  public void bind(ValueNode _binding)
  {
    // Anything that is not a ChoiceItem, null included, is only logged and leaves the current
    // binding in place.
    if ((_binding instanceof ChoiceItem)) {
      if (this.binding != null) this.binding.removeValueUpdatedListener(this.listener);
      this.binding = ((ChoiceItem)_binding);

      setText(this.binding.getText());
      // One listener is reused across bindings. bind and unbind deregister it from the old
      // binding, but clearBinding only forgets it.
      if (this.listener == null) this.listener = new BoundTextListener(this);
      this.binding.addValueUpdatedListener(this.listener);
    }
    else {
      System.err.println("Unable to attach value. Control boundTextField, id='" + getControlId() + "'");
    }
  }

  public boolean isBindingResolved()
  {
    if (this.binding != null) {
      return this.binding.isResolved();
    }
    return true;
  }

  @Override
  public boolean isValueValid() {
    if (this.binding != null) {
      return this.binding.isEnabled();
    }
    return true;
  }

  @Override
  public int getIndex()
  {
    return this.index;
  }

  @Override
  public void setIndex(int _index) {
    this.index = _index;
  }

  @Override
  public void focusGained(FocusEvent event)
  {
    invalidate();
    repaint();

    // Selection runs at once here, not queued as in the numeric field.
    selectAll();
  }

  @Override
  public void focusLost(FocusEvent event)
  {
    // The raw text goes back to the node; parseValue decides how it is read.
    setCaretPosition(0);
    if (this.binding != null) {
      this.binding.parseValue(getText());
    }
    invalidate();
    repaint();
  }

  @Override
  public Component getEditorComponent()
  {
    return this;
  }

  @Override
  public void setItem(Object anObject)
  {
    // A non-String item makes this cast throw ClassCastException.
    setText((String)anObject);
  }

  @Override
  public Object getItem()
  {
    // Returns the current text, which may differ from the last item set once the user has typed.
    return getText();
  }

  @Override
  public void selectAll()
  {
    super.selectAll();
  }

  @Override
  public void addActionListener(ActionListener l) {
    super.addActionListener(l);
  }

  @Override
  public void removeActionListener(ActionListener l) {
    super.removeActionListener(l);
  }
}
