/*
 * Formatted Swing text field that shows and edits a number held by a ValueNode. The constructor
 * picks display and edit formatters from a numeric format type and, when maxDigits is positive,
 * caps the digit count through LimitedDigitsDocument. bind loads the node's computed value and
 * registers a NumericValueListener, which reloads the field on value_updated events. On focus
 * loss, types 2 and 8 are rounded, the text is committed and the value is written back into the
 * node. While the field is unfocused and the node is resolved and read-only, an icon is painted at
 * its left edge.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public final class BoundNumericTextField extends JFormattedTextField implements BoundControl, FocusListener {
  private String controlId = "";
  /**
   * Format code read by createFormat: 1 is whole numbers, 2 and 3 two fixed decimals, 5 and 8 one
   * fixed decimal, 4 integers without grouping, and any other value the locale default.
   */
  private int formatType = 0;
  /**
   * Zero or less installs no LimitedDigitsDocument, so the digit count is not capped.
   */
  private int maxDigits = 0;
  private boolean positiveOnly = false;
  /**
   * Package-visible so NumericValueListener can read it; null while unbound.
   */
  ValueNode binding = null;
  /**
   * Stays -1 until setIndex is called.
   */
  private int index = -1;
  private static final ImageIcon requiredIcon = Resources2.getIcon("required_field.icon");
  private NumericValueListener listener = null;

  public BoundNumericTextField(String _controlId, byte _formatType)
  {
    this(_controlId, _formatType, 0, false);
  }

  public BoundNumericTextField(String _controlId, byte _formatType, int _maxDigits) {
    this(_controlId, _formatType, _maxDigits, false);
  }

  public BoundNumericTextField(String _controlId, byte _formatType, int _maxDigits, boolean _positiveOnly) {
    this.controlId = _controlId;
    this.formatType = _formatType;
    this.maxDigits = _maxDigits;
    this.positiveOnly = _positiveOnly;
    initialize();
  }

  private void initialize() {
    addFocusListener(this);

    if (this.maxDigits > 0) {
      // Only digit characters count toward the cap, so signs and separators never trigger it.
      setDocument(new LimitedDigitsDocument(this, this.maxDigits));
    }
    applyFormatter(this.formatType);
    // On focus loss valid text is committed, and invalid text reverts to
    // the last value.
    setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
  }

  private void applyFormatter(int currentFormatType) {
    // Each formatter gets its own NumberFormat from createFormat, so the edit one can drop
    // grouping without changing the display.
    NumberFormatter formatter = createFormatter(currentFormatType);
    NumberFormatter editFormatter = createEditFormatter(currentFormatType);

    // The same formatter serves as default and display formatter; editFormatter is used only while
    // the field has focus.
    JFormattedTextField.AbstractFormatterFactory factory = new DefaultFormatterFactory(formatter, formatter, editFormatter);
    setFormatterFactory(factory);
  }

  private static NumberFormat createFormat(int currentFormatType) {
    // Type 4 shows whole numbers without thousands separators, e.g. 12345 rather than 12,345.
    if (currentFormatType == 4) {
      NumberFormat format = NumberFormat.getIntegerInstance();
      format.setGroupingUsed(false);
      return format; }
    NumberFormat format;
    switch (currentFormatType) {
    case 1:
      format = DecimalFormat.getInstance();
      // Type 1 rounds to whole numbers but keeps grouping.
      format.setMaximumFractionDigits(0);
      return format;
    case 5:
    case 8:
      format = DecimalFormat.getInstance();
      // Types 5 and 8 always show exactly one decimal, e.g. 3 is shown as 3.0.
      format.setMaximumFractionDigits(1);
      format.setMinimumFractionDigits(1);
      return format;
    case 2:
      format = DecimalFormat.getInstance();
      format.setMaximumFractionDigits(2);
      format.setMinimumFractionDigits(2);
      return format;
    case 3:
      format = DecimalFormat.getInstance();
      format.setMaximumFractionDigits(2);
      format.setMinimumFractionDigits(2);
      return format;
    }
    // Any other type uses the locale's default number format unchanged.
    format = DecimalFormat.getInstance();
    return format;
  }

  private NumberFormatter createFormatter(int currentFormatType)
  {
    return new NumberFormatter(createFormat(currentFormatType));
  }

  private NumberFormatter createEditFormatter(int currentFormatType) {
    NumberFormat format = createFormat(currentFormatType);
    // With grouping off the user edits plain digits, e.g. 1234.50 instead of 1,234.50.
    format.setGroupingUsed(false);
    if (currentFormatType == 4) {
      // Type 4 ignores positiveOnly; FilteredNumberFormatter2 then builds its filter with fixed
      // arguments.
      return new FilteredNumberFormatter2(format);
    }

    // FilteredNumberFormatter inverts the flag: with positiveOnly false, as the shift and copies
    // fields pass it, the filter lets a minus through.
    return new FilteredNumberFormatter(this, format, this.positiveOnly);
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    // Painting goes to a copy of the graphics context so the antialiasing hint does not reach
    // other painting; the copy is disposed at the end.
    Graphics2D g2 = (Graphics2D)graphics.create();
    super.paintComponent(g2);

    if ((!hasFocus()) && (isBindingResolved()) && isRequiredShown()) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // The icon sits 2 pixels from the left and is centred vertically: a 30-pixel field with a
      // 16-pixel icon gives y = 7.
      g2.drawImage(requiredIcon.getImage(), 2, (getHeight() - requiredIcon.getIconHeight()) / 2, 
        requiredIcon.getIconWidth(), requiredIcon.getIconHeight(), this);
    }

    g2.dispose();
  }

  /**
   * True only when a bound node reports read-only; with no binding no icon is drawn.
   */
  public boolean isRequiredShown()
  {
    if (this.binding != null) {
      return this.binding.isReadOnly();
    }
    return false;
  }

  @Override
  public void commitEdit() {
    try {
      // Empty text clears the value before super.commitEdit, so an empty field ends up null; the
      // parse error on empty text is swallowed below.
      if (getText().length() == 0) {
        setValue(null);
      }

      super.commitEdit();
    }
    catch (ParseException e) {
    }
  }

  public void setBoundValue(Object value) {
    // For null the text is also cleared explicitly, so the field shows nothing.
    setValue(value);

    if (value == null)
      setText("");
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
  public void bind(ValueNode newBinding)
  {
    if (newBinding != null) {
      // A type 1 node switches the field to format 4 and rebuilds the formatters; formatType is
      // never reset, so the switch stays for later bindings.
      if (newBinding.getType() == 1) {
        this.formatType = 4;
        applyFormatter(this.formatType);
      }
      // Detaching from the previous node first stops its updates from reaching this field.
      if (this.binding != null) this.binding.removeValueUpdatedListener(this.listener);
      this.binding = newBinding;

      setBoundValue(this.binding.computeValue());

      // One listener is reused across bindings. bind and unbind deregister it from the old
      // binding, but clearBinding only forgets it.
      if (this.listener == null) this.listener = new NumericValueListener(this);
      this.binding.addValueUpdatedListener(this.listener);
    }
    else {
      // A null binding only logs; the current binding and listener stay as they were.
      System.err.println("Unable to attach value. Control boundNumericTextField, id='" + getControlId() + "'");
    }
  }

  /**
   * An unbound field counts as resolved.
   */
  public boolean isBindingResolved()
  {
    if (this.binding != null) {
      return this.binding.isResolved();
    }
    return true;
  }

  /**
   * Validity is the node's enabled state; an unbound field is valid.
   */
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

    // Selection is queued on the event thread rather than run now, so it follows the rest of this
    // focus change's handling.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        BoundNumericTextField.this.selectAll();
      }
    });
  }

  @Override
  public void focusLost(FocusEvent event)
  {
    // Only types 2 and 8 round the parsed number through NumberField.roundValue before committing.
    if ((this.formatType == 2) || (this.formatType == 8)) {
      JFormattedTextField.AbstractFormatter formatter = getFormatter();
      Double newDValue = null;
      double rounded = 0.0D;
      try {
        // Text that fails to parse, or parses to something other than a Double, leaves newDValue
        // null and skips rounding.
        newDValue = (Double)formatter.stringToValue(getText());
      } catch (ParseException ex) {
      } catch (ClassCastException ex) {
      }
      double dValue = 0.05D;
      Double precisionBound = null;
      Double precisionLower = null;
      if (newDValue != null) {
        rounded = NumberField.roundValue(newDValue.doubleValue(), this.formatType);
        setValue(new Double(rounded));
      }
    }
    // Committing before the write-back means the node receives the parsed value, or null for empty
    // text.
    commitEdit();

    // Moving the caret to the start shows the beginning of a long number while unfocused.
    setCaretPosition(0);
    if (this.binding != null)
    {
      this.binding.setValue(getValue());
    }
    invalidate();
    repaint();
  }
}
