/*
 * Checks formula evaluation on a bound page. Each test adds text or number nodes whose description
 * is a value or a formula, and bind builds and binds their controls. The test then reads computed
 * values from the viewer and sets items to see dependents recalculate. Nodes are added before
 * bind, since bind reads the page once. Text fields hold results as strings, so expected values
 * are strings such as "37.5".
 */
package unnamed;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.Workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Formulas of a form page, bound as the viewer binds them: the page's controls are built by
 * PageRenderer2 and handed to DataModule.applyControls, which parses and links each formula.
 */
public class FormulaChainTest {

    /**
     * A new page per test from setUp; text and number add to it.
     */
    private PageModel page;

    @BeforeClass
    public static void loadResources() {
        // as Workbench.startApplication does before any control is built
        Workbench.setGlobals(MainClass.buildGlobals());
        Resources2.loadBundles(Workbench.getResourcesBundlePaths());
    }

    @Before
    public void setUp() {
        // A new project per test keeps formulas and names from earlier tests off the page.
        Project layout = new Project(1);
        layout.getPalette().addTheme(new ThemeSettings());
        page = layout.getPage(0);
    }

    /** A text field; the description is its formula or its initial value. */
    private TextBlock text(String name, String description) {
        TextBlock node = new TextBlock(page);
        node.setKeyName(name);
        node.setDescription(description);
        page.addControl(node);
        return node;
    }

    /** A number field. */
    private DataSeries number(String name, String description) {
        DataSeries node = new DataSeries(page);
        node.setKeyName(name);
        node.setDescription(description);
        page.addControl(node);
        return node;
    }

    /** Builds the page's controls and binds them to a new viewer. */
    private DataModule bind() {
        // The viewer is returned rather than kept, so each test holds its own.
        List controls = new ArrayList();
        PageRenderer2.addComponents(page, controls, null);
        DataModule viewer = new DataModule();
        viewer.applyControls(controls);
        return viewer;
    }

    private static Object value(DataModule viewer, String name) {
        return viewer.getItem(name).computeValue();
    }

    @Test
    public void arithmeticStringsAndDatesRecalculate() {
        number("qty", "3");
        number("price", "12.5");
        // 12.5*3 gives "37.5"; after qty is set to the Double 4, the result reads "50.0".
        text("amount", "=price*qty");
        // Multiplication binds first: 2 + 12 = 14.
        text("prec", "=2+3*4");
        text("neg", "=-(2+3)");
        text("notq", "=not (qty > 2)");
        // 3000000000 lies beyond the int range, and the sum still reads 3000000001.
        text("big", "=3000000000 + 1");
        text("bigmax", "=max(3000000000, 2)");
        // A negative exponent is written as 0-1: 2^-1 = 0.5 plus 4^0.5 = 2 gives 2.5.
        text("pow", "=2^(0-1) + 4^0.5");
        text("str", "=\"Total: \" + upperCase(left(\"abc\", 1))");
        // One day after January 31 rolls into February, giving 2024-02-01.
        text("day", "=formatDate(addDay(date(2024,1,31), 1), \"yyyy-MM-dd\")");
        text("words", "=numberToWords(16) + \"/\" + numberToWords(6) + \"/\" + numberToWords(10)"
                + " + \"/\" + numberToWords(0-1234) + \"/\" + numberToWords(2000000000005)");
        // Each comparison of a string with a number gives false; the four results are joined as
        // text.
        text("cmp", "=(\"abc\" < 5) + \"/\" + (\"abc\" > 5) + \"/\" + (\"abc\" <= 5) + \"/\" + (\"abc\" >= 5)");
        DataModule viewer = bind();

        assertEquals("37.5", value(viewer, "amount"));
        assertEquals("14", value(viewer, "prec"));
        assertEquals("-5", value(viewer, "neg"));
        assertEquals("false", value(viewer, "notq"));
        assertEquals("3000000001", value(viewer, "big"));
        assertEquals("3000000000", value(viewer, "bigmax"));
        assertEquals("2.5", value(viewer, "pow"));
        assertEquals("Total: A", value(viewer, "str"));
        assertEquals("2024-02-01", value(viewer, "day"));
        assertEquals("sixteen/six/ten/minus one thousand two hundred thirty four/two trillion five",
                value(viewer, "words"));
        assertEquals("false/false/false/false", value(viewer, "cmp"));

        viewer.getItem("qty").setValue(new Double(4));
        assertEquals("50.0", value(viewer, "amount"));
    }

