/*
 * Tests that form field controls and their stored values stay in step. Each test adds scene nodes
 * to a fresh one-page project. bind builds Swing controls for the page with PageRenderer2 and
 * hands them to a new DataModule. The test then drives the controls on the event dispatch thread
 * and reads results back through the viewer. Tests that need real focus or mouse clicks call show
 * first; tearDown disposes the frame show made. The per-test fields require add before bind, and
 * bind before control, value or show.
 */
package unnamed;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.Workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Field controls of a form page, built by PageRenderer2 and bound by DataModule.applyControls, as
 * the viewer does. Runs under Xvfb.
 */
public class FieldControlsTest {

    private PageModel page;
    /**
     * Components built by bind for the page; control looks names up here and show adds each to the
     * window.
     */
    private List controls;
    /**
     * Viewer the controls were bound to; value reads items from it by key name.
     */
    private DataModule viewer;
    /**
     * Set only by show, so tearDown disposes a frame only in tests that showed one.
     */
    private JFrame frame;

    @BeforeClass
    public static void loadResources() {
        // as Workbench.startApplication does before any control is built
        Workbench.setGlobals(MainClass.buildGlobals());
        Resources2.loadBundles(Workbench.getResourcesBundlePaths());
    }

    @Before
    public void setUp() {
        // A new project per test, so nodes added by earlier tests never reach this page.
        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        page = layout.getPage(0);
    }

    /**
     * Names and describes a node and puts it on the page. The description is an initial value, or
     * a formula when it starts with '=', as greeting shows. The node is returned so a caller can
     * set more on it before bind.
     */
    private SceneNode add(SceneNode node, String name, String description) {
        node.setKeyName(name);
        node.setDescription(description);
        page.addControl(node);
        return node;
    }

