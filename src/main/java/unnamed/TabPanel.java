/*
 * A collapsible tab of a TabBar, pairing a TabButton on the bar with a panel that holds a title, a
 * row of action buttons and one content component. Title, tooltip, icon and enabled state come
 * from an attached Action unless setTitle or setTabIcon overrides them, and the action's property
 * changes resync them. Opening and closing pass through setOpenState, which keeps the open flag,
 * the toggle button and the bar's selection in step and tells PanelListeners. Compact mode swaps
 * which title row and collapse button are visible and changes the colouring. paintComponent draws
 * the rounded frame around the toggle button's position.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import com.beltavia.app.tool.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.EventListenerList;

public final class TabPanel extends JPanel {
    /**
     * Shared with TabToolbar for load warnings.
     */
    final static Logger LOG = Logger.getLogger(TabPanel.class.getName());

    public static final Color highlightColor = Color.WHITE;

    /**
     * Colour of the outer rounded border and the header's bottom line; also used by TabButton.
     */
    public static final Color borderColor = new Color(106, 106, 106);

    /**
     * Semi-transparent white and black lines that give the border its bevel. The top pair is
     * weaker in shadow and shine than the bottom pair.
     */
    public static final Color topShineColor = new Color(255, 255, 255, 70);

    public static final Color bottomShineColor = new Color(255, 255, 255, 200);

    public static final Color topShadowColor = new Color(0, 0, 0, 50);

    public static final Color bottomShadowColor = new Color(0, 0, 0, 10);

    /**
     * Solid fills drawn above and below the gradient strip that lines up with the toggle button.
     */
    public static final Color topFillColor = new Color(135, 158, 181);

    public static final Color bottomFillColor = new Color(67, 100, 137);

    /**
     * Set by the owning TabBar; while it is null, setOpenState refuses to change the open state.
     */
    private TabBar bar = null;

    private boolean open = false;

    private boolean compact = false;

    /**
     * The tab's button on the bar; its selection mirrors open.
     */
    TabButton toggleButton = null;

    /**
     * Stays null if loading the resource fails in the constructor.
     */
    private BufferedImage gradientImage;

    private Action action = null;

    private PropertyChangeListener actionListener = null;

    /**
     * Actions shown as buttons in leftSlot, in the order they were added.
     */
    private List actions = new ArrayList();
    private List pendingActions = new ArrayList();

    /**
     * Holds PanelListener entries; set to null by dispose, after which listeners cannot be added.
     */
    protected EventListenerList listeners = new EventListenerList();

    // manage title and icon
    private String titleText = null;

    /**
     * Non-null icon that takes precedence over the action's SMALL_ICON.
     */
    private Icon iconOverride = null;

    // building blocks
    private JPanel topPanel;
    private JLabel titleLabel;
    private JButton topButton;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanel titleRow;
    private JLabel bottomTitleLabel;
    private JPanel leftSlot;
    private JPanel rightSlot;
    private JButton bottomButton;
    private JPanel contentSlot;

    /**
     * The order of steps matters. buildLayout creates the labels and collapse buttons that the
     * listeners and updateTitleAndIcon use, and the toggle button must exist before setAction
     * calls syncWithAction.
     */
    public TabPanel() {
        buildLayout();
        toggleButton = new TabButton(this);

        try {
            gradientImage = ImageUtils.iconToImage(Resources2.getIcon("AdoTab" + //
                    ".gradient.image"));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "unexpected", e);
        }
        // Selecting or deselecting the tab button opens or closes the panel. The loop back through
        // setOpenState ends because open is already updated before the button is re-selected.
        toggleButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setOpen(toggleButton.isSelected());
            }
        });

        // Both collapse buttons only close the panel; opening happens through the tab button or
        // toggle.
        topButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setOpen(false);
            }
        });

        bottomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setOpen(false);
            }
        });

        actionListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                syncWithAction();
            }
        };

        // initialize the properties of the AdoTab which typically comes from
        // its
        // associated action
        setAction(new AbstractAction() {
            {
                putValue(Action.NAME, "Name: not initialized");
                putValue(Action.SHORT_DESCRIPTION, "Tooltip: not initialized");
                putValue(Action.SMALL_ICON, new ColorIcon(Color.RED, 24));
            }

            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    /**
     * Detaches from the action and drops the lists, listeners and content. After this, addAction,
     * addListener, setContent and the fire methods would hit null fields.
     */
    public void dispose() {
        if (action != null) {
            action.removePropertyChangeListener(actionListener);
            action = null;
        }
        actionListener = null;

        if (actions != null) {
            actions.clear();
            actions = null;
        }

        if (pendingActions != null) {
            pendingActions.clear();
            pendingActions = null;
        }

        listeners = null;

        if (contentSlot != null) {
            contentSlot.removeAll();
            contentSlot = null;
        }
        removeAll();
    }

    /**
     * Returns the AdoBar that owns this tab or null if it hasn't been added.
     */
    TabBar getBar() {
        return bar;
    }

    BufferedImage getGradientImage() {
        return gradientImage;
    }

    /**
     * Attaches this AdoTab to the bar it was added to.
     */
    void setBar(TabBar bar) {
        this.bar = bar;
    }

    TabButton getToggleButton() {
        return toggleButton;
    }

    public void toggle() {
        setOpen(!isOpen());
    }

    /**
     * buildLayout calls this before any action is set, which the null check allows for. Once an
     * action exists, disabling the tab also disables the action, which in turn closes the panel
     * through syncWithAction.
     */
    public void setEnabled(boolean enabled) {
        // when an AdoTab is disabled so is its underlying action
        super.setEnabled(enabled);
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    /**
     * The listener moves from the old action to the new one, so only the current action drives
     * updates. A null action throws a NullPointerException when the listener is added.
     */
    public void setAction(Action action) {
        Action old = this.action;
        if (old != null) {
            old.removePropertyChangeListener(actionListener);
        }
        this.action = action;
        action.addPropertyChangeListener(actionListener);
        syncWithAction();
    }

    /**
     * Runs after every property change of the action. A disabled action forces the panel closed
     * and disables the tab button.
     */
    final void syncWithAction() {
        updateTitleAndIcon();

        // ensure the panel is closed when the action is disabled.
        if (!action.isEnabled() && isOpen()) {
            setOpen(false);
        }
        toggleButton.setEnabled(action.isEnabled());
    }

    /**
     * Both title labels get the same text. Blank text gets no padding, so an empty label takes no
     * width.
     */
    private void updateTitleAndIcon() {
        String text = titleText != null ? titleText : //
                (String) action.getValue(Action.NAME);
        titleLabel.setText(text);
        titleLabel
                .setBorder(StringUtil.isBlank(text) ? null : new EmptyBorder(0, 4, 0, 4));
        bottomTitleLabel.setText(text);
        bottomTitleLabel
                .setBorder(StringUtil.isBlank(text) ? null : new EmptyBorder(0, 4, 0, 4));

        toggleButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));

        Icon icon = iconOverride != null ? iconOverride : //
                (Icon) action.getValue(Action.SMALL_ICON);
        // Goes through TabButton.setIcon, which also rebuilds the disabled copy.
        toggleButton.setIcon(icon);
    }

    /**
     * Each addition rebuilds every button in leftSlot from the full list.
     */
    public void addAction(Action action) {
        actions.add(action);
        rebuildActions(actions, leftSlot);
    }

    /**
     * Lays the buttons out with 1 px gaps. The builder moves to column 2, and each action appends
     * a D column for its button, a 1 px column after it, then skips two columns. With two actions
     * the columns become 1px, D, 1px, D, 1px. A ModelAction gets a toggle button; any other action
     * gets a plain one.
     */
    private void rebuildActions(List actions, JPanel slot) {
        slot.removeAll();

        PanelBuilder builder = new PanelBuilder(new FormLayout(""), slot);
        builder.appendColumn("1px");
        builder.nextColumn(1);
        builder.appendRow("P");
        for (Iterator i = actions.iterator(); i.hasNext();) {
            Action a = (Action) i.next();
            builder.appendColumn("D");
            AbstractButton b;
            if (a instanceof ModelAction) {
                b = new StyledToggleButton();
            } else {
                b = new StyledButton();
            }
            b.setAction(a);
            builder.add(b);
            builder.appendColumn("1px");
            builder.nextColumn(2);
        }
        getMinimumSize();
        slot.revalidate();
        slot.repaint();
    }

    /**
     * Replaces whatever content was there; only one component occupies the centre slot.
     */
    public void setContent(JComponent component) {
        contentSlot.removeAll();
        contentSlot.add(component, BorderLayout.CENTER);
        contentSlot.revalidate();
        contentSlot.repaint();
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Restyles both collapse buttons, which also clears their "<" text. Compact mode drops the
     * header's bottom line; the other mode draws a 1 px line in borderColor.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;

        ((CollapseButton) topButton).applyStyle(compact);
        ((CollapseButton) bottomButton).applyStyle(compact);
        if (compact) {
            headerPanel.setBorder(null);
        } else {
            headerPanel
                    .setBorder(new MatteBorder(0, 0, 1, 0, borderColor));
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        setOpenState(open, true, true);
    }

    /**
     * syncBar and syncListeners let a caller such as the bar change the state without being called
     * back or firing events. Nothing changes when no bar is attached or the state is unchanged.
     * Setting open before touching the toggle button makes the item-listener callback return
     * early.
     */
    void setOpenState(boolean open, boolean syncBar, boolean syncListeners) {
        // not possible to open a panel before it is added to an AdoBar
        if (getBar() == null) {
            LOG.warning("this method has no effect before this AdoTab has been added to an AdoBar");
            return;
        }

        if (this.open == open) {
            return;
        }
        this.open = open;

        // synchronize toggle button
        if (toggleButton.isSelected() != open) {
            toggleButton.setSelected(open);
        }

        if (syncBar) {
            getBar().selectTab(this, open);
        }

        if (syncListeners) {
            if (open) {
                fireOpened();
            } else {
                fireClosed();
            }
        }
    }

    /**
     * Compact mode shows the top title panel and its collapse button; otherwise the title and
     * button inside the header show. The minimum size is 70×70 compact and 50×150 otherwise.
     */
    void updateLayout(boolean modeChangeHint) {
        boolean compact = isCompact();

        topPanel.setVisible(compact);
        topButton.setVisible(compact);

        bottomTitleLabel.setVisible(!compact);
        bottomButton.setVisible(!compact);

        setMinimumSize(compact ? new Dimension(70, 70) : new Dimension(50, 150));
    }

    /**
     * Reports the title currently shown, after any override.
     */
    public String toString() {
        return titleLabel.getText();
    }

    /**
     * Add a listener to this component.
     */
    public void addListener(PanelListener listener) {
        listeners.add(PanelListener.class, listener);
    }

    /**
     * Walks the type/listener pairs from the end, so the listener added last hears first. Opening
     * calls refresh and closing calls clear.
     */
    private void fireOpened() {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PanelListener.class) {
                ((PanelListener) listeners[i + 1]).refresh();
            }
        }
    }

    private void fireClosed() {
        // Guaranteed to return a non-null array
        Object[] listeners = this.listeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PanelListener.class) {
                ((PanelListener) listeners[i + 1]).clear();
            }
        }
    }

    /**
     * manage title and icon
     */
    public void setTitle(String title) {
        this.titleText = title;
        updateTitleAndIcon();
    }

    /**
     * Passing null goes back to the action's SMALL_ICON.
     */
    public void setTabIcon(Icon icon) {
        this.iconOverride = icon;
        updateTitleAndIcon();
    }

    /**
     * Must run before the rest of buildLayout, which places these components.
     */
    private void createButtons() {
        topButton = new CollapseButton();
        bottomButton = new CollapseButton();
        headerPanel = new TabToolbar(this);
    }

    /**
     * The background is laid out around where the toggle button sits. Its top is converted into
     * this panel's coordinates, the gradient strip is drawn there at the image's height, and solid
     * fills cover the area above and below.
     */
    protected void paintComponent(final Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        Shape oldClip = g2.getClip();

        int w = getWidth();
        int h = getHeight();

        // paint rounded rectangle border
        int half = h / 2;

        // Converting from the button's parent allows the button to live in a different container,
        // such as the bar.
        Rectangle r = toggleButton.getBounds();
        Point topLeft = SwingUtilities
                .convertPoint(toggleButton.getParent(), r.x, r.y, this);
        int topTop = topLeft.y;
        int bottomYY = topLeft.y + r.height;

        // fill in the background with the gradient at the button position,
        // solid colors above and below it
        ImageUtils.drawNineSlice(g2, 0, topTop + 2, w - 1, gradientImage
                .getHeight(), new Insets(0, 0, 0, 0), gradientImage);

        g2.setColor(topFillColor);
        // The fills start 1 px in and 2 px down, leaving room for the rounded border drawn next.
        g2.fillRect(1, 2, w - 2, topTop);
        g2.setColor(bottomFillColor);
        g2.fillRect(1, bottomYY - 2, w - 2, h - bottomYY + 1);

        // Paint the roundrect border shadows for all parts.
        // upper part
        g2.clipRect(0, 0, w, half);
        g2.setColor(topShadowColor);
        g2.drawRoundRect(0, 0, w - 1, h - 2 - 1, 6, 6);
        g2.setColor(topShineColor);
        g2.drawRoundRect(0, 2, w - 1, h - 2 - 1, 6, 6);
        g2.setClip(oldClip);

        // lower part
        g2.clipRect(0, half, w, h - half);
        g2.setColor(bottomShadowColor);
        g2.drawRoundRect(0, 0, w - 1, h - 2 - 1, 6, 6);
        g2.setColor(bottomShineColor);
        g2.drawRoundRect(0, 2, w - 1, h - 2 - 1, 6, 6);
        g2.setClip(oldClip);

        // outer border
        g2.setColor(borderColor);
        g2.drawRoundRect(0, 1, w - 1, h - 2 - 1, 6, 6);

        // now overpaint the borders if adjacent to a border of a neighboring
        // tab
        ImageUtils.drawNineSlice(g2, 0, topTop + 2, //
                1, gradientImage.getHeight(), new Insets(0, 0, 0, 0),
                gradientImage);

        // The first tab gets a square top-left corner. It repaints a 3×3 block in the bar's
        // background, then redraws the shadow, border, fill and shine rows across it at y 0 to 2.
        if (bar.isFirstTab(this)) {
            g2.setColor(TabBar.BACKGROUND_COLOR);
            g2.fillRect(0, 0, 3, 3);
            g2.setColor(topShadowColor);
            g2.fillRect(0, 0, 3, 1);
            g2.setColor(borderColor);
            g2.fillRect(0, 1, 3, 1);
            g2.setColor(topFillColor);
            g2.fillRect(0, 2, 3, 1);
            g2.setColor(topShineColor);
            g2.fillRect(0, 2, 3, 1);
        }

        // The last tab gets the same treatment at the bottom-left corner, for rows h − 3 to h − 1.
        if (bar.isLastTab(this)) {
            g2.setColor(TabBar.BACKGROUND_COLOR);
            g2.fillRect(0, h - 3, 3, 3);
            g2.setColor(bottomFillColor);
            g2.fillRect(0, h - 3, 3, 1);
            g2.setColor(borderColor);
            g2.fillRect(0, h - 2, 3, 1);
            g2.setColor(bottomShineColor);
            g2.fillRect(0, h - 1, 3, 1);
        }

        g2.dispose();
    }

    /**
     * Two rows: topPanel holds the compact-mode title and collapse button, and contentPanel holds
     * the header and the content slot. The header combines titleRow, made of the title label,
     * leftSlot for actions, a growing filler and rightSlot, with the second collapse button and a
     * 3 px trailing column.
     */
    private void buildLayout() {
        // allocate buttons and the header before the layout is built
        createButtons();

        topPanel = new JPanel();
        titleLabel = new JLabel();
        contentPanel = new JPanel();
        titleRow = new JPanel();
        bottomTitleLabel = new JLabel();
        leftSlot = new JPanel();
        rightSlot = new JPanel();
        contentSlot = new JPanel();

        CellConstraints cc = new CellConstraints();

        //======== this ========
        setEnabled(true);
        // 154×154 is only the preferred size; updateLayout sets the minimums.
        setPreferredSize(new Dimension(154, 154));
        setOpaque(false);
        setBorder(new EmptyBorder(new Insets(4, 3, 4, 3)));
        setLayout(new FormLayout("default:grow", "fill:default, fill:default:grow"));

        //======== topPanel ========
        {
            topPanel.setOpaque(false);
            // The title column grows, and the collapse button sits in a default-width column after
            // a label gap, top-aligned in a row at least 32 px tall.
            topPanel.setLayout(new FormLayout(new ColumnSpec[] {
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC },
                    RowSpec.decodeSpecs("32px:grow")));

            //---- titleLabel ----
            titleLabel.setText("AdoTab Title");
            titleLabel
                    .setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle()
                            | Font.BOLD));
            titleLabel.setMinimumSize(new Dimension(10, 10));
            titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
            titleLabel.setForeground(Color.white);
            topPanel.add(titleLabel, cc.xy(1, 1));

            //---- topButton ----
            topButton.setText("<");
            topPanel.add(topButton, cc.xy(3, 1, CellConstraints.CENTER,
                    CellConstraints.TOP));
        }
        add(topPanel, cc.xy(1, 1));

        //======== contentPanel ========
        {
            contentPanel.setBorder(new LineBorder(new Color(51, 51, 51)));
            contentPanel.setBackground(Color.magenta);
            contentPanel.setOpaque(false);
            contentPanel.setLayout(new FormLayout("default:grow", "fill:default, fill:default:grow"));

            //======== headerPanel ========
            {
                headerPanel.setBackground(new Color(102, 102, 255));
                // The header row is fixed at 24 px; titleRow takes the growing column and the
                // button is centred in the preferred-width column.
                headerPanel.setLayout(new FormLayout(new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.PREF_COLSPEC, new ColumnSpec("3px") },
                        RowSpec.decodeSpecs("24px")));

                //======== titleRow ========
                {
                    titleRow.setMinimumSize(new Dimension(0, 0));
                    titleRow.setOpaque(false);
                    titleRow.setLayout(new FormLayout("default, default, default:grow, default", "fill:default:grow"));

                    //---- bottomTitleLabel ----
                    bottomTitleLabel.setText("AdoTab Title");
                    bottomTitleLabel
                            .setFont(bottomTitleLabel.getFont().deriveFont(bottomTitleLabel
                                    .getFont().getStyle()
                                    | Font.BOLD));
                    bottomTitleLabel.setMinimumSize(new Dimension(10, 10));
                    bottomTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
                    titleRow.add(bottomTitleLabel, cc.xy(1, 1));

                    //======== leftSlot ========
                    {
                        leftSlot.setOpaque(false);
                        leftSlot.setLayout(new BorderLayout());
                    }
                    titleRow.add(leftSlot, cc.xy(2, 1));

                    //======== rightSlot ========
                    {
                        rightSlot.setOpaque(false);
                        rightSlot.setLayout(new BorderLayout());
                    }
                    titleRow.add(rightSlot, cc.xy(4, 1));
                }
                headerPanel.add(titleRow, cc.xy(1, 1));

                //---- bottomButton ----
                bottomButton.setText("<");
                headerPanel.add(bottomButton, cc.xy(3, 1, CellConstraints.CENTER,
                        CellConstraints.CENTER));
            }
            contentPanel.add(headerPanel, cc.xy(1, 1));

            //======== contentSlot ========
            {
                contentSlot.setOpaque(false);
                contentSlot.setMinimumSize(new Dimension(10, 10));
                contentSlot.setLayout(new BorderLayout());
            }
            contentPanel.add(contentSlot, cc.xy(1, 2));
        }
        add(contentPanel, cc.xy(1, 2));
    }

}