    @Test
    public void overridableDefaultIsKeptAfterTheUsersEdit() {
        number("qty", "3");
        // The double equals marks a default: 3+1 gives "4.0", and it follows qty until the user
        // sets a value.
        text("dflt", "==qty+1");
        DataModule viewer = bind();
        assertEquals("4.0", value(viewer, "dflt"));

        viewer.getItem("qty").setValue(new Double(5));
        assertEquals("6.0", value(viewer, "dflt"));

        viewer.getItem("dflt").setValue("7");
        viewer.getItem("qty").setValue(new Double(9));
        // After the user's "7", a later qty change no longer replaces the value.
        assertEquals("7", value(viewer, "dflt"));
    }

    @Test
    public void tableTotalFollowsRowEdit() {
        GridNode grid = new GridNode(page);
        grid.setKeyName("items");
        DataSeries column = new DataSeries(page);
        column.setKeyName("amount");
        grid.onChildAdded(column);
        page.addControl(grid);
        text("sum", "=total(items, amount)");
        DataModule viewer = bind();

        RowTable table = (RowTable) viewer.getItem("items");
        // Two rows are appended so that cells in rows 0 and 1 can be set.
        table.addRow();
        table.addRow();
        table.getCell(0, 0).setValue(new Double(2));
        table.getCell(1, 0).setValue(new Double(3.5));
        assertEquals("5.5", value(viewer, "sum"));

        table.getCell(0, 0).setValue(new Double(4));
        // With row 0 changed to 4, the total is 4 + 3.5 = 7.5.
        assertEquals("7.5", value(viewer, "sum"));
    }

    @Test
    public void setFieldVisibleHidesTheField() {
        number("qty", "3");
        text("remark", "");
        // remark's enabled state follows qty > 2: 3 keeps it enabled, 1 disables it.
        text("logic", "=setFieldVisible(qty > 2, remark)");
        DataModule viewer = bind();
        assertTrue(viewer.getItem("remark").isEnabled());

        viewer.getItem("qty").setValue(new Double(1));
        assertFalse(viewer.getItem("remark").isEnabled());
    }

    @Test
    public void ibanAndMod10RecursiveChecks() {
        text("ibanDe", "=checkIBAN(\"DE89 3704 0044 0532 0130 00\")");
        text("ibanGb", "=checkIBAN(\"GB82WEST12345698765432\")");
        // These differ from the valid inputs above only in the last digit or in a missing digit.
        text("ibanBad", "=checkIBAN(\"DE89370400440532013001\")");
        text("ibanShort", "=checkIBAN(\"DE8937040044053201300\")");
        text("esr", "=checkMod10r(\"210000000003139471430009017\")");
        text("esrBad", "=checkMod10r(\"210000000003139471430009018\")");
        DataModule viewer = bind();

        assertEquals("true", value(viewer, "ibanDe"));
        assertEquals("true", value(viewer, "ibanGb"));
        assertEquals("false", value(viewer, "ibanBad"));
        assertEquals("false", value(viewer, "ibanShort"));
        assertEquals("true", value(viewer, "esr"));
        assertEquals("false", value(viewer, "esrBad"));
    }

    @Test
    public void formulaTextKeepsItsOperatorsAndSyntaxErrorIsReported() {
        // If parse returns, fail's AssertionError is itself an Error and gets caught, but its
        // message fails the startsWith check, so the test still fails.
        try {
            FormulaParser.parse("=1 2", null, null);
            fail("no syntax error reported");
        } catch (Error e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Syntax error in formula"));
        }

        // toString shows the parse tree fully bracketed: * binds tighter than +, comparisons
        // tighter than and, and <> is kept as written.
        assertEquals("(((1 + (2 * 3)) <= 4) and not (5 <> 6))",
                FormulaParser.parse("=1+2*3 <= 4 and not (5 <> 6)", null, null).toString());

        text("bad", "=(1+2");
        text("good", "=1+1");
        // The unbalanced formula in bad does not stop bind: good still computes "2".
        DataModule viewer = bind();
        assertEquals("2", value(viewer, "good"));
    }
}
