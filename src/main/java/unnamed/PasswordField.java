/*
 * Shows a masked password entry placed on a scaled form, built from a Caption model that supplies
 * its bounds, key name, tooltip description and the label used as the expected password. When a
 * BooleanValue is bound, refresh writes whether the typed text equals that label into it, and
 * PasswordValueListener updates visibility from the binding. While focused the field paints as a
 * normal password field; otherwise paintField draws only echo characters. Document edits recompute
 * a font shrink factor so the mask fits, and setScale turns model coordinates into pixel bounds
 * that include the current border insets.
 */
package unnamed;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.CopyrightText;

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

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class PasswordField extends JPasswordField implements LayoutItem, Activatable, Refreshable2, FocusListener, MouseListener, DocumentListener {
  protected Theme2 config;
  protected Caption model;
  protected Rectangle2D.Float bounds;
  protected int charLimit = 0;
  protected String textKey = "";
  protected String expectedPassword = "";
  protected double scaleX = 1.0;
  protected double scaleY = 1.0;
  /**
   * Horizontal shrink factor from updateFontScale, kept between 0.3 and 1.0; 1.0 means no shrink.
   */
  protected double fontScale = 1.0;
  protected boolean hovered = false;
  protected Font baseFont = null;
  protected String description = "";
  protected BooleanValue binding = null;
  /**
   * Separate from charLimit; stays -1 until setIndex2 is called.
   */
  protected int index = -1;
  protected PasswordValueListener valueListener = null;
  protected MouseListener delegateMouseListener = null;
  /**
   * Optional rule consulted by setVisible; while null, visibility is never restricted.
   */
  private DataModule visibilityRule;
  /**
   * Set by activate and cleared by deactivate; chooses the highlighted variant of each border.
   */
  private boolean highlighted = false;


  /**
   * Every field is read from the model before initAppearance, which needs config and description
   * already set.
   */
  public PasswordField(Theme2 config, Caption model) {
    this.config = config;
    this.model = model;
    this.textKey = model.getKeyName().intern();
    this.bounds = model.getBounds();
    this.charLimit = model.getIndex();
    this.description = model.getDescription();
    this.expectedPassword = model.getLabel();
    initAppearance();
  }


  /**
   * Drops references without detaching valueListener from the binding or pushing a final value,
   * unlike unbind; focus handlers and updateFontScale check config for null, so they still run
   * afterwards.
   */
  public void clearBinding() {
    config = null;
    model = null;
    binding = null;
    delegateMouseListener = null;
    valueListener = null;
  }


  /**
   * Initializes the component's default appearance.
   */
  private void initAppearance() {
    // Not opaque, so Swing does not fill the background; both paint paths fill the inner area
    // themselves.
    setOpaque(false);
    setBorder(config.getBackgroundBorder());
    setBackground(config.getTextBackground());
    setForeground(config.getTextForeground());
    setSelectionColor(config.getHighlightColor());
    setSelectedTextColor(config.getHighlightTextColor());
    // maskedText reuses this echo character when the field paints unfocused.
    setEchoChar('\u25cf');

    addMouseListener(this);
    addFocusListener(this);
    getDocument().addDocumentListener(this);

    applyColors();

    // Tooltip and accessible description are set only for a non-empty description.
    if (description.length() > 0) {
      getAccessibleContext().setAccessibleDescription(description);
      setToolTipText(CopyrightText.toDisplayText(description));
    }
  }


  /**
   * Applies the theme's text colors to the component.
   */
  private void applyColors() {
    setBackground(config.getTextBackground());
    setForeground(config.getTextForeground());
  }


  public void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics.create();

    // Focused painting goes through the standard text UI so caret and selection show; unfocused
    // painting draws only the mask.
    if (hasFocus()) {
      Insets insets = getInsets();
      Rectangle bounds = new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
      g.setColor(getBackground());
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      super.paintComponent(g);
    } else {
      paintField(g);
    }

    g.dispose();
  }


  /**
   * Draws text inside bounds by delegating to TextPainter2 with the given scale and font.
   */
  public static void paintText(Graphics graphics, Rectangle2D bounds, double scaleX, double scaleY,
                               String textKey, Font font) {
    Graphics2D g = (Graphics2D) graphics.create();
    TextPainter2.drawTextWithFont(graphics, bounds, scaleX, scaleY, textKey, font, 0);
    g.dispose();
  }


  public void paintField(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics.create();
    Insets insets = getInsets();
    Rectangle r = new Rectangle(insets.left, insets.top,
                                getWidth() - insets.left - insets.right,
                                getHeight() - insets.top - insets.bottom);
    g.setColor(getBackground());
    g.fillRect(r.x, r.y, r.width, r.height);
    // Text area is the inner rectangle inset one more pixel per side; e.g. an inner 100x20 at
    // (2,2) becomes 98x18 at (3,3).
    r.grow(-1, -1);
    Rectangle2D.Double bounds = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());

    g.setColor(getForeground());
    // Uses the unscaled theme font with scaleX and scaleY passed separately, so fontScale has no
    // effect on this path.
    paintText(g, bounds, scaleX, scaleY, maskedText(), config.getFont());
    g.dispose();
  }


  /**
   * Yields one echo character per typed character, so its length equals the password length.
   */
  private String maskedText() {
    char[] arr = getPassword();
    for (int i = 0; i < arr.length; i++) {
      arr[i] = getEchoChar();
    }
    return new String(arr);
  }


  /**
   * Walks up the parents to the nearest JLayeredPane, or returns null if there is none; each
   * parent is cast to JComponent, so the chain must consist of JComponents up to that pane.
   */
  private JComponent findLayeredPane() {
    JComponent component;

    component = (JComponent) getParent();
    while (component != null) {
      if (component instanceof JLayeredPane) {
        return component;
      }
      component = (JComponent) component.getParent();
    }
    return null;
  }


  /**
   * Returns true only when the shrink factor changed to an accepted value, telling callers to
   * reapply the font. It applies only to an embedded theme font, and empty text resets the factor
   * to 1.0.
   */
  private boolean updateFontScale() {
    String text;
    Font font;
    Font newFont;
    FontRenderContext context;
    double width;
    double maxWidth;
    double scale = 1.0;

    if (config == null) {
      return false;
    }
    if (!config.isEmbeddedFont()) {
      return false;
    }

    text = maskedText();

    if (text.length() > 0) {
      font = config.getFont();
      newFont = font.deriveFont(AffineTransform.getScaleInstance(scaleX, scaleY));
      context = new FontRenderContext(newFont.getTransform(), true, true);
      width = new TextLayout(text, newFont, context).getBounds().getWidth();
      // Example: mask width 180 and inner width 150 give a limit of 135 and scale 0.75; a width of
      // 500 would give 0.27.
      maxWidth = 0.9 * (getBounds().getWidth() - getInsets().left - getInsets().right);
      if (width >= maxWidth) {
        scale = (maxWidth / width);
      } else {
        scale = 1.0;
      }
    }

    if (scale == fontScale) {
      return false;
    } else if (!(scale >= 0.3)) {
      return false;
    } else {
      fontScale = scale;
      return true;
    }
  }


  /**
   * On macOS the theme's scaled font gets only scaleY times fontScale; elsewhere the font is
   * stretched by scaleX times fontScale across and scaleY down. A failure is printed and the
   * current font stays.
   */
  private void applyFont() {
    try {
      if (Utilities.IS_OS_MAC) {
        setFont(config.getScaledFont(scaleY * fontScale));
      } else {
        setFont(config.getFont().deriveFont(AffineTransform.getScaleInstance(scaleX * fontScale, scaleY)));
      }
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }


  public Rectangle2D getRectangle() {
    return bounds;
  }


  /**
   * Each scaled value is truncated, then the rectangle grows by the insets; e.g. bounds
   * (10,20,100,15) at scale 1.5 with insets of 2 give (13,28) and size 154x26.
   */
  public void setScale(double sx, double sy) {
    int x = (int) (bounds.getX() * sx);
    int y = (int) (bounds.getY() * sy);
    int w = (int) (bounds.getWidth() * sx);
    int h = (int) (bounds.getHeight() * sy);

    scaleX = sx;
    scaleY = sy;
    applyFont();

    Insets insets = getInsets();
    super.setBounds(new Rectangle(x - insets.left, y - insets.top,
                                  w + insets.left + insets.right,
                                  h + insets.top + insets.bottom));
  }


  public int getMaxLength() {
    return 0;
  }


  /**
   * Only the stored and model bounds move; the pixel position follows on the next setScale.
   */
  public void shiftVertical(float f) {
    bounds.y += f;
    model.setBounds(bounds);
  }


  public void shiftHorizontal(float f) {
    bounds.x += f;
    model.setBounds(bounds);
  }


  /**
   * The copy wraps a cloned model and is built by the constructor, so scale, binding and listeners
   * are not carried over.
   */
  public Object clone() {
    return new PasswordField(config, (Caption) model.clone());
  }


  public int getIndex() {
    return charLimit;
  }


  public String getInternedName() {
    return textKey.intern();
  }


  /**
   * An empty password reads as null, and setFieldValue(null) empties the field.
   */
  public Object getFieldValue() {
    if (getPassword().length > 0) {
      return new String(getPassword());
    } else {
      return null;
    }
  }


  public void setFieldValue(Object value) {
    if (value == null) {
      setText("");
    } else {
      setText(value.toString());
    }

  }


  public void setIndex(int val) {
    charLimit = val;
  }


  public void setSelectable(boolean b) {
  }


  public SceneNode getFormNode() {
    return model;
  }


  /**
   * refresh runs while binding is still set, pushing a final match result before the references
   * are dropped; the click delegate is cleared even when nothing was bound.
   */
  public void unbind() {
    if (binding != null) {
      binding.setFrozen(false);
      binding.removeValueUpdatedListener(valueListener);
      refresh();
      binding = null;
      valueListener = null;
      visibilityRule = null;
    }
    delegateMouseListener = null;
  }


  /**
   * Only BooleanValue nodes are accepted, and other nodes are ignored; the listener is created
   * once and reused across rebinds.
   */
  public void bind(ValueNode b) {
    if (b instanceof BooleanValue) {
      binding = (BooleanValue) b;
      PropHelper.setAttachmentProps(b, this);
      setVisible(binding.isEnabled());
      if (valueListener == null) {
        valueListener = new PasswordValueListener(this);
      }
      binding.addValueUpdatedListener(valueListener);
    }
  }


  public String getControlId() {
    return getFormNode().getDisplayName();
  }


  /**
   * An unbound field counts as valid; a bound one is valid while the binding is enabled.
   */
  public boolean isValueValid() {
    if (binding != null) {
      return binding.isEnabled();
    } else {
      return true;
    }
  }


  public void addChangeListener(ChangeListener listener) {
  }


  public int getIndex2() {
    return index;
  }


  public void setIndex2(int index) {
    this.index = index;
  }


  public boolean isTableCell() {
    return false;
  }


  public void setTableCell(boolean b) {
  }


  public void setReadOnly(boolean b) {
  }


  // [MouseListener implementation] ===============================================

  public void mouseClicked(MouseEvent evt) {
    // Clicks, presses and releases are passed on to the parent when it is a MouseListener.
    if (getParent() instanceof MouseListener) {
      ((MouseListener) getParent()).mouseClicked(evt);
    }
  }


  public void mousePressed(MouseEvent evt) {
    if (getParent() instanceof MouseListener) {
      ((MouseListener) getParent()).mousePressed(evt);
    }
  }


  public void mouseReleased(MouseEvent evt) {
    if (getParent() instanceof MouseListener) {
      ((MouseListener) getParent()).mouseReleased(evt);
    }
  }


  public void mouseEntered(MouseEvent evt) {
    // The hover border is applied only while unfocused and enabled, so it never replaces the focus
    // border; the delegate still hears every enter.
    if (!hasFocus() && isEnabled()) {
      hovered = true;
      setBorder(config.foregroundBorderFor(highlighted));
    }
    if (delegateMouseListener != null) {
      delegateMouseListener.mouseEntered(evt);
    }
  }


  public void mouseExited(MouseEvent evt) {
    // Exits are not passed on to the delegate listener.
    if (!hasFocus() && isEnabled()) {
      hovered = false;
      setBorder(config.secondaryBackgroundBorderFor(highlighted));
    }
  }


  // [/MouseListener implementation] ===============================================

  // [FocusListener implementation] ===============================================

  public void focusGained(FocusEvent evt) {
    JComponent pane = findLayeredPane();
    if (pane != null) {
      Rectangle rect = getBounds();
      // The rectangle grows by its own size on each side, so three times the field is scrolled
      // into view; e.g. 100x20 at (50,40) becomes 300x60 at (-50,20).
      rect.grow(rect.width, rect.height);
      pane.scrollRectToVisible(rect);
    }
    if (config != null) {
      setBorder(config.linkBorderFor(highlighted));
    }
    // With all text selected, the next keystroke replaces the whole entry.
    selectAll();
  }


  public void focusLost(FocusEvent evt) {
    if (config != null) {
      setBorder(config.backgroundBorderFor(highlighted));
    }
    // The caret resets before refresh pushes the final match result into the binding.
    setCaretPosition(0);
    refresh();
  }

  // [/FocusListener implementation] ===============================================

  public void refresh() {
    if (binding != null) {
      // Writes true only for an exact, case-sensitive match with the model label.
      binding.setValue(expectedPassword.equals(new String(getPassword())));
    }
  }


  // [DocumentListener implementation] ===============================================


  public void removeUpdate(DocumentEvent evt) {
    // Inserts and removals both re-measure the mask; the font is reapplied only when the factor
    // changed.
    if (updateFontScale()) {
      applyFont();
    }
  }


  public void insertUpdate(DocumentEvent evt) {
    if (updateFontScale()) {
      applyFont();
    }
  }


  public void changedUpdate(DocumentEvent evt) {
  }

  // [/DocumentListener implementation] ===============================================

  public boolean isLocked() {
    return model.isLocked();
  }


  public void setClickable(boolean b, MouseListener listener) {
    // Stores the listener for mouseEntered forwarding; b is not used.
    delegateMouseListener = listener;
  }


  void scheduleRepaint() {
    SwingUtilities.invokeLater(new PasswordRepaintTask(this));
  }


  public void setVisible(boolean b) {
    // A requested visibility is combined with the style rule, so a field hidden by the rule stays
    // hidden even when its binding is enabled.
    b = isVisibleAllowed() && b;
    super.setVisible(b);
  }


  private boolean isVisibleAllowed() {
    if (visibilityRule != null && getFormNode() != null) {
      // The rule decides using the form node's priority.
      return visibilityRule.matchesVisible(getFormNode().getPriority());
    }
    return true;
  }


  public void setStyle(DataModule module) {
    this.visibilityRule = module;
  }


  public void activate() {
    highlighted = true;
    setBorder(config.backgroundBorderFor(highlighted));
    // Re-runs setScale with the current scale because the new border can change the insets used to
    // size the component.
    setScale(scaleX, scaleY);
  }


  public void deactivate() {
    setBorder(config.getBackgroundBorder());
    highlighted = false;
    setScale(scaleX, scaleY);
  }

}
