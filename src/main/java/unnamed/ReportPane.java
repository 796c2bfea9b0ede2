/*
 * Lays out the shapes of one document page in a layered pane, scales them to the pane's size, and
 * routes focus, key, mouse and change events among them. showDocumentAt clears the pane and adds
 * the page's children on layers. It then refreshes read-only and visibility state, loads signature
 * icons, and focuses or activates the requested item. setBounds derives the scale from the page
 * size and pushes it to the children. The helper listener classes read and write popup,
 * focusedComponent, zoomModels, navigators and the scale fields directly.
 */
package unnamed;

import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.MainModule;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Displays the page shapes for interactive use, handles hover links,
 * keyboard focus, and activation via the {@link TransferTask}.
 *
 */
public final class ReportPane extends JLayeredPane implements KeyEventDispatcher, MouseListener, MouseMotionListener,
        ChangeListener {

    /**
     * Supplies the viewer controller, document viewer, page selection model and document. Both
     * constructors call getViewerController on it, so it must not be null.
     */
    final MainModule module;
    /** Controller for interaction coordination. */
    private final TransferTask controller;
    /** Document to display. */
    private Sketch document = null;
    /** Child shapes of the current document. */
    private List items = null;
    /** Page metadata for the current page. */
    private PageModel pageDefinition = null;
    /** Page data manager / document viewer. */
    private DataModule pageManager = null;
    /** Current horizontal scale factor. */
    double scaleX;
    /** Current vertical scale factor. */
    double scaleY;
    /** Focus change listener. */
    private FocusOwnerListener focusListener;
    /** Link-hover popup button. */
    LinkButton popup;
    /** Currently focused page shape. */
    LayoutItem focusedComponent = null;
    /** Page state listener. */
    private PageStateListener focusHandler = new PageStateListener(this);
    /** State models of the shapes that support automation. */
    List zoomModels = new ArrayList();
    /** Table fields for row listing navigation. */
    List navigators = new ArrayList();
    /**
     * Attached in addComponents to locked items only, so hovering over them shows the link popup.
     */
    private PopupHoverListener hoverListener = new PopupHoverListener(this);
    /** Keys for forward focus traversal. */
    private Set forwardKeys = null;
    /** Keys for backward focus traversal. */
    private Set backwardKeys = null;
    /**
     * Receives every mouse event after any popup handling. The one-argument constructor leaves it
     * null.
     */
    private MouseInputAdapter mouseDelegate = null;
    /** Active signature annotations. */
    private List annotations = new ArrayList();
    /** Current page index for annotation lookup. */
    private int pageIndex = -1;

    /**
     * This constructor does not register with the controller or build the popup. It installs no
     * key, focus or mouse listeners, so popup, the traversal key sets and mouseDelegate stay null.
     */
    ReportPane(MainModule module) {
        this.module = module;
        controller = this.module.getViewerController();
    }

    public ReportPane(MainModule module, MouseInputAdapter mouseDelegate) {
        setOpaque(false);
        this.module = module;
        this.mouseDelegate = mouseDelegate;
        controller = this.module.getViewerController();
        // Events whose source is the TransferTask reach stateChanged through this registration;
        // dispose removes it.
        controller.addChangeListener(this);
        initialize();
    }

    /**
     * Set up the pane: hover popup, focus traversal keys and policy,
     * key and mouse listeners.
     */
    private void initialize() {
        // The popup must exist before any listener runs, because the focus and hover listeners
        // dereference it when adding it back.
        popup = new LinkButton(this);
        configureFocusKeys();
        setFocusTraversalPolicy(new TableFocusPolicy(this));
        setFocusCycleRoot(true);
        focusListener = new FocusOwnerListener(this);
        // The global focus manager now passes every key event in the application to
        // dispatchKeyEvent. dispose must remove the dispatcher again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        // Sets the shared tooltip dismiss delay to 20 seconds; this applies to every component,
        // not just this pane.
        ToolTipManager.sharedInstance().setDismissDelay(20000);
    }

    /**
     * Pushes the current scale to every LayoutItem child and signature stamp and relays out a
     * visible popup. It does nothing while either factor is 0, which is the case before the first
     * setBounds with a document.
     */
    private void propagateScale() {
        if (scaleX == 0.0 || scaleY == 0.0) {
            return;
        }
        Object placeholder = null;
        // Only LayoutItem and CertificateIcon children are scaled; the popup is laid out
        // separately below.
        for (int i = 0; i < (getComponents()).length; i++) {
            if (getComponent(i) instanceof LayoutItem) {
                ((LayoutItem) getComponent(i)).setScale(scaleX, scaleY);
            } else if (getComponent(i) instanceof CertificateIcon) {
                ((CertificateIcon) getComponent(i)).setScale(scaleX, scaleY);
            }
        }
        if (popup != null && popup.isVisible()) {
            popup.layout(scaleX, scaleY);
        }
    }

    @Override
    public void setBounds(Rectangle r) {
        // Truncates the double coordinates to int and routes to the four-argument form, so scaling
        // is computed in one place.
        setBounds((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (document != null) {
            // Example: a page 600 wide and 800 high shown at 900 by 1200 gives 1.5 on both axes.
            scaleX = (double) w / document.getWidth();
            scaleY = (double) h / document.getHeight();
            propagateScale();
        }
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Any typed character from the focused item marks the document as changed. Exceptions from
        // the viewer are swallowed, so typing continues.
        if (e.getSource().equals(focusedComponent) && e.getID() == KeyEvent.KEY_TYPED) {
            if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                try {
                    module.getDocumentViewer().markChanged();
                } catch (Exception ex) {
                }
            }
        }
        // The navigation below handles only KEY_PRESSED events from the focused item. Returning
        // false lets normal dispatch continue.
        if (!e.getSource().equals(focusedComponent) || e.getID() != KeyEvent.KEY_PRESSED) {
            return false;
        }
        // Items whose form node index is -1 are left to default key handling.
        if (focusedComponent.getFormNode().getIndex() == -1) {
            return false;
        }
        // If a combo box consumes the stroke, the pane does no navigation of its own. Returning
        // false still lets the event go on to normal dispatch.
        if (consumeStroke(focusedComponent, KeyStroke.getKeyStrokeForEvent(e))) {
            return false;
        }
        // Text areas keep all remaining keys for their own editing.
        if (focusedComponent instanceof BoundTextArea) {
            return false;
        }

        // At the last item in traversal order, Down or a forward key turns to the next page. At
        // the first item, Up or a backward key turns to the previous page. Both cases then focus
        // the new page's first item and consume the key. Items whose getIndex2 is not -1 never
        // turn the page.
        if (focusedComponent.equals(getFocusTraversalPolicy().getLastComponent(this))) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN || forwardKeys.contains(KeyStroke.getKeyStrokeForEvent(e))) {
                if (focusedComponent.getIndex2() != -1) {
                    return false;
                }
                module.getPageSelectionModel().nextPage();
                focusFirstComponent();
                return true;
            }
        } else if (focusedComponent.equals(getFocusTraversalPolicy().getFirstComponent(this))) {
            if (e.getKeyCode() == KeyEvent.VK_UP || backwardKeys.contains(KeyStroke.getKeyStrokeForEvent(e))) {
                if (focusedComponent.getIndex2() != -1) {
                    return false;
                }
                module.getPageSelectionModel().previousPage();
                focusFirstComponent();
                return true;
            }
        }

        Component c = null;
        // An item with getIndex2 of -1 moves with Up and Down to the item in the same column. Any
        // other item only jumps to the first or last item with Ctrl+Home or Ctrl+End.
        if (focusedComponent.getIndex2() == -1) {
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                c = findPreviousVisibleComponent(focusedComponent);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                c = findNextVisibleComponent(focusedComponent);
            }
        } else if (e.isControlDown()) {
            if (e.getKeyCode() == KeyEvent.VK_HOME) {
                c = getFocusTraversalPolicy().getFirstComponent(this);
            } else if (e.getKeyCode() == KeyEvent.VK_END) {
                c = getFocusTraversalPolicy().getLastComponent(this);
            }
        }

        if (c != null) {
            c.requestFocusInWindow();
            return true;
        }

        return false;
    }

    private boolean consumeStroke(LayoutItem l, KeyStroke key) {
        SmartComboBox combo = null;
        // The combo box is either the item itself or the combo of a ComboEditor whose editor is
        // enabled. Any other item does not consume the stroke.
        if (l instanceof SmartComboBox) {
            combo = (SmartComboBox) l;
        } else if (l instanceof ComboEditor && ((ComboEditor) l).isEditorEnabled()) {
            combo = ((ComboEditor) l).getCombo();
        }
        if (combo != null) {
            return combo.handleKeyStroke(key);
        }
        return false;
    }

    private void focusFirstComponent() {
        Component field = getFocusTraversalPolicy().getFirstComponent(this);
        // If the policy reports no first item, for example on an empty page, the pane itself takes
        // focus.
        if (field != null) {
            field.requestFocusInWindow();
        } else {
            requestFocusInWindow();
        }
    }

    /**
     * Walks forward through the traversal order and returns the first item with the same x and a
     * greater y, meaning an item directly below. The walk stops on wrap-around, on reaching the
     * last item, on a repeated item or when the policy throws. In those cases the plain next item
     * is used. Example: from an item at (40, 100), an item at (40, 160) wins over one at (200,
     * 100) that comes earlier.
     */
    private Component findNextVisibleComponent(LayoutItem l) {
        Component c = (Component) focusedComponent;
        Component last = c;
        Object placeholder = null;
        Component talk = getFocusTraversalPolicy().getLastComponent(this);
        if (c.equals(talk)) {
            return null;
        }
        Rectangle lastRect = c.getBounds();
        Rectangle r = lastRect;
        while (true) {
            Component comp;
            try {
                comp = getFocusTraversalPolicy().getComponentAfter(last.getFocusCycleRootAncestor(), last);
            } catch (IllegalArgumentException iae) {
                comp = null;
            }

            if (comp == null || comp.equals(c) || comp.equals(talk) || comp.equals(last)) {
                break;
            } else {
                r = comp.getBounds();
            }
            if (lastRect.x == r.x && lastRect.y < r.y) {
                return comp;
            }
            last = comp;
        }
        return getFocusTraversalPolicy().getComponentAfter(c.getFocusCycleRootAncestor(), c);
    }

    /**
     * Mirrors the forward search: it walks backward and takes the first item with the same x and a
     * smaller y. Otherwise it falls back to the plain previous item.
     */
    private Component findPreviousVisibleComponent(LayoutItem l) {
        Component c = (Component) focusedComponent;
        Component last = c;

        Component listing = null;
        listing = getFocusTraversalPolicy().getFirstComponent(this);
        if (c.equals(listing)) {
            return null;
        }
        Rectangle lastRect = c.getBounds();
        Rectangle r = lastRect;
        while (true) {
            Component comp;
            try {
                comp = getFocusTraversalPolicy().getComponentBefore(last.getFocusCycleRootAncestor(), last);
            } catch (IllegalArgumentException iae) {
                comp = null;
            }

            if (comp == null || comp.equals(c) || comp.equals(listing) || comp.equals(last)) {
                break;
            } else {
                r = comp.getBounds();
            }

            if (lastRect.x == r.x && lastRect.y > r.y) {
                return comp;
            }
            last = comp;
        }
        return getFocusTraversalPolicy().getComponentBefore(c.getFocusCycleRootAncestor(), c);
    }

    /**
     * Forward traversal uses the down-cycle keys plus Tab and Enter. Backward traversal uses the
     * up-cycle keys plus Shift+Tab and Shift+Enter. The sets are stored so dispatchKeyEvent can
     * recognise page-turn keys.
     */
    private void configureFocusKeys() {

        Set cycleKeys = getFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS);
        Set keys = new HashSet(cycleKeys);
        keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
        forwardKeys = keys;

        cycleKeys = getFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS);
        keys = new HashSet(cycleKeys);
        keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
        keys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
        backwardKeys = keys;

    }

    public void dispose() {
        // Undoes the registrations made in the constructor and in showDocumentAt. Afterwards the
        // pane gets no global key or focus events.
        controller.removeChangeListener(this);
        clearComponents();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);
    }

    /**
     * Clears navigators and the page references and removes every child, including the popup and
     * signature icons. Any error from removeAll is ignored. zoomModels is rebuilt only by the next
     * addComponents.
     */
    public void clearComponents() {
        navigators.clear();
        document = null;
        pageDefinition = null;
        try {
            removeAll();
        } catch (Throwable t) {
        }
    }

    /**
     * Loads a page without clearing the pane or changing the focus listener, pending target or
     * controller. It also registers no value or validation listeners.
     */
    public void setDocument(Sketch d, int ix) {
        this.document = d;
        pageDefinition = d.getOwner();
        pageManager = module.getDocumentViewer();
        pageIndex = ix;

        items = document.getChildren();

        addComponents();

        reloadAnnotations();

    }

    public void showDocument(Sketch d, int ix) {
        showDocumentAt(d, ix, null, -1);
    }

    public void showDocumentAt(Sketch d, int ix, String compName, int index) {
        // While the focus listener is detached, the focus changes caused by removing and adding
        // children do not reach FocusOwnerListener. It is attached again once the page is built.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);

        clearComponents();

        pageManager = module.getDocumentViewer();
        // Changes whose source is the DataModule arrive in stateChanged and re-run
        // refreshComponents.
        pageManager.setValueListener(this);
        pageManager.setValidationListener(this);

        this.document = d;
        pageDefinition = d.getOwner();
        pageIndex = ix;

        items = document.getChildren();

        addComponents();

        reloadAnnotations();

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusListener);
        // A pending target, stored by handleLinkActivation before a page switch, replaces
        // compName. It is then cleared so it applies only once.
        if (CopyrightText.hasText(module.getPageSelectionModel().getPendingTarget())) {
            compName = module.getPageSelectionModel().getPendingTarget();
            module.getPageSelectionModel().clearPendingTarget();
        }

        // While the controller runs, the named item is activated and handed to the controller
        // rather than just focused. Focus follows only in silent mode, queued with invokeLater.
        if (controller.isRunning()) {

            final Component c = findComponentByNameAndIndex(compName, index);

            if (c != null && c instanceof Activatable) {
                ((Activatable) c).activate();
                controller.setConnection((Activatable) c);

                if (controller.isSilent()) {

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            focusComponent(c);
                        }
                    });
                }
            }
        } else {
            focusNamedComponent(compName, index);
        }
    }

    private Component findComponent(String name) {
        return findComponentByNameAndIndex(name, -1);
    }

    /**
     * Scans children in order and compares interned names case-insensitively. An index of -1
     * accepts any getIndex2; otherwise the index must equal it. A null name matches nothing,
     * because equalsIgnoreCase(null) is false. The method returns null while no page is loaded.
     */
    private Component findComponentByNameAndIndex(String name, int index) {
        if (pageDefinition == null) {
            return null;
        }

        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c instanceof LayoutItem) {
                LayoutItem l = (LayoutItem) c;
                if (l.getInternedName().equalsIgnoreCase(name) && (index == -1 || index == l.getIndex2())) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Places each child on a layer by type. ShapeComponent2 goes to the front of the default
     * layer, and FormTable2 and ToggleGroup go to the back of it. Everything else goes to the
     * front of the palette layer, which sits above the default layer. Every child must be a
     * JComponent because of the cast.
     */
    private void addComponents() {
        if (document == null || pageDefinition == null) {
            return;
        }

        zoomModels.clear();
        navigators.clear();

        for (Iterator iter = items.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof ShapeComponent2) {
                add((JComponent) item, JLayeredPane.DEFAULT_LAYER, 0);
            } else if (item instanceof FormTable2 || item instanceof ToggleGroup) {
                add((JComponent) item, JLayeredPane.DEFAULT_LAYER);
            } else {
                add((JComponent) item, JLayeredPane.PALETTE_LAYER, 0);
            }

            // LayoutItems report clicks and link changes to stateChanged. FormTables are collected
            // for the popup menu's listing lookup.
            if (item instanceof LayoutItem) {
                ((LayoutItem) item).addChangeListener(this);
                if (item instanceof FormTable) {
                    navigators.add(item);
                }
                // Automation state is collected only when a data manager is set and the item
                // supplies a non-null StateButton.
                if (pageManager != null && item instanceof ChangeSource) {
                    StateButton model = ((ChangeSource) item).getChangeSupport();
                    if (model != null) {
                        ((ChangeSource) item).setChangeListener(focusHandler);
                        zoomModels.add(model);
                    }
                }
                if (item instanceof FormTable2) {
                    ((FormTable2) item).refresh();
                }
                updateVisibility((LayoutItem) item);
                if (((LayoutItem) item).isLocked()) {
                    ((LayoutItem) item).setClickable(true, hoverListener);
                }
            }
        }
        // Recomputes read-only and visibility state and pushes the scale to the new children. The
        // scale step matters when setBounds ran before they were added.
        refreshComponents();
        propagateScale();
    }

    /**
     * An item is visible only when it is displayed, on a layer the viewer shows, and its value is
     * not hidden (a formula's setFieldVisible).
     * Displayed items require pageManager to be set.
     */
    private void updateVisibility(LayoutItem l) {
        if (l.getFormNode().isVisible()) {
            boolean canShow = true;
            canShow &= pageManager.matchesVisible(l.getFormNode().getPriority());

            // An item without a control id skips the value check. An item with a control id but no
            // value node also stays visible.
            ValueNode item = l.getControlId() == null ? null : module.getDocumentViewer().getItem(l.getControlId());
            canShow &= item == null || item.isEnabled();

            ((Component) l).setVisible(canShow);
        } else {
            ((Component) l).setVisible(false);
        }
    }

    /**
     * Treats the form node's URL as a page name in the owning model, and the same string names the
     * item to focus. If that page is the current one, the item is focused directly. Otherwise the
     * name is stored as the pending target and the page is switched, and showDocumentAt then picks
     * the target up. An empty target or unknown page does nothing.
     */
    private void handleLinkActivation(LayoutItem l) {
        String target = l.getFormNode().getUrl();
        if (CopyrightText.hasText(target)) {
            PageModel definition = pageDefinition.getOwner().findPage(target);
            if (definition != null) {
                if (module.getPageSelectionModel().getCurrentPage() == definition.getLayerIndex()) {
                    showNamedComponent(target);
                } else {
                    module.getPageSelectionModel().setPendingTarget(target);
                    module.getPageSelectionModel().showPage(definition.getLayerIndex());
                }
            }
        }
    }

    private void showNamedComponent(String name) {
        focusNamedComponent(name, -1);
    }

    private void focusNamedComponent(final String name, final int index) {
        final Component c = findComponentByNameAndIndex(name, index);
        // Focus is queued on the event queue. If nothing matches, the pane instead scrolls toward
        // its top-left corner.
        if (c != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    focusComponent(c);
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    scrollRectToVisible(new Rectangle(-100, -100, 0, 0));
                }
            });
        }
    }

    private void focusComponent(final Component c) {
        c.requestFocusInWindow();
        scrollToComponent(c);
    }

    private void scrollToComponent(final Component c) {
        if (c != null) {
            // Grows the box by its own size on every side. A 50 by 20 item at (100, 200) therefore
            // requests (50, 180, 150, 60), which keeps some context around it in view.
            Rectangle box = c.getBounds();
            box.grow(box.width, box.height);
            scrollRectToVisible(box);
        }
    }

    /**
     * Runs again on every DataModule change. A non-fixed item is read-only only when
     * matchesPrintable is false for its layer.
     */
    private void refreshComponents() {
        Object placeholder = null;
        for (int i = 0; i < (getComponents()).length; i++) {
            if (getComponent(i) instanceof LayoutItem) {
                LayoutItem component = (LayoutItem) getComponent(i);
                if (component.getFormNode() != null) {
                    // The priority selects the layer used by the printable test. pageManager must
                    // be set before this runs.
                    int ix = component.getFormNode().getPriority();

                    // Items the form marks read-only keep that state. Other items become read-only
                    // when the printable test fails for their layer.
                    if (!component.getFormNode().isFormReadOnly()) {
                        component.setReadOnly(!pageManager.matchesPrintable(ix));
                    }

                    updateVisibility(component);
                }
            }
        }
        propagateScale();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof ContextButton) {

        }

        // Clicking a signature icon opens the dialog for that certificate.
        if (e.getSource() instanceof CertificateIcon) {
            new CertificateDialog(1, ((CertificateIcon) e.getSource()).getCertificateName()).open();
            return;
        }

        if (e.getSource() instanceof LayoutItem) {

            LayoutItem source = (LayoutItem) e.getSource();
            // A check link forwards the click to the JCheckBox named by its link. A locked item
            // follows its URL instead.
            if (source instanceof CheckLinkComponent) {
                Component c = findComponent(((CheckLinkComponent) source).getLinkedName());
                if (c != null && c instanceof JCheckBox) {
                    ((JCheckBox) c).doClick();
                }
            } else if (source.isLocked()) {


                handleLinkActivation(source);
            }

            return;
        }

        if (e.getSource() instanceof LinkButton) {
            handleLinkActivation(((LinkButton) e.getSource()).getHandle());
            return;
        }

        if (e.getSource() instanceof DataModule) {

            refreshComponents();
            return;
        }

        if (e.getSource() instanceof TransferTask) {


            // The controller reports the target item's name through getMessage and its second
            // index through getTotal. An empty name is ignored.
            final String name = module.getViewerController().getMessage();
            final int index = module.getViewerController().getTotal();

            if (!CopyrightText.hasText(name)) {
                return;
            }

            if (controller.isRunning()) {

                // Same rules as in showDocumentAt: while the controller runs, the item is
                // activated, otherwise it is only focused.
                final Component c = findComponentByNameAndIndex(name, index);
                if (c != null && c instanceof Activatable) {
                    scrollToComponent(c);
                    ((Activatable) c).activate();
                    controller.setConnection((Activatable) c);
                    scrollToComponent(c);

                    if (controller.isSilent()) {

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                focusComponent(c);
                            }
                        });
                    }
                }

            } else {

                focusNamedComponent(name, index);
            }

            return;
        }

    }

    public void mouseClicked(MouseEvent e) {
        mouseDelegate.mouseClicked(e);

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release check for the popup trigger, because platforms differ in which of
        // the two reports it. The delegate still receives the event afterwards.
        showPopupIfTriggered(e);
        mouseDelegate.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
        mouseDelegate.mouseReleased(e);
    }

    public void mouseEntered(MouseEvent e) {
        mouseDelegate.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        mouseDelegate.mouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        mouseDelegate.mouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mouseDelegate.mouseMoved(e);
    }

    /**
     * A new PopupMenuFactory is built for each menu, so it reads the current navigators.
     */
    private void showPopupIfTriggered(MouseEvent e) {
        if (e.isPopupTrigger()) {

            if (e.getSource() instanceof LayoutItem) {
                (new PopupMenuFactory(this)).showPopupForComponent((LayoutItem) e.getSource(), e);
            } else{
                (new PopupMenuFactory(this)).showPopupAt(((Component) e.getSource()), e);
            }
        }
    }

    public void reloadAnnotations() {
        Object placeholder = null;
        // Unbinds and removes the previous signature icons before the new ones are built.
        if (annotations == null) {
        } else {
            for (int i = 0; i < annotations.size(); i++) {
                CertificateIcon lb = (CertificateIcon) (annotations.get(i));
                lb.unbind();
                remove(lb);
            }
        }

        // Creates one CertificateIcon per signature on pageIndex. Each icon goes to the front of
        // the popup layer at the current scale, and its clicks reach stateChanged. With no
        // signature list, the annotations list is left unchanged.
        List signatures = module.getDocument().getSignaturesAt(pageIndex);
        if (signatures == null) {
        } else {
            annotations.clear();
            for (int i = 0; i < signatures.size(); i++) {
                annotations.add(new CertificateIcon((CertNode) (signatures.get(i))));
            }
            for (int i = 0; i < annotations.size(); i++) {
                CertificateIcon lb = (CertificateIcon) (annotations.get(i));
                add(lb, JLayeredPane.POPUP_LAYER, 0);
                lb.setScale(scaleX, scaleY);
                lb.addChangeListener(this);
            }
        }
        placeholder = null;
    }

    public LayoutItem getCurrentComponent() {
        return focusedComponent;
    }

    public void focusByName(String name) {
        // Focuses immediately rather than through invokeLater. If no item matches, nothing
        // happens.
        Component c = findComponent(name);
        if (c != null) {
            focusComponent(c);
        }
    }
}
;
