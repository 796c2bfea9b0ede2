/*
 * A Swing formatted text field draws one TextBlock of a scaled form, and it can be bound to a
 * ChoiceItem row. The constructor copies the block's mask, placement and styling. bind attaches
 * the row and two property listeners that pull row changes back into the field, and unbind removes
 * them after writing the edited text back through refresh. For row-bound blocks, a StateButton
 * overlay switches through stateChanged between linked (locked, showing the row's computed value)
 * and detached (editable), and typing or pasting into a linked row detaches it. setScale must run
 * to size and place the component, and activate and deactivate call it again after changing the
 * border.
 */
package unnamed;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.CopyrightText;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public final class FormattedField extends JFormattedTextField
    implements ChangeSource, LayoutItem, ActivatableTarget, Refreshable2, FocusListener, MouseListener,
        ChangeListener {

    private static final ImageIcon requiredIcon = Resources2.getIcon( "required_field.icon" );
    protected Theme2 theme;
    protected TextBlock definition;
    protected Rectangle2D.Float bounds;
    protected int index = 0;
    protected String key = "";
    /**
     * Copied from allowsChildren; it gates overlay creation, the clear-on-type key listener and
     * every link or detach path.
     */
    protected boolean rowBound = false;
    protected String mask = null;
    protected boolean showBorder = true;
    protected int alignment = SwingConstants.LEADING;
    protected boolean readOnly = false;
    protected boolean useMask = false;
    /**
     * When true, paintCells draws one character per cell; cellOffsets and cellWidths are unscaled
     * form units paired by index, and cellOffsets' length sets the cell count.
     */
    protected boolean perCharCells = false;
    protected float[] cellOffsets = null;
    protected float[] cellWidths = null;
    /**
     * Only the first character is used, as the mask placeholder in initComponent, so this must be
     * non-empty.
     */
    protected String placeholder = "_";
    /**
     * The last factors given to setScale, reused by painting, font derivation and the overlay
     * bounds.
     */
    protected double scaleX = 1, scaleY = 1;
    private StateButton overlay = null;
    protected String description = "";
    /**
     * Null while unbound; most row-dependent checks guard on null first.
     */
    protected ChoiceItem row = null;
    protected int rowIndex = -1;
    /**
     * Holds a single listener, fired by a left double-click; addChangeListener replaces it rather
     * than adding another.
     */
    protected ChangeListener activationListener = null;
    /**
     * Handed to the overlay when setScale first adds the overlay to the layered pane.
     */
    protected ChangeListener overlayListener = null;
    protected ValueUpdateListener valueListener = null;
    protected RowRefreshListener rowListener = null;
    protected MouseListener extraMouseListener = null;
    protected static char defaultPlaceholder = '_';
    protected boolean tableCell = false;
    private MaskFormatter formatter;
    protected boolean showRequiredIcon = true;
    /**
     * When set, setVisible can only hide the field, never show it against the rule.
     */
    private DataModule visibilityRule;
    /**
     * Selects the highlighted variants of the theme's borders in the focus, mouse and activation
     * handlers.
     */
    private boolean highlighted = false;

    /**
     * The copy is positional, so useMask comes from isVertical, mask from getText and description
     * from getFontName; theme and tb must be non-null because initComponent reads the theme.
     */
    public FormattedField( Theme2 t, TextBlock tb ) {
        theme = t;
        definition = tb;
        key = tb.getKeyName().intern();
        bounds = tb.getBounds();
        index = tb.getIndex();
        rowBound = tb.allowsChildren();
        showBorder = tb.isVisible();
        alignment = tb.getAlignment();
        mask = tb.getText();
        readOnly = tb.isReadOnly();
        useMask = tb.isVertical();
        placeholder = tb.getFillChar();
        perCharCells = tb.isSpaced();
        cellOffsets = tb.getOffsets();
        cellWidths = tb.getWidths();
        description = tb.getFontName();
        showRequiredIcon = t.isShowRequiredIcon();
        initComponent();
    }

    /**
     * Drops references without deregistering the row listeners, so unbind must run first if the
     * row should stop notifying this field; after this, only the focus handlers check theme for
     * null.
     */
    @Override
    public void clearBinding() {
        theme = null;
        definition = null;
        formatter = null;
        row = null;
        rowListener = null;
        valueListener = null;
        extraMouseListener = null;
    }

    /**
     * The factory's default and display formatters are plain DefaultFormatters and the mask
     * formatter is the edit formatter, so the mask only governs text while the field is being
     * edited.
     */
    private void initComponent() {
        setOpaque( false );
        setBorder( theme.getBackgroundBorder() );
        setBackground( theme.getTextBackground() );
        setForeground( theme.getTextForeground() );
        setHorizontalAlignment( alignment );
        if( rowBound ) {
            overlay = theme.createListenerAdapter( ( ChangeListener )this );
        }
        addMouseListener( this );
        addFocusListener( this );
        setSelectionColor( theme.getHighlightColor() );
        setSelectedTextColor( theme.getHighlightTextColor() );
        setFocusLostBehavior( COMMIT );
        try {
            // MaskFormatter needs every mask position filled; PartialMaskFormatter also accepts
            // text filled only up to the first unfilled placeholder.
            if( useMask ) {
                formatter = new MaskFormatter( mask );
            } else {
                formatter = new PartialMaskFormatter( this, mask );
            }
            formatter.setPlaceholderCharacter( placeholder.charAt( 0 ) );
            // Keystrokes that don't fit the mask are rejected, and the value commits only on focus
            // loss (COMMIT) or an explicit commitEdit, not on each valid keystroke.
            formatter.setAllowsInvalid( false );
            formatter.setCommitsOnValidEdit( false );
            DefaultFormatter text = new DefaultFormatter();
            DefaultFormatterFactory factory = new DefaultFormatterFactory( text, text, formatter );
            setFormatterFactory( factory );
        } catch( ParseException e ) {
            e.printStackTrace( System.err );
            setFormatterFactory( new DefaultFormatterFactory( new DefaultFormatter() ) );
        }
        if( rowBound ) {
            addKeyListener( new ClearOnTypeListener( this ) );
        }
        setEditable( !readOnly );
        refreshColors();

        if( description.length() > 0 ) {
            getAccessibleContext().setAccessibleDescription( description );
            setToolTipText( CopyrightText.toDisplayText( description ) );
        }
    }

    void refreshColors() {
        setBackground( computeBackground() );
        setForeground( computeForeground() );
    }

    /**
     * Checks go in priority order: read-only, then a detached row with a parent, then a linked one.
     * The status color is used only for a dirty or wrapped field when showRequiredIcon is off.
     */
    private Color computeBackground() {
        if( readOnly ) {
            return theme.getReadOnlyColor();
        } else if( isUnlinked() ) {
            return theme.getUnlinkedColor();
        } else if( isLinked() ) {
            return theme.getLinkedColor();
        } else if( isLocked4() && !showRequiredIcon ) {
            return computeStatusColor();
        } else
            return theme.getTextBackground();
    }

    private Color computeForeground() {
        if( readOnly ) {
            return theme.getReadOnlyTextColor();
        } else if( isUnlinked() ) {
            return theme.getUnlinkedTextColor();
        } else if( isLinked() ) {
            return theme.getLinkedTextColor();
        } else
            return theme.getTextForeground();
    }

    /**
     * Priority: a required row gives the caret color, otherwise a resolved row gives the menu text
     * color, and anything else gives the icon color.
     */
    private Color computeStatusColor() {
        if( isRowRequired() ) {
            return theme.getCaretColor();
        } else if( isRowEditable() ) {
            return theme.getMenuTextColor();
        } else
            return theme.getIconColor();
    }

    private boolean isRowRequired() {
        return row != null ? row.isRequired() : false;
    }

    /**
     * Without rowBound, a row or a parent, both this and isLinked are false, so the color checks
     * fall through to the theme's normal colors.
     */
    private boolean isUnlinked() {
        return rowBound && row != null && row.hasParent() ? !row.isLinked() : false;
    }

    private boolean isLinked() {
        return rowBound && row != null && row.hasParent() ? row.isLinked() : false;
    }

    /**
     * Focused, Swing paints the editor (caret, selection, mask) over a filled background;
     * unfocused, the text, the optional required icon and the corner marker are drawn by this
     * class; the Graphics copy is disposed either way.
     */
    @Override
    public void paintComponent( Graphics gg ) {
        Graphics2D g = ( Graphics2D )gg.create();
        if( hasFocus() ) {
            g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
            Insets insets = getInsets();
            Rectangle r = new Rectangle( insets.left, insets.top,
                                         getWidth() - insets.left - insets.right,
                                         getHeight() - insets.top - insets.bottom );
            g.setColor( getBackground() );
            g.fillRect( r.x, r.y, r.width, r.height );
            super.paintComponent( g );
        } else {
            paintText( g );

            if( isReadOnly() == false && isRowEditable() && isLocked4() && showRequiredIcon ) {
                g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                // The icon shrinks with scaleY but never grows: at height 16, scaleY 0.5 gives 8
                // and scaleY 2 gives 16; it is then centered vertically.
                int size = Math.min( requiredIcon.getIconHeight(), ( int )( requiredIcon.getIconHeight() * scaleY ) );
                Insets insets = getInsets();
                g.drawImage( requiredIcon.getImage(), insets.left, ( getHeight() - size ) / 2, size, size, this );
            }
            CornerMarkerPainter.paintMarker( g, definition, getBounds() );

        }
        g.dispose();
    }

    /**
     * True if the block is read-only or the bound row is; unbound, only the block counts.
     */
    public boolean isLocked4() {
        boolean locked = false;
        if( row != null ) {
            locked = row.isReadOnly();
        }
        return definition.isReadOnly() || locked;
    }

    public void paintText( Graphics g ) {
        if( perCharCells == true ) {
            paintCells( g );
        } else {
            paintSingle( g );
        }
    }

    /**
     * Resolved (empty) items return without drawing anything.
     */
    public static void paintCell( Graphics g, TextBlock tb, ChoiceItem ci ) {
        if( ci.isResolved() ) {
            return;
        }

        Theme2 theme = tb.getOwner().getLayerAt( tb.getKind() );
        if( tb.isSpaced() ) {
            paintCharCells( g, theme, tb.getBounds(), ci.getText(), tb.getOffsets(), tb.getWidths() );
        } else {
            TextPainter2.drawAlignedStyle( g, tb.getBounds(), ci.getText(), theme, tb.getAlignment() );
        }
    }

    /**
     * Fills the area inside the insets, then shrinks it one pixel per side so the text is clipped
     * inside the fill.
     */
    public void paintSingle( Graphics gg ) {
        Graphics2D g = ( Graphics2D )gg.create();
        Insets insets = getInsets();
        Rectangle r = new Rectangle( insets.left, insets.top,
                                     getWidth() - insets.left - insets.right,
                                     getHeight() - insets.top - insets.bottom );
        g.setColor( getBackground() );
        g.fillRect( r.x, r.y, r.width, r.height );
        r.grow( -1, -1 );
        Rectangle2D.Double clip = new Rectangle2D.Double( r.getX(), r.getY(), r.getWidth(), r.getHeight() );
        g.setColor( getForeground() );
        TextPainter2.drawText( g, clip, scaleX, scaleY, getText(), theme, getHorizontalAlignment() );

        g.dispose();
    }

    /**
     * Cell i starts at r.x + (int)(offset * scaleX) with width (int)(width * scaleX); offset 10,
     * width 8 and scaleX 1.5 give x = r.x + 15 and width 12. Every cell's background is filled,
     * empty or not, and cellWidths must be at least as long as cellOffsets.
     */
    private void paintCells( Graphics gg ) {
        Graphics2D g = ( Graphics2D )gg.create();

        Insets insets = getInsets();
        Rectangle r = new Rectangle( insets.left, insets.top,
                                     getWidth() - insets.left - insets.right,
                                     getHeight() - insets.top - insets.bottom );
        String[] text = splitChars( cellOffsets.length, getText() );
        for( int i = 0; i < cellOffsets.length; i++ ) {
            Rectangle cell = new Rectangle( r.x + ( int )( cellOffsets[ i ] * scaleX ),
                                            r.y,
                                            ( int )( cellWidths[ i ] * scaleX ),
                                            r.height );
            g.setColor( getBackground() );
            g.fillRect( cell.x, cell.y, cell.width, cell.height );
            if( text[ i ] != null ) {
                cell.grow( -1, -1 );
                Rectangle2D.Double clip = new Rectangle2D.Double( cell.getX(), cell.getY(),
                                                                  cell.getWidth(), cell.getHeight() );
                g.setColor( getForeground() );
                TextPainter2.drawText( g, clip, scaleX, scaleY, text[ i ], theme, SwingConstants.CENTER );
            }
        }
        g.dispose();
    }

    /**
     * Works in unscaled form coordinates with no background fill, drawing only the cells that
     * received a character.
     */
    public static void paintCharCells( Graphics gg, Theme2 theme, Rectangle2D r, String value, float[] cellOffsets,
                                       float[] cellWidths ) {
        Graphics2D g = ( Graphics2D )gg.create();
        String[] text = splitChars( cellOffsets.length, value );
        for( int i = 0; i < cellOffsets.length; i++ ) {
            if( text[ i ] != null ) {
                Rectangle2D.Double cell = new Rectangle2D.Double( r.getX() + cellOffsets[ i ], r.getY(),
                                                                  cellWidths[ i ], r.getHeight() );
                TextPainter2.drawAlignedStyle( g, cell, text[ i ], theme, SwingConstants.CENTER );
            }
        }
        g.dispose();
    }

    /**
     * "AB" with len 4 gives ["A", "B", null, null]; characters past len are dropped.
     */
    private static String[] splitChars( int len, String txt ) {
        String[] parts = new String[ len ];
        int tlen = txt.length();
        for( int i = 0; i < len && i < tlen; i++ ) {
            parts[ i ] = txt.substring( i, i + 1 );
        }
        return parts;
    }

    /**
     * Returns the nearest JLayeredPane ancestor, or null when none is found.
     */
    private JComponent findLayeredPane() {
        JComponent parent = ( JComponent )getParent();
        for( ; parent != null; parent = ( JComponent )parent.getParent() ) {
            if( parent instanceof JLayeredPane )
                return parent;
        }
        return null;
    }

    /**
     * On macOS the theme's font is scaled by scaleY alone; elsewhere the font is derived with a
     * transform scaling both axes. On any exception the current font stays.
     */
    private void updateFont() {
        try {
            if( Utilities.IS_OS_MAC )
                setFont( theme.getScaledFont( scaleY ) );
            else {
                AffineTransform tr = AffineTransform.getScaleInstance( scaleX, scaleY );
                setFont( theme.getFont().deriveFont( tr ) );
            }
        } catch( Exception e ) {
            e.printStackTrace( System.err );
        }
    }

    /**
     * When the text equals the formatter's rendering of null, the value is cleared before the
     * commit. A ParseException from either step leaves the value as it was.
     */
    @Override
    public void commitEdit() {
        try {
            if( getFormatter().valueToString( null ).equalsIgnoreCase( getText() ) )
                setValue( null ); // "sets empty string to null"
            super.commitEdit();
        } catch( ParseException e ) {
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Colors are refreshed because read-only takes priority in both color choices.
     */
    @Override
    public void setReadOnly( boolean flag ) {
        readOnly = flag;
        setEditable( !readOnly );
        refreshColors();
    }

    @Override
    public Rectangle2D getRectangle() {
        return bounds;
    }

    /**
     * The insets are added around the scaled rectangle, so the text area lands on it and the
     * border sits outside. Bounds (100, 50, 80, 20), scale 1.5 and insets of 2 give (148, 73, 124,
     * 34). The insets are read after the border is set, which is why activate and deactivate call
     * this again.
     */
    @Override
    public void setScale( double sx, double sy ) {
        int x = ( int )( bounds.getX() * sx );
        int y = ( int )( bounds.getY() * sy );
        int w = ( int )( bounds.getWidth() * sx );
        int h = ( int )( bounds.getHeight() * sy );
        scaleX = sx;
        scaleY = sy;
        updateFont();
        Insets insets = getInsets();
        super.setBounds( new Rectangle( x - insets.left, y - insets.top,
                                        w + insets.left + insets.right,
                                        h + insets.top + insets.bottom ) );
        // The overlay is added to the layered pane's MODAL_LAYER only while it isn't already under
        // this field's parent, so this needs a parent and a JLayeredPane ancestor.
        if( rowBound && overlay != null ) {
            overlay.setBoundsFrom( bounds, scaleX, scaleY );
            if( !getParent().equals( overlay.getParent() ) ) {
                JComponent parent = findLayeredPane();
                parent.add( overlay, JLayeredPane.MODAL_LAYER );
                overlay.setExtraListener( overlayListener );
            }
        }
    }

    @Override
    public int getMaxLength() {
        return 0;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getInternedName() {
        return key.intern();
    }

    /**
     * Only the stored bounds and the block move; the component itself moves on the next setScale.
     */
    @Override
    public void shiftVertical( float dy ) {
        bounds.y += dy;
        definition.setBounds( bounds );
    }

    @Override
    public void shiftHorizontal( float dx ) {
        bounds.x += dx;
        definition.setBounds( bounds );
    }

    /**
     * The copy shares the theme and a cloned block, but it has no row, listeners or scale until it
     * is bound and scaled.
     */
    @Override
    public Object clone() {
        return new FormattedField( theme, ( TextBlock )definition.clone() );
    }

    @Override
    public void setIndex( int index ) {
        this.index = index;
    }

    /**
     * Pending typed text is committed first, so the returned value reflects what is on screen.
     */
    @Override
    public Object getFieldValue() {
        commitEdit();
        return getValue();
    }

    /**
     * Strings set the text and the value; other values, null included, go through setValue alone.
     */
    @Override
    public void setFieldValue( Object value ) {
        if( value instanceof String ) {
            String v = ( String )value;
            setText( v );
            setValue( v );
        } else {
            setValue( value );
        }
    }

    /**
     * Sets the background directly; the next refreshColors replaces it.
     */
    @Override
    public void setSelectable( boolean selectable ) {
        setBackground( selectable ? theme.getSelectedRowColor() : theme.getTextBackground() );
    }

    @Override
    public SceneNode getFormNode() {
        return definition;
    }

    /**
     * The row is unfrozen and its listeners are removed, then refresh writes the field's text back
     * while row is still set; only after that are the references cleared.
     */
    @Override
    public void unbind() {
        if( row != null ) {
            row.setFrozen( false );
            row.removeValueListener( valueListener );
            row.removeConnectionListener( rowListener );
            refresh();
            row = null;
            valueListener = null;
            rowListener = null;
            visibilityRule = null;
        }
        activationListener = null;
        extraMouseListener = null;
    }

    /**
     * A disabled block is made non-editable and non-focusable, with no row attached; values that
     * aren't ChoiceItems are ignored.
     */
    @Override
    public void bind( ValueNode vn ) {
        if( !definition.isEnabled() ) {
            setEditable( false );
            setFocusable( false );
            setToolTipText( definition.getDescription() );
        } else if( vn instanceof ChoiceItem ) {
            row = ( ChoiceItem )vn;
            PropHelper.setAttachmentProps( vn, this );
            setFieldValue( row.getText() );
            if( rowBound ) {
                refreshFromRow();
            }
            // This runs after refreshFromRow, so setReadOnly's setEditable(!readOnly) is the
            // editability that remains.
            setReadOnly( definition.isFormReadOnly() || row.isRequired() );
            setVisible( row.isEnabled() );
            // The listeners are created once and reused over later binds.
            if( valueListener == null ) {
                valueListener = new ValueUpdateListener( this );
            }
            row.addValueListener( valueListener );
            if( rowListener == null ) {
                rowListener = new RowRefreshListener( this );
            }
            row.addConnectionListener( rowListener );

            if( row.getIndex() != -1 ) {
                String r = "";
                // The row number is 1-based: index 2 gives "Row 3 " followed by the description.
                String rowLabel = "Row " + String.valueOf( row.getIndex() + 1 ) + " ";
                getAccessibleContext().setAccessibleDescription( rowLabel + description );
            }
        }
    }

    private void resetRow() {
        row.link();
        refreshFromRow();
    }

    void detachRow() {
        row.detach();
        refreshFromRow();
    }

    /**
     * The value is set first, then colors, then editability. A linked row locks the field with
     * overlay state 0. A detached row with a parent unlocks it with state 1. A row without a parent is
     * always editable and hides the overlay.
     */
    void refreshFromRow() {
        setFieldValue( row.getText() );
        refreshColors();
        if( isLinked() ) {
            setEditable( false );
            if( overlay != null ) {
                overlay.setState( 0 );
            }
        } else if( isUnlinked() ) {
            setEditable( true );
            if( overlay != null ) {
                overlay.setState( 1 );
            }
        }
        // Checked after the link state, so a row without a parent always ends editable with the
        // overlay hidden.
        if( !row.hasParent() ) {
            setEditable( true );
            if( overlay != null ) {
                overlay.setVisible( false );
            }
        }
        // Read-only hides the overlay even for a linked row.
        if( readOnly ) {
            if( overlay != null ) {
                overlay.setVisible( false );
            }
        }

        // Layout and repaint are deferred to the event queue, after the current changes finish.
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    repaint();
                }
            }
        );
    }

    @Override
    public String getControlId() {
        return getFormNode().getDisplayName();
    }

    /**
     * An unbound field counts as editable; a bound one only when its row is resolved.
     */
    public boolean isRowEditable() {
        return row != null ? row.isResolved() : true;
    }

    @Override
    public boolean isValueValid() {
        return row != null ? row.isEnabled() : true;
    }

    @Override
    public void addChangeListener( ChangeListener listener ) {
        activationListener = listener;
    }

    @Override
    public int getIndex2() {
        return rowIndex;
    }

    @Override
    public void setIndex2( int index ) {
        rowIndex = index;
    }

    @Override
    public boolean isLocked() {
        return definition.isLocked();
    }

    @Override
    public void setClickable( boolean clickable, MouseListener listener ) {
        extraMouseListener = listener;
    }

    @Override
    public boolean isTableCell() {
        return tableCell;
    }

    @Override
    public void setTableCell( boolean flag ) {
        tableCell = flag;
    }

    /**
     * True only for a row-bound field whose row has a parent and is detached.
     */
    @Override
    public boolean isActive() {
        return isUnlinked();
    }

    @Override
    public void relink() {
        if( rowBound && row != null && row.hasParent() ) {
            resetRow();
        }
    }

    @Override
    public void setChangeListener( ChangeListener listener ) {
        overlayListener = listener;
    }

    @Override
    public StateButton getChangeSupport() {
        return overlay;
    }

    /**
     * Same rule as typing: a linked row is detached before its text is replaced.
     */
    private void detachBeforePaste() {
        if( row != null && !isReadOnly() && rowBound && row.isLinked() ) {
            detachRow();
        }
    }

    /**
     * Detaching resets the text from the row, and then the clipboard text is inserted, unlike
     * typing, which empties the field first.
     */
    @Override
    public void paste() {
        detachBeforePaste();
        super.paste();
    }

    void scheduleRepaint() {
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    repaint();
                }
            }
        );
    }

    /**
     * The rule can force the field hidden, but it never makes it visible.
     */
    @Override
    public void setVisible( boolean visible ) {
        if( !isVisibleByRule() ) {
            visible = false;
        }
        super.setVisible( visible );
    }

    /**
     * Without a rule or a block, the field counts as visible.
     */
    private boolean isVisibleByRule() {
        if( visibilityRule == null || getFormNode() == null )
            return true;
        else
            return visibilityRule.matchesVisible( getFormNode().getPriority() );
    }

    @Override
    public void setStyle( DataModule rule ) {
        this.visibilityRule = rule;
    }

    /**
     * The new border can change the insets, so setScale recomputes the bounds around the same form
     * rectangle.
     */
    @Override
    public void activate() {
        highlighted = true;
        setBorder( theme.backgroundBorderFor( highlighted ) );
        setScale( scaleX, scaleY );
    }

    @Override
    public void deactivate() {
        setBorder( theme.getBackgroundBorder() );
        highlighted = false;
        setScale( scaleX, scaleY );
    }

    /**
     * Required rows are never written. getValue must hold a String or null for the cast. An empty
     * field is written only over an unresolved row that still has text, so clearing the field
     * clears the row, but an empty field over an empty row writes nothing.
     */
    @Override
    public void refresh() {
        if( row != null && !row.isRequired() ) {
            String text = ( String )getValue();
            // Empty text is written back only while the row still holds text, as in BoundTextArea.
            if( CopyrightText.hasText( text ) || ( !row.isResolved() && row.getText().length() != 0 ) ) {
                row.setValue( text );
            }
            // Colors are refreshed only for a read-only row, because isLocked4 then feeds the
            // status color.
            if( row.isReadOnly() ) {
                refreshColors();
            }
        }
    }

    /**
     * Overlay state 1 detaches the row and pushes the field's committed value into it; any other
     * state relinks the row and shows its computed value. Focus returns to the field afterwards,
     * from the event queue.
     */
    @Override
    public void stateChanged( ChangeEvent e ) {
        if( e.getSource() instanceof StateButton ) {
            if( row == null || overlay == null )
                return;
            if( overlay.getState() == 1 ) {
                detachRow();
                row.setValue( getFieldValue() );
            } else {
                resetRow();
                setFieldValue( row.computeValue() );
            }
            SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        requestFocusInWindow();
                    }
                }
            );
        }
    }

    /**
     * A left double-click goes only to activationListener; every other click is passed to a parent
     * that listens for mouse events.
     */
    @Override
    public void mouseClicked( MouseEvent e ) {
        if( activationListener != null && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) {
            activationListener.stateChanged( new ChangeEvent( this ) );
            return;
        }
        if( getParent() instanceof MouseListener ) {
            ( ( MouseListener )getParent() ).mouseClicked( e );
        }
    }

    @Override
    public void mousePressed( MouseEvent e ) {
        if( getParent() instanceof MouseListener ) {
            ( ( MouseListener )getParent() ).mousePressed( e );
        }
    }

    @Override
    public void mouseReleased( MouseEvent e ) {
        if( getParent() instanceof MouseListener ) {
            ( ( MouseListener )getParent() ).mouseReleased( e );
        }
    }

    /**
     * Hover borders change only while the field is unfocused and enabled; extraMouseListener is
     * told on every entry.
     */
    @Override
    public void mouseEntered( MouseEvent e ) {
        if( !hasFocus() ) {
            if( isEnabled() )
                setBorder( theme.foregroundBorderFor( highlighted ) );
        }
        if( extraMouseListener != null )
            extraMouseListener.mouseEntered( e );
    }

    @Override
    public void mouseExited( MouseEvent e ) {
        if( !hasFocus() ) {
            if( isEnabled() )
                setBorder( theme.secondaryBackgroundBorderFor( highlighted ) );
        }
    }

    /**
     * The rectangle grows by its own size on each side: 80x20 at (100, 50) becomes 240x60 at (20,
     * 30), so space around the field is scrolled into view too. selectAll is queued to run after
     * this focus event is handled.
     */
    @Override
    public void focusGained( FocusEvent fe ) {
        Rectangle r = getBounds();
        r.grow( r.width, r.height );
        JComponent parent = findLayeredPane();
        if( parent != null )
            parent.scrollRectToVisible( r );
        if( theme != null )
            setBorder( theme.linkBorderFor( highlighted ) );

        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    selectAll();
                }
            }
        );
    }

    /**
     * The commit runs before refresh, so the typed text reaches getValue before it is written to
     * the row.
     */
    @Override
    public void focusLost( FocusEvent fe ) {
        commitEdit();
        if( theme != null )
            setBorder( theme.backgroundBorderFor( highlighted ) );
        setCaretPosition( 0 );
        refresh();
    }

} // class FormattedField
