/*
 * Edits one form field laid out by a RowLayout model as a JTextField and, once bound, mirrors a
 * ChoiceItem row. The constructors copy the model's properties into fields, and initComponent
 * wires the border, theme colours, document and listeners; setScale then sizes the component and
 * its font from the model bounds. bind attaches the row, pushes its value into the text and
 * registers value and connection listeners, while refresh, run on focus loss and by unbind, parses
 * the text back into the row. A row that has a parent is either linked or unlinked, and the
 * optional StateButton indicator switches between the two through stateChanged; refreshState turns
 * that state into editability, colours and indicator state. While unfocused, the text is painted
 * by the static drawing helpers, which paintCell also uses to render a cell without a component.
 */
package unnamed;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.CopyrightText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterGraphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class TextPainter2
  extends JTextField
  implements ChangeSource, LayoutItem, ActivatableTarget, Refreshable2, FocusListener, MouseListener, ChangeListener, DocumentListener, ComboEditor
{
  /**
   * Loaded once for the class; paintComponent draws it at the left edge of required fields when
   * the theme shows the icon.
   */
  private static final ImageIcon requiredIcon = Resources2.getIcon("required_field.icon");
  protected Theme2 style;
  protected RowLayout model;
  protected Rectangle2D.Float modelBounds;
  protected boolean inTable = false;
  /**
   * Copied from the model's count and returned by getMaxLength; a value above zero makes
   * initComponent install the theme's document.
   */
  protected int position = 0;
  /**
   * Starts equal to position but is changed independently through setIndex and returned by
   * getIndex.
   */
  protected int length = 0;
  protected String keyName = "";
  protected boolean hasIndicator = false;
  protected boolean focusable = true;
  /**
   * Holds a javax.swing.SwingConstants value: 10 is LEADING, 11 is TRAILING and 0 is CENTER, the
   * three cases drawTextWithFont and drawTextNoFit handle.
   */
  protected int alignment = 10;
  protected boolean readOnly = false;
  protected boolean segmented = false;
  /**
   * Per-character box offsets and widths in model units; paintSegments multiplies them by scaleX
   * and pairs index i of both arrays.
   */
  protected float[] segmentStarts = null;
  protected float[] segmentWidths = null;
  protected double scaleX = 1.0D;
  protected double scaleY = 1.0D;
  /**
   * Extra horizontal shrink applied by applyFont so long text fits; updateFitScale keeps it at or
   * above 0.3.
   */
  protected double fitScale = 1.0D;
  protected boolean hovered = false;
  protected Font displayFont = null;
  protected String description = "";
  private StateButton indicator = null;
  protected ChoiceItem row = null;
  /**
   * Returned by getIndex2 and set by setIndex2; this class does not read it otherwise.
   */
  protected int rowIndex = -1;
  /**
   * Fired by mouseClicked on a left double click; addChangeListener replaces rather than adds to
   * it.
   */
  protected ChangeListener changeListener = null;
  /**
   * Handed to the indicator when setScale places it in the layered pane.
   */
  protected ChangeListener stateListener = null;
  protected NumberValueListener rowListener = null;
  protected NumberRefreshListener refreshListener = null;
  protected MouseListener extraMouseListener = null;
  protected boolean tableCell = false;
  protected boolean showRequiredIcon = true;
  /**
   * Set through setStyle; isFilterAllowed asks it whether the model's priority may be shown and
   * setVisible forces the field hidden when it may not.
   */
  private DataModule visibilityFilter;
  private boolean activated = false;
  private SmartComboBox combo = null;

  /**
   * Field values are read from the model before initComponent runs, because initComponent reads
   * readOnly, hasIndicator, alignment, description and getMaxLength. A model index of -1 marks the
   * field as not focusable.
   */
  public TextPainter2(Theme2 styleFrame, RowLayout fieldRef)
  {
    this.style = styleFrame;
    this.model = fieldRef;
    this.keyName = this.model.getKeyName().intern();
    this.modelBounds = this.model.getBounds();
    this.position = this.model.getCount();
    this.length = this.model.getCount();
    this.hasIndicator = this.model.allowsChildren();
    this.focusable = this.model.getIndex() != -1;
    this.alignment = this.model.getAlignment();
    this.readOnly = this.model.isReadOnly();
    this.segmented = this.model.isLayoutEnabled();
    this.segmentStarts = this.model.getPositions();
    this.segmentWidths = this.model.getWidths();
    this.description = this.model.getTitle();
    this.showRequiredIcon = this.style.isShowRequiredIcon();
    initComponent();
  }

  /**
   * inTable is assigned before initComponent because initComponent uses it to choose between no
   * border and the theme's border.
   */
  public TextPainter2(Theme2 styleFrame, SceneNode cellElement, boolean inTable)
  {
    this.style = styleFrame;
    // The copy takes the cell's bounds, width, index and locked flag. Name, description,
    // indicator, read-only and segments keep their defaults.
    RowLayout cloneElement = new RowLayout(cellElement.getOwner());
    cloneElement.setBounds(cellElement.getBounds());
    cloneElement.setWidth(cellElement.getWidth());
    cloneElement.setIndex(cellElement.getIndex());
    cloneElement.setLocked(cellElement.isLocked());
    // For a list cell, the selected index becomes the count, so position and length (and with them
    // getMaxLength) follow the selection.
    if ((cellElement instanceof ListField))
      cloneElement.setCount(((ListField)cellElement).getSelectedIndex());
    this.model = cloneElement;
    this.modelBounds = this.model.getBounds();
    this.position = this.model.getCount();
    this.length = this.model.getCount();
    this.showRequiredIcon = this.style.isShowRequiredIcon();
    this.inTable = inTable;
    initComponent();
  }

  /**
   * Drops the references to theme, model, row, listeners and filter, and detaches the indicator's
   * change listener. The mouse, focus and document listeners this field registered on itself stay
   * in place.
   */
  @Override
  public void clearBinding()
  {
    this.style = null;
    this.model = null;
    if (this.indicator != null) {
      this.indicator.clearChangeListener();
      this.indicator = null;
    }
    this.row = null;
    this.changeListener = null;
    this.stateListener = null;
    this.rowListener = null;
    this.refreshListener = null;
    this.extraMouseListener = null;
    this.visibilityFilter = null;
  }

  /**
   * Sets a transparent field, so paintComponent and paintSingleLine fill the background
   * themselves.
   */
  private void initComponent()
  {
    setOpaque(false);
    if (this.inTable)
      setBorder(null);
    else {
      setBorder(this.style.getBackgroundBorder());
    }
    // A document from the theme is installed when the field has a maximum length or automatic spacing,
    // centring or right alignment.
    if ((getMaxLength() > 0) || (this.model.isAutoSpaced()) || (this.model.isCentered()) || (this.model.isRightAligned()))
    {
      // The document has to be replaced before getDocument().addDocumentListener below, otherwise
      // the fit-scale listener would sit on the discarded default document.
      setDocument(this.style.createDocument(this));
    }
    setHorizontalAlignment(this.alignment);
    if (this.hasIndicator) {
      this.indicator = this.style.createListenerAdapter(this);
    }
    setBackground(this.style.getTextBackground());
    setForeground(this.style.getTextForeground());
    setSelectionColor(this.style.getHighlightColor());
    setSelectedTextColor(this.style.getHighlightTextColor());
    addMouseListener(this);
    addFocusListener(this);
    getDocument().addDocumentListener(this);
    if (this.hasIndicator) {
      // The key listener is added only to fields that carry an indicator.
      addKeyListener(new NumberClearKeyListener(this));
    }
    setEditable(!this.readOnly);
    refreshColors();
    if (this.description.length() > 0) {
      getAccessibleContext().setAccessibleDescription(this.description);
      setToolTipText(CopyrightText.toDisplayText(this.description));
    }
  }

  void refreshColors()
  {
    // Both picks depend on readOnly, the row's link state and isRequired, so this runs again
    // whenever any of them changes.
    setBackground(pickBackground());
    setForeground(pickForeground());
  }

  /**
   * The checks run in priority order: read-only first, then the unlinked and linked states, then the
   * required highlight, which applies only when showRequiredIcon is false.
   */
  private Color pickBackground()
  {
    if (this.readOnly)
      return this.style.getReadOnlyColor();
    if (isUnlinked())
      return this.style.getUnlinkedColor();
    if (isLinked())
      return this.style.getLinkedColor();
    if ((isRequired()) && (!this.showRequiredIcon))
    {
      return pickHighlightColor();
    }

    return this.style.getTextBackground();
  }

  /**
   * Same order as pickBackground, but without the required-field case: required fields keep the
   * normal text colour.
   */
  private Color pickForeground()
  {
    if (this.readOnly)
      return this.style.getReadOnlyTextColor();
    if (isUnlinked())
      return this.style.getUnlinkedTextColor();
    if (isLinked())
      return this.style.getLinkedTextColor();
    return this.style.getTextForeground();
  }

  /**
   * A selected row wins over the resolved state; a field with no row counts as resolved through
   * isEnabledCell.
   */
  private Color pickHighlightColor()
  {
    if (isRowSelected())
      return this.style.getCaretColor();
    if (isEnabledCell()) {
      return this.style.getMenuTextColor();
    }
    return this.style.getIconColor();
  }

  private boolean isRowSelected()
  {
    if (this.row != null) {
      return this.row.isEffectivelySelected();
    }
    return false;
  }

  /**
   * isUnlinked and isLinked share the same guard, so at most one of them is true, and both are
   * false when there is no indicator, no row, or a row without a parent.
   */
  private boolean isUnlinked()
  {
    if ((this.hasIndicator) && (this.row != null) && (this.row.hasParent()))
    {
      return !this.row.isLinked();
    }
    return false;
  }

  private boolean isLinked() {
    if ((this.hasIndicator) && (this.row != null) && (this.row.hasParent()))
    {
      return this.row.isLinked();
    }
    return false;
  }

  /**
   * Walks up the parent chain and returns the nearest JLayeredPane ancestor, or null when the
   * field is not inside one.
   */
  private JComponent findLayeredPane() {
    for (JComponent parent = (JComponent)getParent(); 
      parent != null; 
      parent = (JComponent)parent.getParent()) {
      if ((parent instanceof JLayeredPane))
        return parent;
    }
    return null;
  }

  /**
   * Computes a shrink factor only for themes with an embedded font and returns true when fitScale
   * changed. The text is measured with the current scale, and the target is 90% of the inner
   * width. Example: width 200 with insets 5 and 5 gives 171; text 228 wide gives 0.75. Text 600
   * wide would give 0.285, below 0.3, so fitScale stays as it was. Empty text yields 1.0, which
   * restores full size.
   */
  private boolean updateFitScale() {
    double scale = 1.0D;
    if (this.style == null)
      return false;
    if (!this.style.isEmbeddedFont()) {
      return false;
    }

    String myText = getText();
    if (myText.length() > 0) {
      AffineTransform at = AffineTransform.getScaleInstance(this.scaleX, this.scaleY);
      Font font = this.style.getFont().deriveFont(at);
      FontRenderContext frc = new FontRenderContext(font.getTransform(), true, true);

      TextLayout layout = new TextLayout(myText, font, frc);
      double w = layout.getBounds().getWidth();
      double dw = (getBounds().getWidth() - getInsets().left - getInsets().right) * 0.9D;

      if (w >= dw)
        scale = dw / w;
      else {
        scale = 1.0D;
      }
    }
    if ((scale != this.fitScale) && (scale >= 0.3D)) {
      this.fitScale = scale;
      return true;
    }
    return false;
  }

  public double getFitScale() {
    return this.fitScale;
  }

  /**
   * On Mac OS the theme's scaled font is used with one factor, scaleY times fitScale; elsewhere a
   * transform shrinks only the width, by scaleX times fitScale. If the font cannot be built, the
   * stack trace is printed and the old font stays.
   */
  private void applyFont() {
    try {
      if (!Utilities.IS_OS_MAC) {
        AffineTransform transform = AffineTransform.getScaleInstance(this.scaleX * this.fitScale, this.scaleY);
        setFont(this.style.getFont().deriveFont(transform));
      } else {
        setFont(this.style.getScaledFont(this.scaleY * this.fitScale));
      }
    } catch (Exception ee) {
      ee.printStackTrace(System.err);
    }
  }

  public boolean isBorderless() {
    return this.inTable;
  }

  public boolean isHovered() {
    return this.hovered;
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  /**
   * A focused field paints like a normal JTextField, so caret and selection show; an unfocused one
   * paints its text as outlines plus the required icon and corner marker.
   */
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g.create();

    if (hasFocus()) {
      Insets ins = getInsets();
      Rectangle r = new Rectangle(ins.left, ins.top, getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);
      // The field is not opaque, so the superclass paints no background; the inner rectangle is
      // filled here before the text is drawn.
      g2.setColor(getBackground());
      g2.fillRect(r.x, r.y, r.width, r.height);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      super.paintComponent(g2);
    }
    else {
      paintText(g2);
      if ((!isReadOnly()) && (isEnabledCell()) && (isRequired()) && (this.showRequiredIcon))
      {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The icon height follows scaleY but never grows past its natural size: with a 16-pixel
        // icon, scaleY 0.5 gives 8 and scaleY 2 gives 16.
        int h = Math.min(requiredIcon.getIconHeight(), (int)(requiredIcon.getIconHeight() * this.scaleY));
        Insets ins = getInsets();
        // The icon is drawn square, h by h, at the left inset and centred vertically.
        g2.drawImage(requiredIcon.getImage(), ins.left, (getHeight() - h) / 2, h, h, this);
      }

      CornerMarkerPainter.paintMarker(g2, this.model, getBounds());
    }

    g2.dispose();
  }

  /**
   * True when the model is locked or the bound row reports read-only; setModelFlag changes the
   * first part.
   */
  public boolean isRequired() {
    boolean selFlag = false;
    if (this.row != null) {
      selFlag = this.row.isReadOnly();
    }

    return (this.model.isLocked()) || (selFlag);
  }

  public void setModelFlag(boolean locked) {
    this.model.setLocked(locked);
  }

  public void paintText(Graphics g) {
    if (this.segmented)
      paintSegments(g);
    else
      paintSingleLine(g);
  }

  /**
   * Fills the inner area, shrinks the text box by one pixel on each side, and draws the whole text
   * using the field's horizontal alignment.
   */
  public void paintSingleLine(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g.create();
    Insets ins = getInsets();
    Rectangle rect = new Rectangle(ins.left, ins.top, getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);

    g2.setColor(getBackground());
    g2.fillRect(rect.x, rect.y, rect.width, rect.height);

    rect.grow(-1, -1);
    Rectangle2D.Double bounds = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    g2.setColor(getForeground());
    drawText(g2, bounds, this.scaleX, this.scaleY, getText(), this.style, getHorizontalAlignment());
    g2.dispose();
  }

  /**
   * Each character is centred in its own box, and all boxes share the field's top and height.
   * Boxes whose character is missing because the text is shorter are filled but left empty.
   */
  private void paintSegments(Graphics g) {
    Graphics2D g2 = (Graphics2D)g.create();
    Insets ins = getInsets();
    Rectangle rect = new Rectangle(ins.left, ins.top, getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);

    String[] text = splitChars(this.segmentStarts.length, getText());
    Rectangle rectPart;
    for (int i = 0; i < this.segmentStarts.length; i++)
    {
      rectPart = new Rectangle(rect.x + (int)(this.segmentStarts[i] * this.scaleX), rect.y, (int)(this.segmentWidths[i] * this.scaleX), rect.height);

      g2.setColor(getBackground());
      g2.fillRect(rectPart.x, rectPart.y, rectPart.width, rectPart.height);
      if ((i < text.length) && (text[i] != null)) {
        rectPart.grow(-1, -1);
        Rectangle2D.Double bounds = new Rectangle2D.Double(rectPart.getX(), rectPart.getY(), rectPart.getWidth(), rectPart.getHeight());
        g2.setColor(getForeground());
        drawText(g2, bounds, this.scaleX, this.scaleY, text[i], this.style, 0);
      }
    }
    g2.dispose();
  }

  /**
   * Returns an array of exactly size single-character strings. Example: size 4 and "AB" give "A",
   * "B", null, null; characters past size are dropped.
   */
  private static String[] splitChars(int size, String str) {
    String[] result = new String[size];
    int len = str.length();
    for (int i = 0; (i < size) && (i < len); i++) {
      result[i] = str.substring(i, i + 1);
    }
    return result;
  }

  // Print graphics get the text drawn as a string, other graphics get its outline filled.
  public static void drawText(Graphics g, Rectangle2D r, double scaleX, double scaleY, String text, Theme2 style, int halign)
  {
    if ((g instanceof PrinterGraphics)) {
      drawTextNoFit(g, r, scaleX, scaleY, text, style.getFont(), halign);
    } else
      drawTextWithFont(g, r, scaleX, scaleY, text, style.getFont(), halign);
  }

  /**
   * Turns the text into a glyph outline and fits it into r. The font size is multiplied by scaleX,
   * the outline is squeezed horizontally if it is too wide, and the baseline is lifted above the
   * box bottom by descent plus leading scaled to the box height.
   */
  public static void drawTextWithFont(Graphics g, Rectangle2D r, double scaleX, double scaleY, String text, Font font, int halign)
  {
    if ((text == null) || (text.length() == 0)) {
      return;
    }
    Graphics2D g2 = (Graphics2D)g.create();
    // A transform with determinant zero maps everything onto a line or a point, so nothing is
    // drawn.
    if (g2.getTransform().getDeterminant() == 0.0D) {
      return;
    }
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    Rectangle bound = r.getBounds();
    double cury = 0.0D;
    double curx = 0.0D;

    AffineTransform at = null;
    Font fontUsed = font.deriveFont((float)(font.getSize() * scaleX));

    TextLayout layout = new TextLayout(text, fontUsed, g2.getFontRenderContext());
    GeneralPath path = new GeneralPath(layout.getOutline(null));

    LineMetrics metrics = fontUsed.getLineMetrics(text, g2.getFontRenderContext());
    double lineHeight = metrics.getAscent() + metrics.getDescent() + metrics.getLeading();

    double rh = bound.getHeight();

    double rw = bound.getWidth();

    // Example: ascent 12, descent 3, leading 1 give a line height of 16; a 20-pixel box gives a
    // ratio of 1.25, so startY is 4 times 1.25 = 5 and the baseline sits 5 pixels above the
    // bottom.
    double ry_ratio = rh / lineHeight;

    double cutTop = metrics.getDescent() + metrics.getLeading();
    double startY = cutTop * ry_ratio;

    double w = path.getBounds2D().getWidth();

    // Squeeze the outline horizontally when it is wider than the box
    double w_ratio = rw / w;
    if (w_ratio < 1.0D)
    {
      // Example: a 100-wide outline in an 80-wide box is scaled by 0.8 and then fills the box
      // exactly.
      at = AffineTransform.getScaleInstance(w_ratio, 1.0D);
      path.transform(at);
    }

    double ox = 0.0D;
    double tx = 0.0D;

    // 10 (LEADING) puts the outline's left edge on r's left, 11 (TRAILING) puts its right edge on
    // r's right, and anything else centres it.
    switch (halign) {
    case 10:
      ox = r.getX() - path.getBounds2D().getX();
      tx = ox;
      break;
    case 11:
      ox = r.getX() - path.getBounds2D().getX();
      tx = ox + r.getWidth() - path.getBounds2D().getWidth();
      break;
    case 0:
    default:
      ox = r.getX() - path.getBounds2D().getX();
      tx = ox + (r.getWidth() - path.getBounds2D().getWidth()) / 2.0D;
    }

    AffineTransform trans = AffineTransform.getTranslateInstance(tx, r.getMaxY() - startY);
    path.transform(trans);
    g2.fill(path);
    g2.dispose();
  }

  /**
   * Uses the same placement arithmetic as drawTextWithFont but draws a string. Any squeeze is
   * applied to the graphics transform instead of an outline, so the printer receives real text.
   */
  public static void drawTextNoFit(Graphics g, Rectangle2D r, double scaleX, double scaleY, String text, Font font, int halign)
  {
    if ((text == null) || (text.length() == 0)) {
      return;
    }

    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    Rectangle bound = r.getBounds();
    double cury = 0.0D;
    double curx = 0.0D;

    AffineTransform at = null;
    Font fontUsed = font.deriveFont((float)(font.getSize() * scaleX));

    TextLayout layout = new TextLayout(text, fontUsed, g2.getFontRenderContext());

    LineMetrics metrics = fontUsed.getLineMetrics(text, g2.getFontRenderContext());
    double lineHeight = metrics.getAscent() + metrics.getDescent() + metrics.getLeading();

    double rh = bound.getHeight();

    double rw = bound.getWidth();

    double ry_ratio = rh / lineHeight;

    double cutTop = metrics.getDescent() + metrics.getLeading();
    double startY = cutTop * ry_ratio;

    double w = layout.getBounds().getWidth();

    // Squeeze the graphics horizontally when the text is wider than the box
    double w_ratio = rw / w;
    if (w_ratio < 1.0D)
    {
      at = AffineTransform.getScaleInstance(w_ratio, 1.0D);
      g2.transform(at);
      // w is reduced to the squeezed width so the alignment below uses the width actually drawn.
      w *= w_ratio;
    }

    double ox = 0.0D;
    double tx = 0.0D;

    switch (halign) {
    case 10:
      ox = bound.getX() - layout.getBounds().getX();
      tx = ox;
      break;
    case 11:
      ox = bound.getX() - layout.getBounds().getX();
      tx = ox + bound.getWidth() - w;
      break;
    case 0:
    default:
      ox = bound.getX() - layout.getBounds().getX();
      tx = ox + (bound.getWidth() - w) / 2.0D;
    }

    if (w_ratio < 1.0D) {
      // tx was computed in unscaled pixels but is drawn through the squeezing transform, so
      // dividing by w_ratio cancels it. Example: tx 40 with ratio 0.8 becomes 50, which lands back
      // at 40.
      tx /= w_ratio;
    }

    double baseY = r.getMaxY() - startY;
    g2.setFont(fontUsed);
    g2.drawString(text, (float)tx, (float)baseY);
    g2.dispose();
  }

  /**
   * Paints a cell straight from its model with the theme layer for the field's kind; a resolved
   * cell paints nothing. Bounds are used at model scale.
   */
  public static void paintCell(Graphics g, RowLayout fieldRef, ChoiceItem cell)
  {
    if (cell.isResolved()) {
      return;
    }
    Theme2 style = fieldRef.getOwner().getLayerAt(fieldRef.getKind());
    if (fieldRef.isLayoutEnabled())
      drawSegments(g, style, fieldRef.getBounds(), cell.getText(), fieldRef.getPositions(), fieldRef.getWidths());
    else
      drawAlignedStyle(g, fieldRef.getBounds(), cell.getText(), style, fieldRef.getAlignment());
  }

  public static void drawAligned(Graphics g, Rectangle2D r, String text, Font font, int halign)
  {
    drawTextWithFont(g, r, 1.0D, 1.0D, text, font, halign);
  }

  /**
   * The rectangle returned by the theme's paintFrame becomes the text box.
   */
  public static void drawAlignedStyle(Graphics g, Rectangle2D r, String text, Theme2 style, int halign)
  {
    drawText(g, style.paintFrame(g, r), 1.0D, 1.0D, text, style, halign);
  }

  /**
   * Places each character in its own unscaled box at r.x plus its offset and centres it; missing
   * characters are skipped.
   */
  private static void drawSegments(Graphics g, Theme2 style, Rectangle2D r, String text, float[] xPositions, float[] widths)
  {
    Graphics2D g2 = (Graphics2D)g.create();
    String[] drawText = splitChars(xPositions.length, text);
    for (int i = 0; i < xPositions.length; i++)
      if (drawText[i] != null)
        drawAlignedStyle(g2, new Rectangle2D.Double(r.getX() + xPositions[i], r.getY(), widths[i], r.getHeight()), drawText[i], style, 0);
    g2.dispose();
  }

  /**
   * Besides editability, this recolours the field and hides the indicator when the field becomes
   * read-only; clearing the flag does not show the indicator again.
   */
  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
    setEditable(!this.readOnly);
    refreshColors();
    if ((this.readOnly) && (this.indicator != null))
      this.indicator.setVisible(false);
  }

  @Override
  public Rectangle2D getRectangle()
  {
    return this.modelBounds;
  }

  /**
   * Component bounds are the model bounds scaled and grown by the insets, so the text area matches
   * the model rectangle. Example: model (10,20,100,15) at scale 2 by 1.5 gives (20,30,200,22), the
   * height truncated from 22.5; with insets of 2 on every side the component becomes
   * (18,28,204,26).
   */
  @Override
  public void setScale(double scaleX, double scaleY) {
    int bx = (int)(this.modelBounds.getX() * scaleX);
    int by = (int)(this.modelBounds.getY() * scaleY);
    int bw = (int)(this.modelBounds.getWidth() * scaleX);
    int bh = (int)(this.modelBounds.getHeight() * scaleY);

    this.scaleX = scaleX;
    this.scaleY = scaleY;

    // The font is applied before the insets are read.
    applyFont();
    Insets ins = getInsets();
    super.setBounds(new Rectangle(bx - ins.left, by - ins.top, bw + ins.left + ins.right, bh + ins.top + ins.bottom));

    if ((this.hasIndicator) && (this.indicator != null)) {
      this.indicator.setBoundsFrom(this.modelBounds, this.scaleX, this.scaleY);
      // The indicator goes into the layered pane only while its parent differs from this field's,
      // so repeated scaling does not add it again, and once there is a layered pane.
      if (!getParent().equals(this.indicator.getParent()) && findLayeredPane() != null) {
        findLayeredPane().add(this.indicator, JLayeredPane.MODAL_LAYER);
        this.indicator.setExtraListener(this.stateListener);
      }
    }
  }

  @Override
  public int getMaxLength()
  {
    return this.position;
  }

  /**
   * Moves the cached bounds and writes them back to the model; the component itself moves only at
   * the next setScale.
   */
  @Override
  public void shiftVertical(float offset) {
    this.modelBounds.y += offset;
    this.model.setBounds(this.modelBounds);
  }

  @Override
  public void shiftHorizontal(float offset) {
    this.modelBounds.x += offset;
    this.model.setBounds(this.modelBounds);
  }

  /**
   * The copy is built from a cloned model and shares the theme; binding, listeners, scale and text
   * are not carried over.
   */
  @Override
  public Object clone()
  {
    return new TextPainter2(this.style, (RowLayout)this.model.clone());
  }

  @Override
  public int getIndex()
  {
    return this.length;
  }

  @Override
  public String getInternedName()
  {
    return this.keyName.intern();
  }

  /**
   * Empty text reads as null, and setFieldValue turns null into empty text, so the two round-trip.
   */
  @Override
  public Object getFieldValue() {
    if (getText().length() > 0) {
      return new String(getText());
    }
    return null;
  }

  @Override
  public void setFieldValue(Object val) {
    if (val == null)
      setText("");
    else
      setText(val.toString());
  }

  @Override
  public void setIndex(int numb)
  {
    this.length = numb;
  }

  /**
   * True shows the theme's selected-row colour; false returns to the state-dependent background.
   */
  @Override
  public void setSelectable(boolean selectable)
  {
    setBackground(selectable ? this.style.getSelectedRowColor() : pickBackground());
  }

  @Override
  public SceneNode getFormNode()
  {
    return this.model;
  }

  /**
   * refresh runs while the row is still set, so the current text is parsed into the row before the
   * references are dropped.
   */
  @Override
  public void unbind()
  {
    if (this.row != null) {
      this.row.setFrozen(false);
      this.row.removeValueUpdatedListener(this.rowListener);
      this.row.removeConnectionListener(this.refreshListener);
      refresh();
      this.row = null;
      this.rowListener = null;
      this.refreshListener = null;
    }
    this.changeListener = null;
    this.stateListener = null;
    this.extraMouseListener = null;
  }

  /**
   * A disabled model makes the field inert and shows the model's description as tooltip, and no
   * row is attached. For a ChoiceItem, the value is loaded first, then the link state, read-only
   * flag and visibility; listeners are created once and added on every bind.
   */
  @Override
  public void bind(ValueNode field)
  {
    if (!this.model.isEnabled()) {
      setEditable(false);
      setFocusable(false);
      setToolTipText(this.model.getDescription());
      return;
    }
    if ((field instanceof ChoiceItem)) {
      String rowNumbTag = "";
      this.row = ((ChoiceItem)field);
      PropHelper.setAttachmentProps(field, this);
      setFieldValue(this.row.computeValue());

      if (this.hasIndicator) {
        refreshState();
      }
      // A row that reports required is shown read-only.
      setReadOnly((this.model.isReadOnly()) || (this.row.isRequired()));

      setVisible(this.row.isEnabled());

      if (this.rowListener == null) {
        this.rowListener = new NumberValueListener(this);
      }
      this.row.addValueUpdatedListener(this.rowListener);

      if (this.refreshListener == null) {
        this.refreshListener = new NumberRefreshListener(this);
      }
      this.row.addConnectionListener(this.refreshListener);

      if (this.row.getIndex() != -1) {
        // Row indexes count from zero, so index 0 gives the prefix "Row 1 ".
        rowNumbTag = "Row " + String.valueOf(this.row.getIndex() + 1) + " ";
        getAccessibleContext().setAccessibleDescription(rowNumbTag + this.description);
      }
    }
  }

  private void reloadFromRow() {
    this.row.link();
    refreshState();
  }

  void detachRow() {
    this.row.detach();
    refreshState();
  }

  /**
   * Requires a bound row. Linked fields become non-editable with indicator state 0 and unlinked
   * ones editable with state 1; a row without a parent hides the indicator and falls back to the
   * readOnly flag. The repaint is queued on the event thread.
   */
  void refreshState() {
    setFieldValue(this.row.computeValue());

    refreshColors();
    if (isLinked()) {
      setEditable(false);
      if (this.indicator != null)
        this.indicator.setState(0);
    }
    else if (isUnlinked()) {
      setEditable(true);
      if (this.indicator != null) {
        this.indicator.setState(1);
      }
    }
    if (!this.row.hasParent()) {
      setEditable(!this.readOnly);
      if (this.indicator != null) {
        this.indicator.setVisible(false);
      }
    }
    if ((this.readOnly) && (this.indicator != null)) {
      this.indicator.setVisible(false);
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        TextPainter2.this.invalidate();
        TextPainter2.this.repaint();
      }
    });
  }

  @Override
  public String getControlId()
  {
    return getFormNode().getDisplayName();
  }

  /**
   * Without a row the field counts as enabled.
   */
  public boolean isEnabledCell()
  {
    if (this.row != null) {
      return this.row.isResolved();
    }
    return true;
  }

  @Override
  public boolean isValueValid()
  {
    if (this.row != null) {
      return this.row.isEnabled();
    }
    return true;
  }

  @Override
  public void addChangeListener(ChangeListener listener)
  {
    this.changeListener = listener;
  }

  @Override
  public void setChangeListener(ChangeListener listener)
  {
    this.stateListener = listener;
  }

  @Override
  public int getIndex2()
  {
    return this.rowIndex;
  }

  @Override
  public void setIndex2(int index)
  {
    this.rowIndex = index;
  }

  @Override
  public boolean isTableCell()
  {
    return this.tableCell;
  }

  /**
   * Switching on table-cell mode takes the indicator out of the layered pane and drops it for
   * good; switching back does not create a new one.
   */
  @Override
  public void setTableCell(boolean state)
  {
    this.tableCell = state;
    if ((this.tableCell) && (this.indicator != null)) {
      this.indicator.setExtraListener(null);
      if (findLayeredPane() != null) {
        findLayeredPane().remove(this.indicator);
      }
      this.indicator = null;
    }
  }

  @Override
  public boolean isActive()
  {
    return isUnlinked();
  }

  @Override
  public void relink()
  {
    if ((this.hasIndicator) && (this.row != null) && (this.row.hasParent()))
      reloadFromRow();
  }

  /**
   * Linked fields are not editable and a text field ignores a paste that is not editable, so the
   * row is detached first, which makes the field editable again.
   */
  private void detachBeforePaste() {
    if ((this.row != null) && (!isReadOnly()) && (this.hasIndicator) && (this.row.isLinked()))
    {
      detachRow();
    }
  }

  @Override
  public void paste()
  {
    detachBeforePaste();
    super.paste();
  }

  void scheduleRepaint()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        TextPainter2.this.invalidate();
        TextPainter2.this.repaint();
      }
    });
  }

  /**
   * The visibility filter can veto showing the field but never forces it visible, and the
   * indicator stays hidden on read-only fields.
   */
  @Override
  public void setVisible(boolean visible) {
    if (!isFilterAllowed()) {
      visible = false;
    }
    if (this.indicator != null) {
      if (this.readOnly)
        this.indicator.setVisible(false);
      else
        this.indicator.setVisible(visible);
    }
    super.setVisible(visible);
  }

  private boolean isFilterAllowed()
  {
    if ((this.visibilityFilter != null) && (getFormNode() != null)) {
      return this.visibilityFilter.matchesVisible(getFormNode().getPriority());
    }
    return true;
  }

  @Override
  public void setStyle(DataModule style)
  {
    this.visibilityFilter = style;
  }

  /**
   * Changing the border can change the insets, so setScale runs again to keep the text area over
   * the model rectangle.
   */
  @Override
  public void activate()
  {
    this.activated = true;
    Border b = this.style.backgroundBorderFor(this.activated);
    if (this.inTable)
      ((JComponent)getParent()).setBorder(b);
    else {
      setBorder(b);
    }
    setScale(this.scaleX, this.scaleY);
  }

  @Override
  public void deactivate()
  {
    Border b = this.style.getBackgroundBorder();
    if (this.inTable)
      ((JComponent)getParent()).setBorder(b);
    else {
      setBorder(b);
    }
    this.activated = false;
    setScale(this.scaleX, this.scaleY);
  }

  @Override
  public SmartComboBox getCombo()
  {
    return this.combo;
  }

  public void setCombo(SmartComboBox combo)
  {
    this.combo = combo;
  }

  @Override
  public boolean isEditorEnabled()
  {
    return this.inTable;
  }

  /**
   * Only the listener is kept; the selected flag is not stored, and the listener receives only
   * mouseEntered events.
   */
  @Override
  public void setClickable(boolean selected, MouseListener addinListener)
  {
    this.extraMouseListener = addinListener;
  }

  @Override
  public StateButton getChangeSupport()
  {
    return this.indicator;
  }

  /**
   * A left double click goes to the change listener and is not forwarded; every other click goes
   * to the parent when the parent is a MouseListener.
   */
  @Override
  public void mouseClicked(MouseEvent event)
  {
    if ((this.changeListener != null) && (event.getButton() == MouseEvent.BUTTON1) && (event.getClickCount() == 2))
    {
      this.changeListener.stateChanged(new ChangeEvent(this));
      return;
    }
    if ((getParent() instanceof MouseListener))
      ((MouseListener)getParent()).mouseClicked(event);
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
    if ((getParent() instanceof MouseListener))
      ((MouseListener)getParent()).mousePressed(event);
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
    if ((getParent() instanceof MouseListener))
      ((MouseListener)getParent()).mouseReleased(event);
  }

  /**
   * Hover borders change only while unfocused and enabled, so they do not replace the focus
   * border. Inside a table the parent carries the border.
   */
  @Override
  public void mouseEntered(MouseEvent event)
  {
    if ((!hasFocus()) && (isEnabled())) {
      this.hovered = true;
      Border b = this.style.foregroundBorderFor(this.activated);
      if (this.inTable)
        ((JComponent)getParent()).setBorder(b);
      else {
        setBorder(b);
      }

    }

    if (this.extraMouseListener != null)
      this.extraMouseListener.mouseEntered(event);
  }

  @Override
  public void mouseExited(MouseEvent event)
  {
    if ((!hasFocus()) && (isEnabled())) {
      this.hovered = false;
      Border b = this.style.secondaryBackgroundBorderFor(this.activated);
      if (this.inTable)
        ((JComponent)getParent()).setBorder(b);
      else
        setBorder(b);
    }
  }

  /**
   * Inside a table the event goes to the parent. Otherwise the bounds are grown by their own width
   * and height, so a 100 by 20 field at (50,40) asks to show (-50,20,300,60), a margin around the
   * field.
   */
  @Override
  public void focusGained(FocusEvent event)
  {
    if (this.inTable)
    {
      ((JComponent)getParent()).dispatchEvent(event);
    } else {
      JComponent view = findLayeredPane();
      if (view != null) {
        Rectangle r = getBounds();
        r.grow(r.width, r.height);
        view.scrollRectToVisible(r);
      }
      if (this.style != null) {
        setBorder(this.style.linkBorderFor(this.activated));
      }
    }
    selectAll();
  }

  @Override
  public void focusLost(FocusEvent event) {
    if (this.inTable)
    {
      ((JComponent)getParent()).dispatchEvent(event);
    } else {
      if (this.style != null) {
        setBorder(this.style.backgroundBorderFor(this.activated));
      }
    }
    // Resetting the caret shows the start of long text after editing, and refresh then writes the
    // text into the row.
    setCaretPosition(0);
    refresh();
  }

  @Override
  public void refresh() {
    // Text is written back only when the row takes input (bind makes other fields read-only), and
    // only if it is text or the row still holds text that the emptied field clears.
    if ((this.row != null) && (!this.row.isRequired())) {
      if ((CopyrightText.hasText(getText())) || (!this.row.isResolved() && this.row.getText().length() != 0))
      {
        this.row.parseValue(getText());
      }

      // isRequired depends on the row's read-only flag, and with it the required background, so
      // the colours are picked again.
      if (this.row.isReadOnly())
        refreshColors();
    }
  }

  @Override
  public Component getEditorComponent()
  {
    return this;
  }

  /**
   * Anything that is not a String, null included, clears the text.
   */
  @Override
  public void setItem(Object item)
  {
    if ((item == null) || (!(item instanceof String))) {
      setText("");
      return;
    }
    setText((String)item);
  }

  @Override
  public Object getItem()
  {
    return getText();
  }

  @Override
  public void selectAll()
  {
    super.selectAll();
  }

  @Override
  public void addActionListener(ActionListener l)
  {
    super.addActionListener(l);
  }

  @Override
  public void removeActionListener(ActionListener l)
  {
    super.removeActionListener(l);
  }

  /**
   * Insertions and removals recompute the fit factor, and the font is rebuilt only when the factor
   * changed.
   */
  @Override
  public void removeUpdate(DocumentEvent e)
  {
    if (updateFitScale())
      applyFont();
  }

  @Override
  public void insertUpdate(DocumentEvent e)
  {
    if (updateFitScale())
      applyFont();
  }

  @Override
  public void changedUpdate(DocumentEvent e)
  {
  }

  /**
   * Reacts only to the indicator. State 1 detaches the row and stores the typed value in it; any
   * other state relinks and reloads the row's computed value. Focus returns to the field after the
   * indicator click has been handled.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    if ((e.getSource() instanceof StateButton)) {
      if ((this.row == null) || (this.indicator == null)) {
        return;
      }
      if (this.indicator.getState() == 1)
      {
        detachRow();
        this.row.setValue(getFieldValue());
      }
      else {
        reloadFromRow();
        setFieldValue(this.row.computeValue());
      }
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run() {
          TextPainter2.this.requestFocusInWindow();
        }
      });
    }
  }

  @Override
  public boolean isLocked()
  {
    return this.model.isLocked();
  }
}