    /**
     * Reads the page once, so each test calls it only after its last add.
     */
    private void bind() {
        controls = new ArrayList();
        PageRenderer2.addComponents(page, controls, null);
        viewer = new DataModule();
        viewer.applyControls(controls);
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            // Disposed on the event thread and waited for, so the window is gone before the next
            // test builds its page.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** Shows the bound controls in a window, laid out at scale 1 as the page panel places them. */
    private void show() throws Exception {
        // Built and made visible on the event thread and waited for, so the controls have bounds
        // and can take focus once show returns.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            JLayeredPane pane = new JLayeredPane();
            frame.setContentPane(pane);
            for (int i = 0; i < controls.size(); i++) {
                pane.add((Component) controls.get(i));
            }
            // Only LayoutItem controls get a scale; other components keep the bounds they were
            // built with.
            for (int i = 0; i < controls.size(); i++) {
                if (controls.get(i) instanceof LayoutItem) {
                    ((LayoutItem) controls.get(i)).setScale(1, 1);
                }
            }
            // 600 by 400 holds every node position used here; the lowest is the table test's sum
            // at y 200 with height 20.
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    /** Gives the component the keyboard focus as a click would, and waits until it has it. */
    static void focus(Component c) throws Exception {
        // Focus arrives later on the event thread, so the request is repeated every 50 ms for up
        // to 100 rounds, about five seconds. The assert then fails the test if focus never came.
        for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != c; i++) {
            SwingUtilities.invokeAndWait(c::requestFocusInWindow);
            Thread.sleep(50);
        }
        assertTrue(c.isFocusOwner());
    }

    private LayoutItem control(String name) {
        for (int i = 0; i < controls.size(); i++) {
            // Matches the control id against the key name given in add, skipping components that
            // are not LayoutItems. A missing name throws rather than returning null.
            if (controls.get(i) instanceof LayoutItem && name.equals(((LayoutItem) controls.get(i)).getControlId())) {
                return (LayoutItem) controls.get(i);
            }
        }
        throw new AssertionError("no control " + name);
    }

    private Object value(String name) {
        // Read through the viewer, not the control, so a test sees what binding stored.
        return viewer.getItem(name).computeValue();
    }

    @Test
    public void typedTextReachesValueAndFormulaRecalculates() throws Exception {
        add(new RowLayout(page), "name", "");
        // After name becomes "Ann", the formula joins "Hi " and name into "Hi Ann".
        add(new TextBlock(page), "greeting", "=\"Hi \" + name");
        bind();
        final TextPainter2 field = (TextPainter2) control("name");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText("Ann");
                // Calling focusLost directly, with no event, commits the text without showing a
                // window.
                field.focusLost(null);
            }
        });
        assertEquals("Ann", value("name"));
        assertEquals("Hi Ann", value("greeting"));
    }

    @Test
    public void emptiedRequiredTextLeavesNoValue() throws Exception {
        // a locked layout item makes its value required
        add(new RowLayout(page), "must", "").setLocked(true);
        bind();
        final TextPainter2 field = (TextPainter2) control("must");
        SwingUtilities.invokeAndWait(() -> {
            field.setText("v-must");
            field.focusLost(null);
        });
        assertEquals("v-must", value("must"));
        SwingUtilities.invokeAndWait(() -> {
            // Emptying the field after a value was stored leaves null, not an empty string.
            field.setText("");
            field.focusLost(null);
        });
        assertEquals(null, value("must"));
    }

    @Test
    public void checkBoxTickIsStoredAndShown() throws Exception {
        add(new ToggleItem(page), "agree", "");
        bind();
        final ChoiceCheckBox box = (ChoiceCheckBox) control("agree");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // doClick ticks the box as a click would, which stores Boolean.TRUE.
                box.doClick();
            }
        });
        assertEquals(Boolean.TRUE, value("agree"));
        // isChecked stays false while the value is TRUE, so the two are separate states.
        assertFalse(viewer.getItem("agree").isChecked());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Setting the item's value clears the box, so binding runs in both directions.
                viewer.getItem("agree").setValue(Boolean.FALSE);
            }
        });
        assertFalse(box.isSelected());
    }

    @Test
    public void listChoiceStoresKeyAndShowsValue() throws Exception {
        ListField node = (ListField) add(new ListField(page), "size", "");
        // Items are the stored keys and values the shown texts, paired by index: selecting index 1
        // stores "L".
        node.setItems(new String[] {"S", "L"});
        node.setValues(new String[] {"Small", "Large"});
        bind();
        final SmartComboBox combo = (SmartComboBox) control("size");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                combo.setSelectedIndex(1);
            }
        });
        assertEquals("L", value("size"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // an indexed list's index is set before its text, as the value's callers do
                ChoiceItem size = (ChoiceItem) viewer.getItem("size");
                size.setListIndex(1);
                size.setValue("S");
            }
        });
        // The shown text follows the key "S", so "Small" appears even though index 1 was set
        // first.
        assertEquals("Small", combo.getSelectedItem());
        assertTrue(combo.isVisible());
    }

    @Test
    public void numberOutOfRangeIsRefused() throws Exception {
        DataSeries node = (DataSeries) add(new DataSeries(page), "qty", "");
        node.setMinimum(0);
        // Range 0 to 10: 5 is stored, 50 is refused.
        node.setMaximum(10);
        // A second control to move focus to, since the number field commits when it loses focus.
        add(new RowLayout(page), "note", "");
        bind();
        show();
        ShapePainter field = (ShapePainter) control("qty");
        Component next = (Component) control("note");
        focus(field);
        SwingUtilities.invokeAndWait(() -> field.setText("5"));
        focus(next);
        assertEquals(5.0, ((Number) value("qty")).doubleValue(), 0.0);

        focus(field);
        SwingUtilities.invokeAndWait(() -> field.setText("50"));
        // leaving the field commits it through the editing formatter, whose range message is modal
        SwingUtilities.invokeLater(next::requestFocusInWindow);
        // Runs on the test thread while the event thread sits in the modal dialog.
        closeMessage();
        // An empty task flushes the events queued before it, including the rest of the commit
        // after the dialog closes.
        SwingUtilities.invokeAndWait(() -> { });
        // The refused entry leaves no value and also clears the field's text.
        assertEquals(null, value("qty"));
        assertEquals("", field.getText());
    }

    private static void closeMessage() throws Exception {
        // Polls every 50 ms, up to 100 times, and disposes the first visible JDialog on the event
        // thread. Any visible dialog counts, not only the range message. The test fails when none
        // appears.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    SwingUtilities.invokeLater(w::dispose);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no range message");
    }

    @Test
    public void overriddenCalculatedValueRestored() throws Exception {
        add(new DataSeries(page), "n", "");
        ((DataSeries) add(new DataSeries(page), "calc", "=n*2")).setLinkable(true);
        bind();
        show();
        // With n at 4, calc's formula n*2 gives 8.
        SwingUtilities.invokeAndWait(() -> viewer.getItem("n").setValue(new Double(4)));
        ShapePainter field = (ShapePainter) control("calc");
        assertEquals(8.0, ((Number) value("calc")).doubleValue(), 0.0);

        // typing a digit into the calculated field detaches it from its formula
        focus(field);
        SwingUtilities.invokeAndWait(() -> {
            // A KEY_PRESSED for VK_7 with char '7' and no modifiers stands for the keystroke;
            // setText then puts the digit in the field.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_7, '7'));
            field.setText("7");
        });
        // Moving focus away commits 7 as calc's value.
        focus((Component) control("n"));
        assertEquals(7.0, ((Number) value("calc")).doubleValue(), 0.0);
        SwingUtilities.invokeAndWait(() -> viewer.getItem("n").setValue(new Double(5)));
        // While overridden, calc keeps 7 although n*2 would now be 10.
        assertEquals(7.0, ((Number) value("calc")).doubleValue(), 0.0);

        // a click on the override toggle links it again and shows the calculated value
        StateButton toggle = field.getChangeSupport();
        // The toggle's state is 1 while calc is overridden.
        assertEquals(1, toggle.getState());
        // A single BUTTON1 click at (2, 2) inside the toggle.
        SwingUtilities.invokeAndWait(() -> toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        SwingUtilities.invokeAndWait(() -> { });
        // Relinked, calc takes n*2 = 5*2 = 10, both in the item and shown in the field.
        assertEquals(10.0, ((Number) value("calc")).doubleValue(), 0.0);
        assertEquals(10.0, ((Number) field.getValue()).doubleValue(), 0.0);
    }

    @Test
    public void tableRowAddedEditedAndTotalled() throws Exception {
        GridNode node = new GridNode(page);
        node.setKeyName("t");
        // Two rows of height 20 within the grid's 200 by 40 bounds at (40, 40). The two columns
        // are added to the grid, and only the grid goes on the page.
        node.setGridSize(2);
        node.setRowHeight(20);
        node.setBounds(new Rectangle2D.Float(40, 40, 200, 40));
        node.onChildAdded(cell(new RowLayout(page), "item", 40));
        node.onChildAdded(cell(new DataSeries(page), "price", 140));
        page.addControl(node);
        // sum totals t's price column and sits at y 200, below the grid.
        add(new DataSeries(page), "sum", "=total(t, price)").setBounds(new Rectangle2D.Float(40, 200, 100, 20));
        bind();
        show();
        FormTable2 table = (FormTable2) control("t");
        RowTable rows = (RowTable) viewer.getItem("t");
        // The row count starts at the grid size of 2.
        assertEquals(2, rows.getRowCount());
        // the grid keeps its default orientation: row 2 lies one row height below row 1
        Component first = (Component) table.getRow(0).getComponent(0);
        Component second = (Component) table.getRow(1).getComponent(0);
        assertEquals(first.getX(), second.getX());
        assertEquals(first.getY() + 20, second.getY());
        // A row's components follow the order the columns were added: index 0 is item, index 1 is
        // price.
        JTextField price = (JTextField) table.getRow(0).getComponent(1);
        focus(price);
        SwingUtilities.invokeAndWait(() -> price.setText("1.5"));
        focus(table.getRow(0).getComponent(0));
        // Only row 1 has a price, so the total is 1.5.
        assertEquals(1.5, ((Number) value("sum")).doubleValue(), 0.0);

        // the expand button appends a row and scrolls to it: the two rows shown are rows 2 and 3
        SwingUtilities.invokeAndWait(() -> table.overlay.dispatchEvent(new MouseEvent(table.overlay,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        assertEquals(3, rows.getRowCount());
        // After the scroll, the first shown row is model row 2, whose price is still empty.
        assertEquals("", ((JTextField) table.getRow(0).getComponent(1)).getText());
        JTextField last = (JTextField) table.getLastRow().getComponent(1);
        focus(last);
        SwingUtilities.invokeAndWait(() -> last.setText("2.5"));
        focus(table.getRow(0).getComponent(0));
        // getCell takes the model row, so row 2 is the new third row; the total is 1.5 + 2.5 =
        // 4.0.
        assertEquals(2.5, ((Number) rows.getCell(2, 1).computeValue()).doubleValue(), 0.0);
        assertEquals(4.0, ((Number) value("sum")).doubleValue(), 0.0);
        // a cell shown in a scrolled row is bound to its value and follows it
        SwingUtilities.invokeAndWait(() -> rows.getCell(2, 1).setValue(new Double(3.5)));
        assertEquals(3.5, ((Number) ((ShapePainter) last).getValue()).doubleValue(), 0.0);
    }

    private SceneNode cell(SceneNode node, String name, float x) {
        // Places a column at x on the grid's top edge y 40, 90 by 20, matching the 20 row height;
        // the caller adds it to the grid, not the page.
        node.setKeyName(name);
        node.setBounds(new Rectangle2D.Float(x, 40, 90, 20));
        return node;
    }
}
