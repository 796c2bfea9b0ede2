/*
 * A form text area that shows and edits the value of a ChoiceItem placed by a Legend layout model.
 * The constructor copies the model's bounds, limits and flags, and initialize wires up the
 * document, focus keys and colors. For bound areas it also adds a StateButton toggle and a
 * TextClearKeyListener. After bind attaches an item, RecordValueListener and RecordRefreshListener
 * call back into refreshState and updateColors, while focusLost and refresh write the typed text
 * back to the item. Document edits refit the font width through updateFitScale and updateFont, and
 * setScale places the component at the model bounds times the zoom. When unfocused, the area
 * paints its own lines instead of the standard text view.
 */
package unnamed;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.CopyrightText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public final class BoundTextArea extends JTextArea
implements ChangeSource, LayoutItem, ActivatableTarget, Refreshable2, FocusListener, MouseListener, ChangeListener, DocumentListener {
    
    /**
     * Loaded once for all instances. It is drawn in the top-left corner only when the area is
     * unfocused, active, emphasized and showRequiredIcon is set.
     */
    private static final ImageIcon requiredIcon = Resources2.getIcon("required_field.icon");
    
    /// Fields
    
    Theme2 style;
    
    /**
     * Layout model that supplies bounds, limits and flags; shiftVertical and shiftHorizontal push
     * changed bounds back to it.
     */
    Legend model;
    
    /**
     * Unscaled position and size from the model. setScale multiplies them by the zoom, and the
     * shift methods change them in place.
     */
    private Rectangle2D.Float baseBounds;
    
    /**
     * Line limit taken from the model's level; 0 turns off the font refresh in checkLineCount.
     */
    private int maxLines = 0;
    
    /**
     * Exposed through getIndex and setIndex, and set from the same model level as maxLines.
     */
    private int columns = 0;
    
    private String keyName;
    
    /**
     * Set from the model's allowsChildren flag. Only bound areas get the toggle, the clearing key
     * listener and the linked or unlinked colors.
     */
    boolean bound = false;
    
    private boolean autoSize = true;
    
    private boolean readOnly = false;
    
    private boolean bold = false;
    
    /**
     * Zoom factors last given to setScale, reused for the font, the required icon size and the
     * toggle bounds.
     */
    private double scaleX = 1.0;
    
    private double scaleY = 1.0;
    
    /**
     * Horizontal shrink factor that keeps the widest line inside the area. updateFitScale keeps it
     * between 0.3 and 1, and updateFont applies it.
     */
    private double fitScale = 1.0;
    
    private double fallbackScale = 1.0;

    /**
     * Line count seen at the last check, so checkLineCount reacts only to a change.
     */
    private int lineCount = 1;
    
    /**
     * Link toggle, created only for bound areas; its state 0 means linked and 1 means unlinked.
     */
    private StateButton toggle = null;
    
    private String description = "";
    
    /**
     * The bound value. It is null before bind, after unbind, and when the model is disabled.
     */
    protected ChoiceItem item = null;  
    
    private int rowIndex = -1;
    
    /**
     * Single slot filled by addChangeListener, so a later call replaces the earlier listener; it
     * is fired on a left double-click.
     */
    protected ChangeListener doubleClickListener = null;
    
    /**
     * Handed to the toggle as its extra listener when setScale moves the toggle onto the layered
     * pane.
     */
    protected ChangeListener popupListener = null;
    
    /**
     * This listener and the next are created on the first bind and reused by later binds until
     * unbind drops them.
     */
    private RecordValueListener valueListener = null;
    
    private RecordRefreshListener refreshListener = null;
    
    /**
     * Set by setClickable; it receives only mouseEntered events.
     */
    private MouseListener mouseListener = null;
    
    private boolean tableCell = false;
    
    /**
     * Chooses how emphasis is shown: by the corner icon when true, by the required background
     * color when false.
     */
    protected boolean showRequiredIcon = true;
    
    /**
     * Set by setStyle. When present, setVisible hides the area unless the filter matches the form
     * node's priority.
     */
    private DataModule visibilityFilter;
    
    /**
     * Set by activate and cleared by deactivate; it picks the highlighted variant of each border.
     */
    private boolean highlighted = false;
    
    /// Constructors
    
    public BoundTextArea(Theme2 style, Legend model) {
        super();
        
        this.style = style;
        this.model = model;
        
        // getInternedName interns again, so keyName is interned either way.
        keyName = model.getKeyName().intern();
        // Stored as returned; the shift methods mutate this object and then pass it to
        // model.setBounds.
        baseBounds = model.getBounds();
        columns = model.getLevel();
        bound = model.allowsChildren();
        autoSize = model.isFormReadOnly();
        maxLines = model.getLevel();
        readOnly = model.isReadOnly();
        description = model.getLabel();
        bold = model.isBold();
        showRequiredIcon = this.style.isShowRequiredIcon();
        
        // Runs last because initialize reads bound, readOnly and description, which are set above.
        initialize();
    }
    
    public void clearBinding() {
        // Drops every reference to the model, style, item and listeners. updateFont,
        // updateFitScale and the focus handlers check style for null, but most other methods read
        // style or model directly, so the area should not be used after this.
        style = null;
        model = null;
        item = null;
        
        valueListener = null;
        refreshListener = null;
        mouseListener = null;
        popupListener = null;
    }

    /// Internal
    
    private void initialize() {
        setupFocusKeys();
        setLineWrap(false);
        setWrapStyleWord(false);
        
        // The style builds the document for this owner. The document listener added below attaches
        // to this new document, so it must come after this call.
        setDocument(style.createDocument(this));
        
        // Not opaque, because paintComponent fills the background itself inside the insets.
        setOpaque(false);
        setBorder(style.getBackgroundBorder());

        // Base colors, replaced by updateColors further down once readOnly and the link state are
        // taken into account.
        setBackground(style.getTextBackground());
        setForeground(style.getTextForeground());
        
        setSelectionColor(style.getHighlightColor());
        setSelectedTextColor(style.getHighlightTextColor());
        
        // Baseline for checkLineCount.
        lineCount = getLineCount();

        if (bound) {
            toggle = style.createListenerAdapter(this);
            addKeyListener(new TextClearKeyListener(this));
        }
        
        addMouseListener(this);
        addFocusListener(this);
        getDocument().addDocumentListener(this);
        
        setEditable(!readOnly);
        
        updateColors();
        
        // An empty label leaves the accessible description and the tooltip unset.
        if (description.length() > 0) {
            getAccessibleContext().setAccessibleDescription(description);
            setToolTipText(CopyrightText.toDisplayText(description));
        }
    }
    
    void updateColors() {
        setBackground(computeBackground());
        setForeground(computeForeground());
    }
    
    /**
     * The order matters: read-only wins over both link states. Emphasis is shown by color only
     * when showRequiredIcon is off; otherwise the corner icon shows it instead.
     */
    private Color computeBackground() {
        if (readOnly) {
            return style.getReadOnlyColor();
        }
        if (isUnlinked()) {
            return style.getUnlinkedColor();
        }
        if (isLinked()) {
            return style.getLinkedColor();
        }
        if (isEmphasized() && !showRequiredIcon) {
            return computeRequiredColor();
        }
        return style.getTextBackground();
    }
    
    private Color computeForeground() {
        if (readOnly) {
            return style.getReadOnlyTextColor();
        }
        if (isUnlinked()) {
            return style.getUnlinkedTextColor();
        }
        if (isLinked()) {
            return style.getLinkedTextColor();
        }
        return style.getTextForeground();
    }
    
    private Color computeRequiredColor() {
        // Selection takes priority over the active state: a selected item gets the caret color, an
        // active field the menu text color, and anything else the icon color.
        if (isItemSelected()) {
            return style.getCaretColor();
        } 
        if (isActiveField()) {
            return style.getMenuTextColor();
        }
        return style.getIconColor();
   }
    
    private boolean isItemSelected() {
        if (item != null) {
            return item.isEffectivelySelected();
        }
        return false;
    }
    
    /**
     * True when a bound item with a parent is detached from it. It is the exact complement of
     * isLinked for such an item; otherwise both are false.
     */
    private boolean isUnlinked() {
        if (bound && item != null && item.hasParent()) {
            return !item.isLinked();
        }
        return false;
    }
    
    private boolean isLinked() {
        if (bound && item != null && item.hasParent()) {
            return item.isLinked();
        }
        return false;
    }
    
    public void paintComponent(Graphics graphics) {
        // Works on a copy of the graphics so hint and color changes do not leak to the caller; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) graphics.create();
        
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Insets insets = getInsets();
        
        // Content area inside the border insets, filled with the current background because the
        // component is not opaque.
        Rectangle rectangle = new Rectangle(
                insets.left, 
                insets.top, 
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom
        );
        
        g2.setColor(getBackground());        
        g2.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            
        // Focused, the standard JTextArea painting shows caret and selection. Unfocused,
        // CheckLinkComponent.paintLines draws the lines in a rectangle one pixel smaller on each
        // side.
        if (hasFocus()) {
            super.paintComponent(g2);
        } 
        else {            
            rectangle.grow(-1, -1);
            Rectangle2D.Double bounds2D = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
            
            // String.split drops trailing empty strings, so trailing blank lines are not painted;
            // "a\n\n" gives only "a".
            String[] lines = getText().split("\\n");
            g2.setColor(getForeground());

            CheckLinkComponent.paintLines(g2, bounds2D, lines, getFont(), 10, bold);
            
            if (!isReadOnly() && isActiveField() && isEmphasized() && showRequiredIcon) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                
                // The icon shrinks with the vertical zoom but never grows. For an icon 16 pixels
                // high it is 12 at scaleY 0.75 and stays 16 at scaleY 2. The height is used for
                // both sides.
                int min = Math.min(requiredIcon.getIconHeight(), (int) (requiredIcon.getIconHeight() * scaleY));
                g2.drawImage(requiredIcon.getImage(), insets.left, insets.top, min, min, this);
            }
            
            // The marker placement uses getBounds, which is in the parent's coordinates.
            CornerMarkerPainter.paintMarker(g2, model, getBounds());
        }
        
        g2.dispose();
    }      
    
    /**
     * Emphasis means the model is locked or the bound item reports read-only; with no item, only
     * the lock counts.
     */
    public boolean isEmphasized() {
        boolean itemReadOnly = false;
        
        if (item != null) {
            itemReadOnly = item.isReadOnly();
        }
        
        return model.isLocked() || itemReadOnly;
    }
        
    /**
     * Paints an item's text without a component, using the legend's bounds and the font of the
     * theme layer for the legend's kind. Resolved items are skipped.
     */
    public static void paintText(Graphics graphics, Legend legend, ChoiceItem item) {
        if (item.isResolved()) {
            return;
        }
        
        Theme2 theme = legend.getOwner().getLayerAt(legend.getKind());
        String[] lines = item.getText().split("\\n");
        
        CheckLinkComponent.paintLines(graphics, legend.getBounds(), lines, theme.getFont(), 10, legend.isBold());
    }
    
    private JComponent findLayeredPane() {
        // Each parent is cast to JComponent, so every ancestor below the layered pane must be one.
        // Returns null when the chain ends without a JLayeredPane.
        JComponent ancestor = (JComponent) getParent();
        
        while (ancestor != null) {
            if (ancestor instanceof JLayeredPane) {
                return ancestor;
            }
            ancestor = (JComponent) ancestor.getParent();
        }
        
        return null;
    }

    private boolean updateFitScale() {
        // Returns true only when fitScale changed, which tells the caller to run updateFont.
        // Nothing is fitted without a style or when the style's font is not embedded.
        if (style == null) {
            return false;
        }
        
        if (!style.isEmbeddedFont()) {
            return false;
        }

        double tmpScale = 1.0;
        ArrayList results = new ArrayList(getLineCount());
        
        // Each non-empty line gets its own scale; lines whose offsets can't be read are skipped.
        for (int i = 0; i < getLineCount(); i++) {
            int start;
            String line = new String();
            
            try {
                start = getLineStartOffset(i);
                line = getText(start, getLineEndOffset(i) - start);
            } catch (BadLocationException e) {
                continue;
            }
            
            if (line.length() > 0) {
                // Measured with the zoomed font but without fitScale, so the result is the factor
                // needed relative to full width.
                Font font = style.getFont().deriveFont(AffineTransform.getScaleInstance(scaleX, scaleY));
                FontRenderContext context = new FontRenderContext(font.getTransform(), true, true);
                Rectangle2D rectangle = new TextLayout(line, font, context).getBounds();
                double width = rectangle.getWidth();
                double maxWidth = (getBounds().getWidth() - getInsets().left - getInsets().right) * 0.95;
                if (width >= maxWidth) {
                    tmpScale = maxWidth / width;
                } else {
                	tmpScale = 1.0;
                }
                results.add(new Double(tmpScale));
            }
        }
        
        // The smallest line scale wins. The loop above leaves tmpScale at the last line's value,
        // which is also in the list, so the result is the minimum, or 1.0 when there is no
        // non-empty line.
        for (int j = 0; j < results.size(); j++) {
            Double lineScale = (Double) results.get(j);
            tmpScale = Math.min(tmpScale, lineScale.doubleValue());
        }
        
        if (tmpScale != fitScale) {
            // Scales below 0.3 are ignored: fitScale keeps its old value and no font update is
            // requested.
            if (tmpScale >= 0.3) {
                fitScale = tmpScale;
                return true;
            }
            else {
                return false;
            }
        }
        
        return false;
    }
    
    public void checkLineCount() {
        // Acts only when there is a line limit and the count changed. The font update is queued
        // with invokeLater, so it runs after the current document notification.
        if (maxLines != 0 && getLineCount() != lineCount) {
            lineCount = getLineCount();
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateFont();
                }
            });
        }
    }
    
    // Tab moves focus forward; Shift+Tab and Shift+Enter move it backward
    private void setupFocusKeys() {
        // Built from the default traversal key sets plus Tab. The plain Tab then moves focus instead of
        // inserting a tab character.
        Set forward = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        Set modForward = new HashSet(forward);
        modForward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, modForward);
        
        Set backward = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        Set modBackward = new HashSet(backward);
        modBackward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
        modBackward.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, modBackward);
    }

    void updateFont() {
    	// Does nothing after clearBinding.
    	if (style == null) {
            return;
        }
        
        try {
            // On macOS the style's scaled font takes one factor, scaleY times fitScale. Elsewhere
            // fitScale narrows only the width: scaleX 1.5 and fitScale 0.8 give a horizontal
            // factor of 1.2, with scaleY unchanged.
            if (Utilities.IS_OS_MAC) {
                setFont(style.getScaledFont(scaleY * fitScale));
            } else {
                Font font = style.getFont().deriveFont(AffineTransform.getScaleInstance(scaleX * fitScale, scaleY));
                setFont(font);
            }
        } catch (Exception e) {
            // A failure is printed and the current font is kept.
            e.printStackTrace(System.err);
        }        
    }   
    
    public boolean isCaretOnFirstLine() {
        // An invalid caret offset counts as the first line here, and as the last line in
        // isCaretOnLastLine.
        try {
            return (getLineOfOffset(getCaretPosition()) == 0);
        } catch (BadLocationException e) {
            return true;
        }
    }
    
    public boolean isCaretOnLastLine() {
        try {
            return (getLineOfOffset(getCaretPosition()) == getLineCount() - 1);
        } catch (BadLocationException e) {
            return true;
        }
    }
    
    /// Implicit Getters/Setters

    public boolean isReadOnly() { return readOnly; }
    
    public Rectangle2D getRectangle() { return baseBounds; }
    
    public int getMaxLength() { return 0; }
    
    public int getIndex() { return columns; }
    
    public String getInternedName() { return keyName.intern(); } 
    
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        setEditable(!readOnly);
        updateColors();
    }

    public void shiftVertical(float shift) {
        // Only the model bounds move; the component stays where it is until setScale runs again.
        baseBounds.y += shift;
        model.setBounds(baseBounds);
    }
    
    public void shiftHorizontal(float shift) {
        baseBounds.x += shift;
        model.setBounds(baseBounds);
    }
    
    public void setIndex(int set) {
        columns = set;
    }

    public void setScale(double sx, double sy) {
        // Casts truncate. Example: base (10, 20, 100, 30) with sx 1.5 and sy 2 gives (15, 40, 150,
        // 60). With insets of 2 on every side, the component bounds become (13, 38, 154, 64).
        int x = (int) (baseBounds.getX() * sx);
        int y = (int) (baseBounds.getY() * sy);
        int w = (int) (baseBounds.getWidth() * sx);
        int h = (int) (baseBounds.getHeight() * sy);
        
        scaleX = sx;
        scaleY = sy;
        
        // The font is updated for the new zoom before the bounds change.
        updateFont();
        
        Insets insets = getInsets();
        // Grown by the insets so the text content, not the border, fills the scaled rectangle.
        super.setBounds(new Rectangle(x - insets.left, y - insets.top, w + insets.left + insets.right, h + insets.top + insets.bottom));
        
        if (bound && toggle != null) {
            toggle.setBoundsFrom(baseBounds, scaleX, scaleY);
            // The first time the toggle is not a sibling, it is moved onto the modal layer, once
            // there is a JLayeredPane ancestor.
            if (!getParent().equals(toggle.getParent()) && findLayeredPane() != null) {
                findLayeredPane().add(toggle, JLayeredPane.MODAL_LAYER);
                toggle.setExtraListener(popupListener);
            }
        }
    }    
    
    /**
     * Empty text is reported as null, and setFieldValue(null) writes empty text, so "" and null
     * round-trip.
     */
    public Object getFieldValue() {
        if (getText().length() > 0) {
            return new String(getText());
        }
        return null;
    }
    
    public void setFieldValue(Object value) {
        if (value == null) {
            setText("");
        } else {
            // Any non-null value is shown through its toString.
            setText(value.toString());
        }
    }
    
    public void setSelectable(boolean selectable) {
        // Sets the background directly, bypassing computeBackground; the next updateColors call
        // replaces it.
        setBackground(selectable ? style.getSelectedRowColor() : style.getTextBackground());
    }
    
    public SceneNode getFormNode() { return model; }
    
    /// MVC Binders
    
    public void unbind() {
        if (item != null) {
            item.setFrozen(false);
            
            // Listeners are removed before refresh writes the text back, so events caused by that
            // write no longer reach this area.
            item.removeValueUpdatedListener(valueListener);
            item.removeConnectionListener(refreshListener);
            
            refresh();
            
            item = null;
            valueListener = null;
            refreshListener = null;
            visibilityFilter = null;
        }
        
        // Cleared even when no item was bound.
        doubleClickListener = null;
        mouseListener = null;
    }
    
    public void bind(ValueNode anItem) {
        // A disabled model makes the area inert and leaves item unset.
        if (!model.isEnabled()) {
            setEditable(false);
            setFocusable(false);
            setToolTipText(model.getDescription());
            return;
        }
        if (anItem instanceof ChoiceItem) {
            item = (ChoiceItem) anItem;
            
            PropHelper.setAttachmentProps(anItem, this);
          
            // The item's computed value is shown before the state and listeners are set up.
            setFieldValue(item.computeValue());
            
            if (bound) {
                refreshState();
            }
            
            // A required item is shown read-only, the same as a read-only model.
            setReadOnly(model.isReadOnly() || item.isRequired());
            // Goes through the setVisible override, so the visibility filter can still hide the
            // area.
            setVisible(item.isEnabled());
            
            // Listeners are reused across binds; unbind removes and drops them.
            if (valueListener == null) {
                valueListener = new RecordValueListener(this);
            }
            item.addValueUpdatedListener(valueListener);
            
            if (refreshListener == null) {
                refreshListener = new RecordRefreshListener(this);
            }
            
            item.addConnectionListener(refreshListener);
                      
            // An index of -1 means no row. Otherwise the accessible description gets a one-based
            // row prefix: index 0 gives "Row 1 " followed by the label.
            if (item.getIndex() != -1) {
                String prefix = new String();

                String rowLabel = "Row " + String.valueOf(item.getIndex() + 1) + " ";
                getAccessibleContext().setAccessibleDescription(rowLabel + description);
            }
        }
    }
    
    private void cancelEditing() { 
        // Assumes an item is bound; relink and stateChanged check that first.
        item.link();
        refreshState();
    }
    
    void startEditing() {
        item.detach();
        refreshState(); 
    }       
    
    /**
     * A linked item locks the text and sets toggle state 0. An unlinked item unlocks
     * it and sets state 1. Items that are not indexed are always editable, with the toggle hidden.
     */
    void refreshState() {
    	// The text is reloaded from the item on every call, replacing any text not yet written
    	// back.
    	setFieldValue(item.computeValue());
        updateColors();
        
        if (isLinked()) {
            setEditable(false);
            if (toggle != null) {
                toggle.setState(0);
            }
        } else if (isUnlinked()) {
            setEditable(true);
            if (toggle != null) {
                toggle.setState(1);
            }
        }
        
        // Runs after the link branch and overrides it for an item with no parent.
        if (!item.hasParent()) {
            setEditable(true);
            if (toggle != null) {
                toggle.setVisible(false);
            }
        }
        
        if (readOnly && toggle != null) {
            toggle.setVisible(false);
        }

        // Layout and repaint are queued so they run after the current event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                invalidate();
                repaint();
            }
        }); 
    }
    
    /// Implicit Wrappers
    
    public String getControlId() { return getFormNode().getDisplayName(); }  
    
    public boolean isActiveField() {
        // With no item the area counts as active.
        if (item != null) {
            return item.isResolved();
        }
        return true;
    }
    
    public boolean isValueValid() {
        if (item != null) {
            return item.isEnabled();
        }
        return true;
    }
    
    public void addChangeListener(ChangeListener listener) { doubleClickListener = listener; }
    
    public int getIndex2() { return rowIndex; }
    
    public void setIndex2(int index) { rowIndex = index; }
    
    public boolean isLocked() { return model.isLocked(); }
    
    public void setClickable(boolean display, MouseListener listener) {
        mouseListener = listener;
    }
    
    public boolean isTableCell() { return tableCell; }
    
    public void setTableCell(boolean tableCell) { this.tableCell = tableCell; }
    
    /**
     * Active means the bound item is detached from its parent.
     */
    public boolean isActive() { return isUnlinked(); }
    
    public void relink() {
        // Only bound items with a parent can be relinked; otherwise nothing happens.
        if (bound && item != null && item.hasParent()) {
           cancelEditing();
        }
    }
    
    public void setChangeListener(ChangeListener listener) { popupListener = listener; }
    
    public StateButton getChangeSupport() { return toggle; }
 
    /// MouseListener Methods
    
    public void mouseClicked(MouseEvent event) {
        // A left double-click goes to doubleClickListener when one is set and is then not
        // forwarded. Other clicks go to the parent if it listens for mouse events.
        if (doubleClickListener != null && event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
            doubleClickListener.stateChanged(new ChangeEvent(this));
        } else if (getParent() instanceof MouseListener) {
            ((MouseListener) getParent()).mouseClicked(event);
        }
    }
    
    public void mousePressed(MouseEvent event) {
        if (getParent() instanceof MouseListener) {
            ((MouseListener) getParent()).mousePressed(event);
        }
    }
    
    public void mouseReleased(MouseEvent event) {
        if (getParent() instanceof MouseListener) {
            ((MouseListener) getParent()).mouseReleased(event);
        }
    }
    
    public void mouseEntered(MouseEvent event) {
        // The hover border is applied only while unfocused and enabled, so the focus border stays
        // during editing.
        if (!hasFocus() && isEnabled()) {
            setBorder(style.foregroundBorderFor(highlighted));
        }
        if (mouseListener != null) {
            mouseListener.mouseEntered(event);
        }
    }
    
    public void mouseExited(MouseEvent event) {
        if (!hasFocus() && isEnabled()) {
            setBorder(style.secondaryBackgroundBorderFor(highlighted));
        }
    }
    
    /// Other Listener Methods
    
    public void focusGained(FocusEvent event) {
        Rectangle bounds = getBounds();
        // Rectangle.grow adds the width and height on each side, tripling the area: (50, 50, 100,
        // 20) becomes (-50, 30, 300, 60), so the surroundings scroll into view too.
        bounds.grow(bounds.width, bounds.height);
        
        JComponent component = findLayeredPane();
        if (component != null) {
            component.scrollRectToVisible(bounds);
        }
        if (style != null) {
            setBorder(style.linkBorderFor(highlighted));
        }
    }
    
    public void focusLost(FocusEvent event) { 
        if (style != null) {    
            setBorder(style.backgroundBorderFor(highlighted));
        }
        
        // The caret goes back to the start, then refresh writes the text to the item.
        setCaretPosition(0);
        refresh();
    }
    
    public void refresh() {
        // Required items are never written from here, matching bind, which shows them read-only.
        if (item != null && !item.isRequired()) {
        	
            // Non-empty text is always written. Empty text is written only to clear an unresolved
            // item that still has text, so clearing a resolved item or an already empty one writes
            // nothing.
            if (getText().length() != 0 || (!item.isResolved() && item.getText().length() != 0)) {
                item.setValue(getText());
            }
            if (item.isReadOnly()) {
                updateColors();
            }
        }
    }
    
 
    public void removeUpdate(DocumentEvent event) { 
        // Each insertion or removal first refits the width and then checks whether the line count
        // changed.
        if (updateFitScale()) {
            updateFont();
        }
        checkLineCount();
    }
    
    public void insertUpdate(DocumentEvent event) { 
        if (updateFitScale()) {
            updateFont();
        }
        checkLineCount();
    }
    
    /**
     * Attribute changes don't affect plain text, so they are ignored.
     */
    public void changedUpdate(DocumentEvent event) { /* ignored */ }

    public int getMaxLines() { return maxLines; }
    
    public void stateChanged(ChangeEvent event) { 
        // Only events from a StateButton are handled; other sources are ignored.
        if (event.getSource() instanceof StateButton) {
            if (item == null || toggle == null) {
                return;
            }

            // State 1 detaches the item and saves the current text as its own value. State 0
            // relinks the item and shows its computed value again.
            if (toggle.getState() == 1) {
                startEditing();
                item.setValue(getFieldValue());
            } else {
                cancelEditing();
                setFieldValue(item.computeValue());
            }
            
            // Focus returns to the area after the toggle click has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    requestFocusInWindow();
                }
            });
        }
    }
    
    private void prepareForPaste() {
        // Pasting into a linked, bound, editable item detaches it first, so the pasted text is
        // edited as the item's own value.
        if (item != null && !isReadOnly() && bound && item.isLinked()) {
            startEditing();
        }
    }

    public void paste() {
        prepareForPaste();
        super.paste();
    }
    
    void repaintLater() {
    	
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                invalidate();
                repaint();
            }
        });
    }
    
    public void setVisible(boolean display) {
        // The filter can force the area hidden but never forces it visible.
        if (!isVisibleAllowed()) {
            display = false;
        }
        
        super.setVisible(display);
    }
    
    private boolean isVisibleAllowed() {
        // With no filter or no form node, visibility is not restricted.
        if (visibilityFilter != null && getFormNode() != null) {
            return visibilityFilter.matchesVisible(getFormNode().getPriority());
        }
        return true;
    }
    
    public void setStyle(DataModule module) { visibilityFilter = module; }
    
    public Object clone() {
        // The copy gets a cloned model and the same style, but no item binding, listeners or
        // scale.
        return new BoundTextArea(style, (Legend) model.clone());
    }
    
    public void activate() {
        highlighted = true;
        // setScale is reapplied because the new border may change the insets used to size the
        // component.
        setBorder(style.backgroundBorderFor(highlighted));
        setScale(scaleX, scaleY);
    }
    
    public void deactivate() {
        setBorder(style.getBackgroundBorder());
        highlighted = false;
        setScale(scaleX, scaleY);
    }
      
}
