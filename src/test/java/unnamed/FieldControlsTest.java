package unnamed;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.Workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Field controls of a form page, built by PageRenderer2 and bound by DataModule.applyControls, as
 * the viewer does. Runs under Xvfb.
 */
public class FieldControlsTest {

    private PageModel page;
    private List controls;
    private DataModule viewer;

    @BeforeClass
    public static void loadResources() {
        // as Workbench.startApplication does before any control is built
        Workbench.setGlobals(MainClass.buildGlobals());
        Resources2.loadBundles(Workbench.getResourcesBundlePaths());
    }

    @Before
    public void setUp() {
        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        page = layout.getSprite(0);
    }

    private SceneNode add(SceneNode node, String name, String description) {
        node.setKeyName(name);
        node.setDescription(description);
        page.addControl(node);
        return node;
    }

    private void bind() {
        controls = new ArrayList();
        PageRenderer2.addComponents(page, controls, null);
        viewer = new DataModule();
        viewer.applyControls(controls);
    }

    private LayoutItem control(String name) {
        for (int i = 0; i < controls.size(); i++) {
            if (controls.get(i) instanceof LayoutItem && name.equals(((LayoutItem) controls.get(i)).getControlId())) {
                return (LayoutItem) controls.get(i);
            }
        }
        throw new AssertionError("no control " + name);
    }

    private Object value(String name) {
        return viewer.getItem(name).computeValue();
    }

    @Test
    public void typedTextReachesValueAndFormulaRecalculates() throws Exception {
        add(new RowLayout(page), "name", "");
        add(new TextBlock(page), "greeting", "=\"Hi \" + name");
        bind();
        final TextPainter2 field = (TextPainter2) control("name");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText("Ann");
                field.focusLost(null);
            }
        });
        assertEquals("Ann", value("name"));
        assertEquals("Hi Ann", value("greeting"));
    }

    @Test
    public void checkBoxTickIsStoredAndShown() throws Exception {
        add(new ToggleItem(page), "agree", "");
        bind();
        final ChoiceCheckBox box = (ChoiceCheckBox) control("agree");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                box.doClick();
            }
        });
        assertEquals(Boolean.TRUE, value("agree"));
        assertFalse(viewer.getItem("agree").isChecked());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                viewer.getItem("agree").setValue(Boolean.FALSE);
            }
        });
        assertFalse(box.isSelected());
    }

    @Test
    public void listChoiceStoresKeyAndShowsValue() throws Exception {
        ListField node = (ListField) add(new ListField(page), "size", "");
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
                size.setIndex3(1);
                size.setValue("S");
            }
        });
        assertEquals("Small", combo.getSelectedItem());
        assertTrue(combo.isVisible());
    }
}
