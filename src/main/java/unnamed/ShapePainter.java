/*
 * A numeric Swing text field built from a DataSeries model and bound to a ValueNode row. It paints
 * either as plain text or as single digits spread over fixed slots. While focused it paints as a
 * normal formatted text field; unfocused, paintValue draws the value in one of four layouts chosen
 * by displayMode, and the static paint methods draw the same layouts for table cells without a
 * component. bind attaches the row and its listeners, edits flow back to the row through refresh
 * on focus loss, and unbind commits and detaches before the row reference is dropped. For linkable
 * fields a toggle button switches the row between linked and detached states, which decides
 * editability and colors.
 */
package unnamed;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.CopyrightText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * The component is its own focus, mouse and document listener, registered in setupComponent, and
 * it handles StateButton change events in stateChanged, so each callback below acts on this
 * field's own state.
 */
public final class ShapePainter
    extends JFormattedTextField
    implements ChangeSource, LayoutItem, ActivatableTarget, Refreshable2,
        FocusListener, MouseListener, ChangeListener, DocumentListener {
  /**
   * Loaded once and shared by every instance; paintComponent draws it no taller than its own icon
   * height.
   */
  private static final ImageIcon requiredIcon = Resources2.getIcon("required_field.icon");

  protected Theme2 theme;
  protected DataSeries model;
  protected Rectangle2D.Float bounds;
  /**
   * Selects the number format in createFormat; bind switches it to 4, the integer format, when the
   * row reports type 1.
   */
  protected int formatType = 0;
  protected int length = 0;
  protected int tabIndex = 0;
  protected String keyName = "";
  protected boolean linkable = false;
  protected boolean absolute = false;
  protected boolean showDecimal = true;
  /**
   * Chooses the layout in paintValue and paintCell: 0 is plain text, 1 to 3 are digit slots
   * described by slotOffsets and slotWidths.
   */
  protected int displayMode = 0;
  /**
   * Parallel arrays indexed by slot, in unscaled model units; the component painters multiply them
   * by scaleX, and their length is the slot count passed to splitDigits.
   */
  protected float[] slotOffsets = null;
  protected float[] slotWidths = null;
  protected int alignment = 11;
  protected boolean readOnly = false;
  protected boolean zeroFill = false;
  /**
   * Copied from the model in the constructor and only exposed through the getters here.
   */
  protected double minValue = Double.NaN, maxValue = Double.NaN;
  protected double scaleX = 1D;
  protected double scaleY = 1D;
  /**
   * Extra shrink factor, from 0.3 to 1, that updateFontScale computes so long text fits; applyFont
   * multiplies it into the font scale.
   */
  protected double fontScale = 1D;
  /**
   * Created only for linkable fields, and dropped for good by setTableCell or clearBinding.
   */
  private StateButton toggleButton = null;
  protected String description = "";
  /**
   * The bound value node; null until bind accepts a NumberField or LongItem, and null again after
   * unbind.
   */
  protected ValueNode row = null;
  protected int rowIndex = -1;
  /**
   * valueListener receives double clicks, stateListener is handed to the toggle button, and the
   * row and refresh listeners are created once in bind and reused on later binds.
   */
  protected ChangeListener valueListener = null;
  protected ChangeListener stateListener = null;
  protected ValueUpdateListener2 rowListener = null;
  protected RefreshListener refreshListener = null;
  protected MouseListener mouseHandler = null;
  protected boolean tableCell = false;
  protected boolean showRequiredIcon = true;
  private String placeholder = "";
  /**
   * When set, isVisibilityAllowed checks the model priority against it and can force the field
   * hidden.
   */
  private DataModule visibilityFilter;
  /**
   * Picks between the two border variants the theme returns for hover, focus and background
   * states.
   */
  private boolean activated = false;

  /**
   * Takes a snapshot of the model's layout and formatting properties into fields, so later changes
   * to the model are not picked up here; the shift methods update the bounds field and write it
   * back to the model. The theme must be assigned before setupComponent runs, because it supplies
   * the document, border and colors.
   */
  public ShapePainter(Theme2 theme, DataSeries model) {
    this.theme = theme;
    this.model = model;
    this.keyName = model.getKeyName().intern();

    bounds = model.getBounds();
    length = model.getPointCount();
    tabIndex = model.getIndex();

    formatType = model.getMode();

    linkable = model.allowsChildren();
    showDecimal = model.isCustom();

    alignment = model.getFontSize();

    absolute = model.isNegative();

    displayMode = model.getLayoutType();
    slotOffsets = model.getOffsets();
    slotWidths = model.getWidths();

    readOnly = model.isReadOnly();
    zeroFill = model.isManual();

    description = model.getTitle();

    minValue = model.getMinimum();
    maxValue = model.getMaximum();

    showRequiredIcon = this.theme.isShowRequiredIcon();

    setupComponent();
  }

  /**
   * Cleans up this component for garbage collection.
   */
  @Override
  public void clearBinding() {
    // Unlike unbind, this neither removes listeners from the row nor commits the current text; it
    // only drops references.
    theme = null;
    model = null;
    if (toggleButton != null) {
      toggleButton.clearChangeListener();
      toggleButton = null;
    }
    row = null;
    valueListener = null;
    stateListener = null;
    rowListener = null;
    refreshListener = null;
    mouseHandler = null;
  }

  private void setupComponent() {
    // A theme document is installed only when the model gives a positive point count; otherwise
    // the default document stays.
    if (getMaxLength() > 0) {
      setDocument(theme.createDocument(this));
    }
    installFormatter(formatType);
    // Losing focus commits text that parses and reverts text that does not.
    setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    setOpaque(false);
    setBorder(theme.getBackgroundBorder());
    addMouseListener(this);
    addFocusListener(this);
    // Added after setDocument so the listener sits on the document actually in use.
    getDocument().addDocumentListener(this);
    setSelectionColor(theme.getHighlightColor());
    setSelectedTextColor(theme.getHighlightTextColor());
    setHorizontalAlignment(alignment);
    // Only linkable fields get the toggle button and key handler.
    if (linkable) {
      toggleButton = theme.createListenerAdapter(this);
      addKeyListener(new DigitClearKeyListener(this));
    }
    // refreshColors needs the theme and the flags set above; with no row yet, the colors depend
    // only on readOnly, isHighlighted and showRequiredIcon.
    setEditable(!readOnly);
    refreshColors();
    if (description.length() > 0) {
      getAccessibleContext().setAccessibleDescription(description);
      setToolTipText(CopyrightText.toDisplayText(description));
    }
  }

  /**
   * Called to commit editing value.
   */
  @Override
  public void commitEdit() {
    // Empty text is turned into a null value first, so clearing the field yields null rather than
    // the last parsed number. A ParseException from the superclass is caught, which leaves the
    // previous value in place when the text does not parse.
    if (getText().length() == 0) {
      setValue(null);
    }
    try {
      super.commitEdit();
    }
    catch (ParseException ex) {
    }
  }

  private void installFormatter(int type) {
    // The display formatter pads to length digits with zeros only when zeroFill is set and the
    // type is 4.
    NumberFormatter f = createNumberFormatter(formatType, zeroFill, length);
    NumberFormatter displayFormatter = createFormatter(formatType);
    // DefaultFormatterFactory takes (default, display, edit), so the RangeNumberFormatter is used while
    // editing and f is used for display. Only f applies zero fill and grouping.
    setFormatterFactory(new DefaultFormatterFactory(f, f, displayFormatter));
  }

  /**
   * Builds a run of count zero characters, used as a DecimalFormat pattern that pads to that many
   * digits; count 4 gives a pattern that formats 7 as 0007.
   */
  private static String zeroString(int count) {
    char[] cs = new char[count];
    for (int k = 0; k < cs.length; k++) {
      cs[k] = '0';
    }
    return new String(cs);
  }

  /**
   * Type 4 yields an integer format without grouping, zero-padded to digits places when pattern is
   * true. Every other type starts from the default locale format and only fixes fraction digits: 0
   * allows up to eight, 1 none, 2 and 3 exactly two, 5 and 8 one, 6 three, 7 four. Unlisted types
   * keep the locale defaults, and grouping stays as the locale sets it.
   */
  private static NumberFormat createFormat(int type, boolean pattern, int digits) {
    if (type == 4) {
      NumberFormat f = NumberFormat.getIntegerInstance();
      if (pattern) {
        ( (DecimalFormat)f).applyPattern(zeroString(digits));
      }
      f.setGroupingUsed(false);
      return f;
    }

    NumberFormat f = DecimalFormat.getInstance();
    switch (type) {
      case 0:
        f.setMinimumFractionDigits(0);
        f.setMaximumFractionDigits(8);
        break;
      case 1:
        f.setMaximumFractionDigits(0);
        break;
      case 2:
        f.setMaximumFractionDigits(2);
        f.setMinimumFractionDigits(2);
        break;
      case 3:
        f.setMaximumFractionDigits(2);
        f.setMinimumFractionDigits(2);
        break;
      case 5:
      case 8:
        f.setMaximumFractionDigits(1);
        f.setMinimumFractionDigits(1);
        break;
      case 6:
        f.setMaximumFractionDigits(3);
        f.setMinimumFractionDigits(3);
        break;
      case 7:
        f.setMaximumFractionDigits(4);
        f.setMinimumFractionDigits(4);
        break;
    }

    return f;
  }

  private NumberFormatter createNumberFormatter(int type, boolean zeroFill, int digits) {
    return new NumberFormatter(createFormat(type, zeroFill, digits));
  }

  /**
   * Builds the edit-time formatter with grouping off, so typed text needs no separators. Integer
   * fields use the three-argument RangeNumberFormatter; other types add a flag that is true when
   * the field is absolute or uses displayMode 2.
   */
  private NumberFormatter createFormatter(int type) {
    NumberFormat format = createFormat(type, false, -1);
    format.setGroupingUsed(false);
    if (type == 4) {
      return new RangeNumberFormatter(this, format, theme);
    }
    else {
      return new RangeNumberFormatter(this, format, theme, absolute || displayMode == 2);
    }
  }

  /**
   * Paints this component.
   * @param graphics Graphics
   */
  @Override
  public void paintComponent(Graphics graphics) {
    // Works on a copy of the graphics so the rendering hints set here do not reach the caller; the
    // copy is disposed at the end.
    Graphics2D g2 = (Graphics2D) graphics.create();
    // While focused, the normal text field painting runs so the caret and selection show; the
    // inner area is filled first because the component is not opaque.
    if (hasFocus()) {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                          RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      Insets insets = getInsets();
      Rectangle r = new Rectangle(insets.left, insets.top,
                                  getWidth() - insets.left - insets.right,
                                  getHeight() - insets.top - insets.bottom);
      g2.setColor(getBackground());
      g2.fillRect(r.x, r.y, r.width, r.height);
      super.paintComponent(g2);
    }
    else {
      // Unfocused, paintValue draws the value in the configured layout. The required icon is laid
      // over it only when the field is not read-only, the value is editable, isHighlighted holds
      // and the theme enables the icon.
      paintValue(graphics);
      if (!isReadOnly()) {
        if (isValueEditable() && isHighlighted()) {
          if (showRequiredIcon) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            // Scaled down with scaleY but never enlarged: a 16 pixel icon is drawn 8 pixels square
            // at scaleY 0.5 and stays 16 at scaleY 2, placed at the left inset and centered
            // vertically.
            int min = Math.min(requiredIcon.getIconHeight(), (int) (requiredIcon.getIconHeight() * scaleY));
            Insets insets = getInsets();
            g2.drawImage(requiredIcon.getImage(), insets.left,
                         (getHeight() - min) / 2,
                         min, min, this);
          }
        }
      }
    }
    g2.dispose();
  }

    /**
     * True when the model is locked or the bound row is read-only; with no row only the model lock
     * counts. It drives the required icon and the warning background.
     */
    public boolean isHighlighted() {
        boolean rowReadOnly = false;
        if (row != null) {
            rowReadOnly = row.isReadOnly();
        }
        return model.isLocked() || rowReadOnly;
    }

  /**
   * Paints the value of this component.
   * @param graphics Graphics
   */
  public void paintValue(Graphics graphics) {
    // The drawing rectangle is the area inside the border insets. displayMode values outside 0 to
    // 3 paint nothing.
    Insets insets = getInsets();
    Rectangle r = new Rectangle(insets.left, insets.top,
                                getWidth() - insets.left - insets.right,
                                getHeight() - insets.top - insets.bottom);
    switch (displayMode) {
      case 0:
        paintPlain(graphics, r);
        break;
      case 1:
        paintSlots(graphics, r);
        break;
      case 2:
        paintSlotsWithFallback(graphics, r);
        break;
      case 3:
        paintSlotsOrText(graphics, r);
        break;
    }
  }

  /**
   * Paint array cell value.
   * @param graphics Graphics
   * @param model the field model
   * @param row the field binding
   */
  public static void paintCell(Graphics graphics, DataSeries model, ValueNode row) {
    // Draws a table cell straight from the model and row, with no component involved. A resolved
    // row is skipped entirely.
    if (row.isResolved()) {
      return;
    }
    // With no component theme available, the theme comes from the model owner's layer for the
    // model kind.
    Theme2 theme = model.getOwner().getLayerAt(model.getKind());
    Rectangle2D.Float bounds = model.getBounds();
    int formatType = model.getMode();
    int length = model.getPointCount();
    boolean zeroFill = model.isManual();
    int alignment = model.getFontSize();
    int displayMode = model.getLayoutType();
    float[] slotOffsets = model.getOffsets();
    float[] slotWidths = model.getWidths();

    // The row value must be a Number; types 2 and 8 are first rounded through
    // NumberField.roundValue with the format type.
    Number value = (Number) row.computeValue();
    if (formatType == 2 || formatType == 8) {
      value = new Double(NumberField.roundValue(value.doubleValue(), formatType));
    }

    boolean plain = false;
    // Negative models show the magnitude only; the sign is handled separately.
    if (model.isNegative()) {
      if (value instanceof Double) {
        value = new Double(Math.abs( ( (Double) value).doubleValue()));
      }
      else if (value instanceof Long) {
        value = new Long(Math.abs( ( (Long) value).longValue()));
      }
      else if (value instanceof Float) {
        value = new Float(Math.abs( ( (Float) value).floatValue()));
      }
      else if (value instanceof Integer) {
        value = new Integer(Math.abs( ( (Integer) value).intValue()));
      }
    }

    // Slot modes 2 and 3 are tried once to see whether the digits fit. When splitDigits throws,
    // mode 2 falls back to plain text, while mode 3 keeps its layout with plain set, so
    // paintSignedSlots draws the sign in slot 0 and the rest as text.
    if (displayMode == 2 || displayMode == 3) {
      try {
        splitDigits(displayMode, slotOffsets.length, value, formatType, alignment, zeroFill);
      }
      catch (Error ex) {
        plain = true;
        if (displayMode != 3) {
          displayMode = 0;
        }
      }
    }

    switch (displayMode) {
      case 0:
        TextPainter2.drawAlignedStyle(graphics, bounds, createFormat(formatType, zeroFill, length).format(value),
                               theme, alignment);
        break;
      case 1:
        paintFixedSlots(graphics, theme, bounds, value, slotOffsets, slotWidths, formatType, alignment);
        break;
      case 2:
        paintZeroPaddedSlots(graphics, theme, bounds, value, slotOffsets, slotWidths, formatType, alignment, zeroFill);
        break;
      case 3:
        paintSignedSlots(graphics, theme, bounds, value, slotOffsets, slotWidths, formatType, alignment, plain, zeroFill);
        break;
    }
  }

  /**
   * Splits the digits of the specified value into slots.
   * @param mode int
   * @param count int
   * @param value Object
   * @return String[]
   */
  private static String[] splitDigits(int mode, int count, Object value,
                               int formatType, int alignment, boolean zeroFill) {
    // Returns one string per slot, null where a slot stays empty; a null value gives all nulls.
    // Mode 1 instead returns the integer part and the two-digit fraction: 12.5 formats as 12.50
    // and splits into 12 and 50, so that array has as many entries as parts rather than count.
    String[] result = new String[count];
    if (value != null) {
      // Types 4 and 1 carry no fraction digits. Every other type keeps its fraction, and the
      // left-aligned branches rely on that to place the last two digits on the right.
      boolean withDecimal = formatType != 4 && formatType != 1;
      switch (mode) {
        case 1:
          result = new DecimalFormat("###0.00").format(value).split("[^\\d-]");
          break;
        case 2:
          DecimalFormat df;
          if (withDecimal) {
            if (formatType == 5 || formatType == 8) {
              df = new DecimalFormat("###0.0");
            }
            else if (formatType == 6) {
              df = new DecimalFormat("###0.000");
            }
            else if (formatType == 7) {
              df = new DecimalFormat("###0.0000");
            }
            else {
              df = new DecimalFormat("###0.00");
            }
          }
          else if (zeroFill) {
            df = new DecimalFormat(zeroString(count));
          }
          else {
            df = new DecimalFormat("###0");
          }
          // Signs, grouping commas and the decimal point are removed, so each remaining character
          // is one digit. More digits than count slots throws Error, which the callers catch to
          // fall back.
          String formatted = df.format(value).replaceAll("-", "").replaceAll(",", "").replaceAll("\\.", "");
          int length = formatted.length();
          if (length > count) {
            throw new Error("Too many digits");
          }
          // Example with type 2, count 5 and value 12.5: the digits are 1250. Alignment 4 or 11
          // fills from the right, giving null, 1, 2, 5, 0. Any other alignment puts the last two
          // digits in the last two slots and the rest from the left, giving 1, 2, null, 5, 0.
          if (alignment == 4 || alignment == 11) {
            // Fills in digits from right
            for (int k = count - 1; k >= 0 && length > 0; k--, length--) {
              result[k] = formatted.substring(length - 1, length);
            }
          }
          else {
            if (withDecimal) {
              result[count - 1] = formatted.substring(length - 1);
              result[count - 2] = formatted.substring(length - 2, length - 1);
              length -= 2;
            }
            for (int k = 0; k < count && k < length; k++) {
              result[k] = formatted.substring(k, k + 1);
            }
          }
          break;
        // Works like mode 2, but slot 0 is reserved for the sign, so at most count - 1 digits fit
        // and zero fill pads to count - 1 places. Example with type 2, count 5 and value -3.25:
        // the digits 325 fill slots 2 to 4 from the right and slot 0 gets a minus, giving -, null,
        // 3, 2, 5.
        case 3:
          if (withDecimal) {
            if (formatType == 5 || formatType == 8) {
              df = new DecimalFormat("###0.0");
            }
            else if (formatType == 6) {
              df = new DecimalFormat("###0.000");
            }
            else if (formatType == 7) {
              df = new DecimalFormat("###0.0000");
            }
            else {
              df = new DecimalFormat("###0.00");
            }
          }
          else if (zeroFill) {
            df = new DecimalFormat(zeroString(count - 1));
          }
          else {
            df = new DecimalFormat("###0");
          }
          formatted = df.format(value).replaceAll("-", "").replaceAll(",", "").replaceAll("\\.", "");
          length = formatted.length();
          if (length > count - 1) {
            throw new Error("Too many digits");
          }
          if (alignment == 4 || alignment == 11) {
            // Fills in digits from right
            for (int k = count - 1; k > 0 && length > 0; k--, length--) {
              result[k] = formatted.substring(length - 1, length);
            }
          }
          else {
            if (withDecimal) {
              result[count - 1] = formatted.substring(length - 1);
              result[count - 2] = formatted.substring(length - 2, length - 1);
              length -= 2;
            }
            // Left-aligned digits start at slot 1 because slot 0 holds the sign.
            for (int k = 1; k < count && k <= length; k++) {
              result[k] = formatted.substring(k - 1, k);
            }
          }
          // The sign comes from the numeric value, because the minus was stripped from the
          // formatted digits.
          if ( ( (Number) value).doubleValue() < 0) {
            result[0] = "-";
          }
          break;
      }
    }
    return result;
  }

  /**
   * Paints this component in plain format.
   * @param graphics Graphics
   * @param r Rectangle
   */
  private void paintPlain(Graphics graphics, Rectangle r) {
    // Fills the whole inner rectangle, then draws the field's current text one pixel inside it,
    // scaled and aligned like the text field itself.
    Graphics2D g2 = (Graphics2D) graphics.create();
    g2.setColor(getBackground());
    g2.fillRect(r.x, r.y, r.width, r.height);
    r.grow(-1,-1);
    Rectangle2D.Double b = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(),
                                     r.getHeight());
    g2.setColor(getForeground());
    TextPainter2.drawText(g2, b, scaleX, scaleY, getText(), theme,
                           getHorizontalAlignment());
    g2.dispose();
  }

  /**
   * Paints this component in slots.
   * @param graphics Graphics
   * @param r Rectangle
   */
  private void paintSlots(Graphics graphics, Rectangle r) {
    Graphics2D g2 = (Graphics2D) graphics.create();
    // Zero fill is never applied in this layout. Each slot sits at its scaled offset with the full
    // height; the first slot is drawn with alignment 11 and the rest with 10.
    String slots[] = splitDigits(displayMode, slotOffsets.length, getValue(), formatType, alignment, false);
    for (int i = 0; i < slotOffsets.length; i++) {
      Rectangle cell = new Rectangle(r.x + (int) (slotOffsets[i] * scaleX), r.y,
                                     (int) (slotWidths[i] * scaleX), r.height);
      g2.setColor(getBackground());
      g2.fillRect(cell.x, cell.y, cell.width, cell.height);
      if (slots[i] != null) {
        cell.grow(-1,-1);
        Rectangle2D.Double b = new Rectangle2D.Double(cell.getX(), cell.getY(),
            cell.getWidth(),
            cell.getHeight());
        g2.setColor(getForeground());
        TextPainter2.drawText(g2, b, scaleX, scaleY,
                               slots[i], theme,
                               i == 0 ? 11 : 10);
      }
    }
    g2.dispose();
  }

  /**
   * Paints the array cell in slots.
   * @param graphics Graphics
   * @param theme the theme
   * @param bounds Rectangle
   * @param value Object
   * @param slotOffsets float[]
   * @param slotWidths float[]
   * @param formatType int
   * @param alignment int
   */
  public static void paintFixedSlots(Graphics graphics, Theme2 theme, Rectangle2D bounds, Number value,
                                float[] slotOffsets, float[] slotWidths, int formatType, int alignment) {
    Graphics2D g2 = (Graphics2D) graphics.create();
    // Uses the unscaled bounds and offsets as given and fills no background.
    String slots[] = splitDigits(1, slotOffsets.length, value, formatType, alignment, false);
    for (int i = 0; i < slotOffsets.length; i++) {
      if (slots[i] != null) {
        TextPainter2.drawAlignedStyle(g2, new Rectangle2D.Double(bounds.getX() + slotOffsets[i],
            bounds.getY(),
            slotWidths[i],
            bounds.getHeight()), slots[i], theme,
                               i == 0 ? 11 : 10);
      }
    }
    g2.dispose();
  }

  /**
   * Paints this component in slots, with fallback to plain format when out of
   * range.
   * @param graphics Graphics
   * @param r Rectangle
   */
  private void paintSlotsWithFallback(Graphics graphics, Rectangle r) {
    // If the value needs more digits than there are slots, the whole field is painted as plain
    // text instead. Otherwise each slot gets its background, and its digit is drawn with alignment
    // 0.
    String slots[];
    try {
      slots = splitDigits(displayMode, slotOffsets.length, getValue(), formatType, alignment, zeroFill);
    }
    catch (Error ex) {
      paintPlain(graphics, r);
      return;
    }
    Graphics2D g2 = (Graphics2D) graphics.create();
    for (int i = 0; i < slotOffsets.length; i++) {
      Rectangle cell = new Rectangle(r.x + (int) (slotOffsets[i] * scaleX), r.y,
                                     (int) (slotWidths[i] * scaleX), r.height);
      g2.setColor(getBackground());
      g2.fillRect(cell.x, cell.y, cell.width, cell.height);
      if (slots[i] != null) {
        cell.grow(-1,-1);
        Rectangle2D.Double b = new Rectangle2D.Double(cell.getX(), cell.getY(),
            cell.getWidth(),
            cell.getHeight());
        g2.setColor(getForeground());
        TextPainter2.drawText(g2, b, scaleX, scaleY,
                               slots[i], theme,
                               0);
      }
    }
    g2.dispose();
  }

  /**
   * Paints the array cell into zero-padded slots.
   * @param graphics Graphics
   * @param theme the theme
   * @param bounds Rectangle
   * @param value Object
   * @param slotOffsets float[]
   * @param slotWidths float[]
   * @param formatType int
   * @param alignment int
   * @param zeroFill boolean
   */
  public static void paintZeroPaddedSlots(Graphics graphics, Theme2 theme, Rectangle2D bounds, Number value,
                                float[] slotOffsets, float[] slotWidths, int formatType, int alignment,
                                boolean zeroFill) {
    Graphics2D g2 = (Graphics2D) graphics.create();
    // Calls splitDigits directly, so the caller must check first that the digits fit, as paintCell
    // does by trying the split and switching to plain text on Error.
    String slots[] = splitDigits(2, slotOffsets.length, value, formatType, alignment, zeroFill);
    for (int i = 0; i < slotOffsets.length; i++) {
      if (slots[i] != null) {
        TextPainter2.drawAlignedStyle(g2, new Rectangle2D.Double(bounds.getX() + slotOffsets[i],
            bounds.getY(),
            slotWidths[i],
            bounds.getHeight()), slots[i], theme,
                               0);
      }
    }
    g2.dispose();
  }

  /**
   * Paints this component in slots, with separate sign slot.
   * @param graphics Graphics
   * @param r Rectangle
   */
  private void paintSlotsOrText(Graphics graphics, Rectangle r) {
    String slots[];
    try {
      slots = splitDigits(displayMode, slotOffsets.length, getValue(), formatType, alignment, zeroFill);
    }
    catch (Error ex) {
      // Fallback when the digits overflow: a minus found in the text still goes in slot 0, and the
      // text area then starts at the scaled offset of slot 1. Offsets 0 and 12 at scaleX 1.5 shift
      // the text 18 pixels right.
      Graphics2D g2 = (Graphics2D) graphics.create();
      String text = getText();
      if (text.indexOf('-') != -1) {
        Rectangle cell = new Rectangle(r.x + (int) (slotOffsets[0] * scaleX), r.y,
                                       (int) (slotWidths[0] * scaleX), r.height);
        g2.setColor(getBackground());
        g2.fillRect(cell.x, cell.y, cell.width, cell.height);
        cell.grow(-1,-1);
        Rectangle2D.Double b = new Rectangle2D.Double(cell.getX(), cell.getY(),
            cell.getWidth(),
            cell.getHeight());
        g2.setColor(getForeground());
        TextPainter2.drawText(g2, b, scaleX, scaleY, "-", theme,
                               0);
        int shift = (int) (slotOffsets[1] * scaleX);
        r.setBounds(r.x + shift, r.y,
                    r.width - shift, r.height);
        text = text.replaceAll("-", "");
      }
      r.grow(-1,-1);
      TextPainter2.drawText(g2,
                             new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(),
                                                   r.getHeight()), scaleX, scaleY,
                             text, theme,
                             getHorizontalAlignment());
      g2.dispose();
      return;
    }
    Graphics2D g2 = (Graphics2D) graphics.create();
    for (int i = 0; i < slotOffsets.length; i++) {
      Rectangle cell = new Rectangle(r.x + (int) (slotOffsets[i] * scaleX), r.y,
                                     (int) (slotWidths[i] * scaleX), r.height);
      g2.setColor(getBackground());
      g2.fillRect(cell.x, cell.y, cell.width, cell.height);
      if (slots[i] != null) {
        cell.grow(-1,-1);
        Rectangle2D.Double b = new Rectangle2D.Double(cell.getX(), cell.getY(),
            cell.getWidth(),
            cell.getHeight());
        g2.setColor(getForeground());
        TextPainter2.drawText(g2, b, scaleX, scaleY,
                               slots[i], theme,
                               0);
      }
    }
    g2.dispose();
  }

  /**
   * Paints the array cell into signed slots.
   * @param graphics Graphics
   * @param theme the theme
   * @param bounds Rectangle
   * @param value Object
   * @param slotOffsets float[]
   * @param slotWidths float[]
   * @param formatType int
   * @param alignment int
   * @param plain boolean
   * @param zeroFill boolean
   */
  public static void paintSignedSlots(Graphics graphics, Theme2 theme, Rectangle2D bounds, Number value,
                                float[] slotOffsets, float[] slotWidths, int formatType, int alignment,
                                boolean plain, boolean zeroFill) {
    Graphics2D g2 = (Graphics2D) graphics.create();
    if (plain) {
      // Plain mode uses the shared locale format, so grouping separators may appear. A minus goes
      // in slot 0 and bounds is narrowed in place by the offset of slot 1 before the rest is drawn
      // with the field alignment.
      String text = createFormat(formatType, false, -1).format(value);
      if (text.indexOf('-') != -1) {
        TextPainter2.drawAlignedStyle(g2, new Rectangle2D.Double(bounds.getX() + slotOffsets[0],
            bounds.getY(),
            slotWidths[0],
            bounds.getHeight()), "-", theme,
                               0);
        bounds.setRect(bounds.getX() + slotOffsets[1],
                       bounds.getY(),
                       bounds.getWidth() - slotOffsets[1],
                       bounds.getHeight());
        text = text.replaceAll("-", "");
      }
      TextPainter2.drawAlignedStyle(g2, bounds, text, theme, alignment);
      g2.dispose();
      return;
    }
    // Without plain, this relies on the caller having checked that the digits fit.
    String slots[] = splitDigits(3, slotOffsets.length, value, formatType, alignment, zeroFill);
    for (int i = 0; i < slotOffsets.length; i++) {
      if (slots[i] != null) {
        TextPainter2.drawAlignedStyle(g2, new Rectangle2D.Double(bounds.getX() + slotOffsets[i],
            bounds.getY(),
            slotWidths[i],
            bounds.getHeight()), slots[i], theme,
                               0);
      }
    }
    g2.dispose();
  }

  /**
   * Finds the enclosing layered pane of this component.
   * @return JComponent
   */
  private JComponent findLayeredPane() {
    // Walks up the parent chain and returns the nearest JLayeredPane, or null when there is none
    // or the field has no parent.
    JComponent parent = (JComponent) getParent();
    while (parent != null) {
      if (parent instanceof JLayeredPane) {
        return parent;
      }
      parent = (JComponent) parent.getParent();
    }
    return null;
  }

  /**
   * Updates font scale to avoid overlapping.
   *
   * @return boolean, true in case of change, false otherwise
   */
  private boolean updateFontScale() {
    // Only themes with an embedded font shrink text. The text is measured in the font scaled by
    // scaleX and scaleY and compared with 90 percent of the inner width; an inner width of 100
    // with text 120 wide gives 90 / 120 = 0.75. Text that fits, or empty text, gives 1.
    if (theme == null) {
      return false;
    }
    if (!theme.isEmbeddedFont()) {
      return false;
    }
    double factor = 1D;
    String text = getText();
    if (text.length() > 0) {
      Font scaledFont = theme.getFont().deriveFont(AffineTransform.
          getScaleInstance(scaleX, scaleY));
      FontRenderContext frc = new FontRenderContext(scaledFont.getTransform(), true, true);
      TextLayout tl = new TextLayout(text, scaledFont, frc);
      double width = tl.getBounds().getWidth();
      double available = (getBounds().getWidth() - getInsets().left - getInsets().right) * 0.9D;
      if (width >= available) {
        factor = available / width;
      }
      else {
        factor = 1D;
      }
    }
    // Factors below 0.3 are ignored and the previous scale is kept; true is returned only when
    // fontScale actually changes, so the caller reapplies the font.
    if (factor != fontScale && factor >= 0.3D) {
      fontScale = factor;
      return true;
    }
    return false;
  }

  /**
   * Applies the current font.
   */
  private void applyFont() {
    try {
      // On macOS the theme supplies a uniformly scaled font from scaleY times fontScale. Elsewhere
      // the font is stretched by an affine transform, with fontScale shrinking only the horizontal
      // axis. A failure is printed and the old font stays.
      if (Utilities.IS_OS_MAC) {
        setFont(theme.getScaledFont(scaleY * fontScale));
      }
      else {
        setFont(theme.getFont().deriveFont(AffineTransform.getScaleInstance(scaleX * fontScale, scaleY)));
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  public boolean isAbsolute() {
    return absolute;
  }

  public int getFormatType() {
    return formatType;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * Sets the read-only state of this component.
   * @param readOnly boolean
   */
  @Override
  public void setReadOnly(boolean readOnly) {
    // Turning read-only on hides the toggle button; turning it off does not show the button again,
    // which is left to setVisible.
    this.readOnly = readOnly;
    setEditable(!this.readOnly);
    refreshColors();
    if (this.readOnly) {
      if (toggleButton != null) {
        toggleButton.setVisible(false);
      }
    }

  }

  void refreshColors() {
    setBackground(backgroundColor());
    setForeground(foregroundColor());
  }

  /**
   * Checks the states in priority order: read-only, unlinked, linked, negative value, then the
   * warning color for highlighted fields whose required icon is off, and finally the normal
   * background.
   */
  private Color backgroundColor() {
    if (readOnly) {
      return theme.getReadOnlyColor();
    }
    else if (isUnlinked()) {
      return theme.getUnlinkedColor();
    }
    else if (isLinked()) {
      return theme.getLinkedColor();
    }
    else if (isNegativeValue()) {
      return theme.getNegativeColor();
    }
    else {
      if (isHighlighted() && !showRequiredIcon) {
        return warningColor();
      }
      else {
        return theme.getTextBackground();
      }
    }
  }

  /**
   * The foreground uses nearly the same order as the background, except that a negative value wins
   * over the linked state here.
   */
  private Color foregroundColor() {
    if (readOnly) {
      return theme.getReadOnlyTextColor();
    }
    else if (isUnlinked()) {
      return theme.getUnlinkedTextColor();
    }
    else if (isNegativeValue()) {
      return theme.getNegativeTextColor();
    }
    else if (isLinked()) {
      return theme.getLinkedTextColor();
    }
    else {
      return theme.getTextForeground();
    }
  }

  /**
   * Among highlighted fields, a selected row takes precedence over editability when the warning
   * shade is chosen.
   */
  private Color warningColor() {
    if (isRowSelected()) {
      return theme.getCaretColor();
    }
    else if (isValueEditable()) {
      return theme.getMenuTextColor();
    }
    else {
      return theme.getIconColor();
    }
  }

  private boolean isRowSelected() {
    if (row != null) {
      return row.isEffectivelySelected();
    }
    else {
      return false;
    }
  }

  /**
   * Only linkable fields with a bound row that has a parent can be unlinked or linked. In that
   * case exactly one of these two states holds.
   */
  private boolean isUnlinked() {
    if (linkable && row != null) {
      if (row.hasParent()) {
        return !row.isLinked();
      }
    }
    return false;
  }

  private boolean isLinked() {
    if (linkable && row != null) {
      if (row.hasParent()) {
        return row.isLinked();
      }
    }
    return false;
  }

  /**
   * Absolute fields never count as negative, since they display the magnitude. The row value is
   * read only when a row is bound and not resolved, and it must then be a Number.
   */
  private boolean isNegativeValue() {
    if (absolute) {
      return false;
    }
    if (row != null && !row.isResolved()) {
      return ( (Number) row.computeValue()).doubleValue() < 0;
    }
    return false;
  }

  public double getMinValue() {
    return minValue;
  }

  public double getMaxValue() {
    return maxValue;
  }

  /**
   * Getter for property region.
   * @return Rectangle2D
   */
  @Override
  public Rectangle2D getRectangle() {
    return bounds;
  }

  /**
   * Sets scale of this component.
   * @param sx double
   * @param sy double
   */
  @Override
  public void setScale(double sx, double sy) {
    // Scales the model rectangle, applies the font, then grows the rectangle by the border insets
    // so the scaled rectangle becomes the text area inside the border. Example: bounds 10, 20, 50
    // by 10 at scale 2 with 2 pixel insets gives component bounds 18, 38, 104 by 24.
    int bx, by, bw, bh;

    bx = (int) (bounds.getX() * sx);
    by = (int) (bounds.getY() * sy);
    bw = (int) (bounds.getWidth() * sx);
    bh = (int) (bounds.getHeight() * sy);

    scaleX = sx;
    scaleY = sy;
    applyFont();
    Insets insets = getInsets();
    super.setBounds(new Rectangle(bx - insets.left,
                                  by - insets.top,
                                  bw + insets.left + insets.right,
                                  bh + insets.top + insets.bottom));

    if (linkable && toggleButton != null) {
      // The toggle position is recomputed from the same unscaled bounds on every rescale.
      toggleButton.setBoundsFrom(bounds, scaleX, scaleY);
      // This requires a parent. The toggle joins the layered pane's modal layer the first time it
      // does not share this field's parent and a layered pane is there.
      if (!getParent().equals(toggleButton.getParent()) && findLayeredPane() != null) {
        findLayeredPane().add(toggleButton, JLayeredPane.MODAL_LAYER);
        toggleButton.setExtraListener(stateListener);
      }
    }
  }

  /**
   * Getter for property length.
   * @return int
   */
  @Override
  public int getMaxLength() {
    // Returns the model point count, which also decides whether setupComponent installs the theme
    // document.
    return length;
  }

  /**
   * Getter for property tabIndex.
   * @return int
   */
  @Override
  public int getIndex() {
    return tabIndex;
  }

  /**
   * Getter for property keyName.
   * @return String
   */
  @Override
  public String getInternedName() {
    return keyName.intern();
  }

  /**
   * Shifts this component vertically.
   * @param shift float
   */
  @Override
  public void shiftVertical(float shift) {
    // Moves the stored bounds and writes them back to the model; the component moves on screen
    // only when setScale runs next.
    bounds.y += shift;
    model.setBounds(bounds);
  }

  /**
   * Shifts this component horizontally.
   * @param shift float
   */
  @Override
  public void shiftHorizontal(float shift) {
    bounds.x += shift;
    model.setBounds(bounds);
  }

  /**
   * Clones this component.
   * @return Object
   */
  @Override
  public Object clone() {
    // Produces a fresh, unbound field on a cloned model that shares this theme; no row, listeners
    // or scale carry over.
    return new ShapePainter(theme, (DataSeries) model.clone());
  }

  /**
   * Setter for property tabIndex.
   * @param tabIndex int
   */
  @Override
  public void setIndex(int tabIndex) {
    this.tabIndex = tabIndex;
  }

  /**
   * Gets the current value displayed in this component.
   * @return current value
   */
  @Override
  public Object getFieldValue() {
    // Commits pending text first so the value matches what is shown. Absolute fields return the
    // negated magnitude, so a shown 5 comes back as -5 whatever sign was stored.
    commitEdit();
    Object value = super.getValue();
    if (value != null && absolute) {
      if (value instanceof Double) {
        value = new Double( -Math.abs( ( (Double) value).doubleValue()));
      }
      else if (value instanceof Long) {
        value = new Long( -Math.abs( ( (Long) value).longValue()));
      }
      else if (value instanceof Float) {
        value = new Float( -Math.abs( ( (Float) value).floatValue()));
      }
      else if (value instanceof Integer) {
        value = new Integer( -Math.abs( ( (Integer) value).intValue()));
      }
    }
    return value;
  }

  /**
   * Sets the current value to display in this component.
   * @param value the value to display
   */
  @Override
  public void setFieldValue(Object value) {
    // Absolute fields store the magnitude, which getFieldValue negates again.
    if (value != null && absolute) {
      if (value instanceof Double) {
        value = new Double(Math.abs( ( (Double) value).doubleValue()));
      }
      else if (value instanceof Long) {
        value = new Long(Math.abs( ( (Long) value).longValue()));
      }
      else if (value instanceof Float) {
        value = new Float(Math.abs( ( (Float) value).floatValue()));
      }
      else if (value instanceof Integer) {
        value = new Integer(Math.abs( ( (Integer) value).intValue()));
      }
    }
    try {
      // A value the formatter rejects is logged rather than thrown. commitEdit then parses the
      // text again, and a null value also clears the text.
      setValue(value);
    }
    catch (Exception ex) {
      System.err.println("Error: " + ex.getMessage() + "; value: " + value);
    }
    commitEdit();
    if (value == null) {
      setText("");
    }
    refreshColors();
  }

  /**
   * Applies the hover background when selected.
   * @param selected as boolean
   */
  @Override
  public void setSelectable(boolean selected) {
    // Deselecting recomputes the state color instead of restoring an earlier background.
    setBackground(selected ? theme.getSelectedRowColor(): backgroundColor());
  }

  /**
   * Getter for property model.
   * @return SceneNode
 */
  @Override
  public SceneNode getFormNode() {
    return model;
  }

  /**
   * Unbinds this component.
   */
  @Override
  public void unbind() {
    // refresh runs while row is still set, so pending text reaches the row before its listeners
    // are removed and the reference is dropped. The field's own listeners are cleared even when no
    // row was bound.
    if (row != null) {
      row.setFrozen(false);
      row.removeValueUpdatedListener(rowListener);
      row.removeConnectionListener(refreshListener);
      refresh();
      row = null;
      rowListener = null;
      refreshListener = null;
    }
    valueListener = null;
    stateListener = null;
    mouseHandler = null;
  }

  /**
   * Binds this component to the specified field binding.
   * @param row ChartValue or ArrayBinding
   */
  @Override
  public void bind(ValueNode row) {
    // A disabled model leaves the field inert and unbound.
    if (!model.isEnabled()) {
      setEditable(false);
      setFocusable(false);
      setToolTipText(model.getDescription());
      return;
    }
    // Only NumberField and LongItem rows are bound; any other row is ignored with no change. A row
    // of type 1 switches the field to the integer format and reinstalls the formatters; otherwise
    // the row, cast to NumberField, receives the format type through setScale.
    if ( (row instanceof NumberField) || (row instanceof LongItem)) {
      if (row.getType() == 1) {
        formatType = 4;
        installFormatter(formatType);
      }
      else {
        ( (NumberField) row).setScale(formatType);
      }
      this.row = row;
      PropHelper.setAttachmentProps(this.row, this);
      // Absolute fields also mark the row as negative.
      if (isAbsolute()) {
        if (this.row instanceof LongItem) {
          ( (LongItem) this.row).setNegative(true);
        }
        else if (this.row instanceof NumberField) {
          ( (NumberField) this.row).setNegative(true);
        }
      }
      // The value is loaded before read-only and visibility are set, and linkable fields then take
      // editability and toggle state from the row's link state.
      setFieldValue(this.row.computeValue());
      if (linkable) {
        refreshFromRow();
      }
      setReadOnly(model.isFormReadOnly() || this.row.isRequired());
      setVisible(this.row.isEnabled());
      // Listeners are created once and reused, so a bind after unbind adds the same instances
      // back.
      if (rowListener == null) {
        rowListener = new ValueUpdateListener2(this);
      }
      this.row.addValueUpdatedListener(rowListener);
      if (refreshListener == null) {
        refreshListener = new RefreshListener(this);
      }
      this.row.addConnectionListener(refreshListener);
      if (this.row.getIndex() != -1) {
        String empty = "";
        // The row index is zero-based, so index 0 gives the prefix Row 1 ahead of the description.
        String rowLabel = "Row " +
            String.valueOf(this.row.getIndex() + 1) + " ";
        getAccessibleContext().setAccessibleDescription(rowLabel +
            description);
      }
    }
  }

  /**
   * Re-establishes attached cell connection.
   */
  private void reloadFromRow() {
    // Relinks the row to its source, then refreshes value, colors and toggle state from it.
    row.link();
    refreshFromRow();
  }

  /**
   * Detaches bound cell connection.
   */
  void detachRow() {
    // Detaches the row so the field holds its own value, then refreshes from the row.
    row.detach();
    refreshFromRow();
  }

  /**
   * Updates the field according to current cell bindings.
   */
  void refreshFromRow() {
    // Linked rows make the field non-editable with toggle state 0, and unlinked rows make it
    // editable with state 1. A row without a parent overrides both, restoring editability from
    // readOnly and hiding the toggle, and read-only fields hide it too. The repaint is queued on
    // the event thread.
    setFieldValue(row.computeValue());
    refreshColors();
    if (isLinked()) {
      setEditable(false);
      if (toggleButton != null) {
        toggleButton.setState(0);
      }
    }
    else if (isUnlinked()) {
      setEditable(true);
      if (toggleButton != null) {
        toggleButton.setState(1);
      }
    }
    if (!row.hasParent()) {
      setEditable(!readOnly);
      if (toggleButton != null) {
        toggleButton.setVisible(false);
      }
    }
    if (readOnly) {
      if (toggleButton != null) {
        toggleButton.setVisible(false);
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        invalidate();
        repaint();
      }
    });
  }

  /**
 * Getter for property controlId.
 * @return String
 */
@Override
public String getControlId() {
  return getFormNode().getDisplayName();
}

  /**
   * Indicates whether cell enabled status is true.
   * @return true if cell is enabled, false otherwise
   */
  public boolean isValueEditable() {
    // With no row bound the value counts as editable; otherwise it follows the row's resolved
    // state.
    if (row != null) {
      return row.isResolved();
    }
    else {
      return true;
    }
  }

/**
 * Returns the state of value validation.
 * @return boolean
 */
@Override
public boolean isValueValid() {
  if (row != null) {
    return row.isEnabled();
  }
  return true;
}


  /**
   * Sets the listener notified on a double click.
   */
  @Override
  public void addChangeListener(ChangeListener listener) {
    // Keeps only the latest listener; mouseClicked fires it on a left double click.
    valueListener = listener;
  }

  /**
   * Gets the current row index.
   * @return int
   */
  @Override
  public int getIndex2() {
    return rowIndex;
  }

  /**
   * Sets the current row index.
   * @param rowIndex int
   */
  @Override
  public void setIndex2(int rowIndex) {
    this.rowIndex = rowIndex;
  }

/**
 * Indicates whether this field is a table cell.
 * @return boolean
 */
@Override
public boolean isTableCell() {
  return tableCell;
}


/**
 * Marks this field as a table cell, detaching its toggle button.
 * @param tableCell boolean
 */
@Override
public void setTableCell(boolean tableCell) {
  this.tableCell = tableCell;
  // Marking removes the toggle for good; unmarking does not recreate it.
  if (tableCell && toggleButton != null) {
    toggleButton.setExtraListener(null);
    if (findLayeredPane() != null) {
      findLayeredPane().remove(toggleButton);
    }
    toggleButton = null;
  }
}

  /**
   * Gets the active state of this field.
   * @return active state
   */
  @Override
  public boolean isActive() {
    // Active means a linkable field's row has a parent and is currently detached.
    return isUnlinked();
  }

  /**
   * Refreshes this field from its binding.
   */
  @Override
  public void relink() {
    // Only linkable fields whose row has a parent are relinked; others are left unchanged.
    if (linkable && row != null) {
      if (row.hasParent()) {
        reloadFromRow();
      }
    }
  }

  /**
   * Sets the listener for state changes and value changes.
   * @param listener ChangeListener
   */
  @Override
  public void setChangeListener(ChangeListener listener) {
    stateListener = listener;
  }

  /**
   * Gets the attached toggle button, if any.
   * @return toggle button or null if absent
   */
  @Override
  public StateButton getChangeSupport() {
    return toggleButton;
  }

  @Override
  public void mouseClicked(MouseEvent mouseEvent) {
    // A left double click goes to valueListener and stops there; every other click is forwarded to
    // the parent when the parent is a MouseListener.
    if (valueListener != null && mouseEvent.getButton() == MouseEvent.BUTTON1) {
      if (mouseEvent.getClickCount() == 2) {
        valueListener.stateChanged(new ChangeEvent(this));
        return;
      }
    }
    if (getParent() instanceof MouseListener) {
      ( (MouseListener) getParent()).mouseClicked(mouseEvent);
    }
  }

  @Override
  public void mousePressed(MouseEvent event) {
    if (getParent() instanceof MouseListener) {
      ( (MouseListener) getParent()).mousePressed(event);
    }
  }

  @Override
  public void mouseReleased(MouseEvent event) {
    if (getParent() instanceof MouseListener) {
      ( (MouseListener) getParent()).mouseReleased(event);
    }
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    // The hover border is skipped while focused so the focus border stays; mouseHandler hears only
    // about entering.
    if (!hasFocus() && isEnabled()) {
      setBorder(theme.foregroundBorderFor(activated));
    }
    if (mouseHandler != null) {
      mouseHandler.mouseEntered(event);
    }
  }

    @Override
    public void mouseExited(MouseEvent event) {
        if (!hasFocus() && isEnabled()) {
            setBorder(theme.secondaryBackgroundBorderFor(activated));
        }
    }

  @Override
  public void focusGained(FocusEvent event) {
    // The scroll target is the field's bounds grown by its own width and height on each side, so a
    // 40 by 20 field at 100, 50 asks for 60, 30, 120 by 60.
    JComponent parent = findLayeredPane();
    if (parent != null) {
      Rectangle visible = getBounds();
      visible.grow(visible.width, visible.height);
      parent.scrollRectToVisible(visible);
    }
    if (theme != null) {
        setBorder(theme.linkBorderFor(activated));
    }
    // selectAll is queued so it runs after the current focus event has been handled.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        selectAll();
      }
    });
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (theme != null) {
        setBorder(theme.backgroundBorderFor(activated));
    }
    // The caret goes back to the start, then refresh writes the committed value to the row.
    setCaretPosition(0);
    refresh();
  }

  /**
   * Commits data in this component.
   */
  @Override
  public void refresh() {
    // Writes to the row only when one is bound, not required and not linked. Type 2 fields then
    // reload the row's computed value so the display matches what the row holds, and read-only
    // rows trigger a color refresh.
    commitEdit();
    if (row != null && !row.isRequired() && !isLinked()) {
      row.setValue(getFieldValue());
      if (formatType == 2) {
        setFieldValue(row.computeValue());
      }
      if (row.isReadOnly()) {
        refreshColors();
      }
    }
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    // Insertions and removals can change the text width, so the shrink factor is recomputed, and
    // the font is reapplied only when the factor changes.
    if (updateFontScale()) {
      applyFont();
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    if (updateFontScale()) {
      applyFont();
    }
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Only toggle events are handled. State 1 detaches the row and writes the field's value into
    // it; any other state relinks and reloads the value from the row. Focus is requested
    // afterwards on the event thread.
    if (e.getSource() instanceof StateButton) {
      if (row == null || toggleButton == null) {
        return;
      }
      if (toggleButton.getState() == 1) {
        detachRow();
        row.setValue(getFieldValue());
      }
      else {
        reloadFromRow();
        setFieldValue(row.computeValue());
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          requestFocusInWindow();
        }
      });
    }
  }

  /**
   * Indicates whether the model is in manual mode.
   *
   * @return true if manual settings exist, false otherwise
   */
  @Override
  public boolean isLocked() {
    return model.isLocked();
  }

  @Override
  public void setClickable(boolean clickable, MouseListener listener) {
    mouseHandler = listener;
  }

  private void detachBeforePaste() {
    if (row == null || isReadOnly()) {
      return;
    }
    if (linkable) {
      // A linkable field detaches its linked row first, the same step the toggle takes for state 1,
      // before the pasted text goes in.
      if (row.isLinked()) {
        detachRow();
      }
    }
  }

  @Override
  public void paste() {
    detachBeforePaste();
    super.paste();
  }

  /**
   * The same deferred invalidate and repaint that refreshFromRow queues.
   */
  void repaintLater() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        invalidate();
        repaint();
      }
    });
  }

  /**
   * Sets the visible state of this component.
   * @param visible whether or not this <code>Component</code>
   *   should be visible
   * @see #isVisible
   */
  @Override
  public void setVisible(boolean visible) {
    // The visibility filter can force the field hidden but never forces it shown. The toggle
    // follows the field, except that read-only fields keep it hidden.
    if (!isVisibilityAllowed()) {
      visible = false;
    }
    if (toggleButton != null) {
      if (readOnly) {
        toggleButton.setVisible(false);
      }
      else {
        toggleButton.setVisible(visible);
      }
    }
    super.setVisible(visible);
  }

  private boolean isVisibilityAllowed() {
    // Visible by default; with a filter and a model, the model priority decides.
    boolean visible = true;
    if (visibilityFilter != null) {
      if (getFormNode() != null) {
          visible = visibilityFilter.matchesVisible(getFormNode().getPriority());
      }
    }
    return visible;
  }

  @Override
  public void setStyle(DataModule viewer) {
    visibilityFilter = viewer;
  }

    @Override
    public void activate() {
        activated = true;
        setBorder(theme.backgroundBorderFor(activated));
        // setScale runs again because the border changes with activated, and the bounds are computed
        // from the border insets.
        setScale(scaleX, scaleY);
    }

    @Override
    public void deactivate() {
        // The border is set before the flag is cleared, then setScale recomputes the bounds for
        // the new insets.
        setBorder(theme.getBackgroundBorder());
    activated = false;
    setScale(scaleX, scaleY);
  }
}
