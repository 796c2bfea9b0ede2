package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

/**
 * The two-page sample form written as QDF and opened in the program's window: its pages, values
 * and formulas come back, a value change recalculates what depends on it, and its data go out as
 * XML, CSV and QDD and come back in, as the main controller does after its file choosers; File >
 * Import Data and File > Clear Form through their actions.
 */
public class FormEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stored values other than the table. */
	private static final String[] PLAIN = { "text", "masked", "number", "date", "check", "radioA", "radioB", "size" };

	private MainModule module;

	@BeforeClass
	public static void startApplication() throws Exception {
		SwingUtilities.invokeAndWait(Workbench::startApplication);
	}

	private DataModule open() throws Exception {
		File f = ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), tmp.newFile("form.qdf"));
		SwingUtilities.invokeLater(() -> Workbench.openFile(f.getAbsolutePath()));
		for (int i = 0; i < 100; i++) {
			final boolean[] open = new boolean[1];
			SwingUtilities.invokeAndWait(() -> open[0] = Workbench.getMainModule() != null
					&& Workbench.getMainModule().getDocument() != null
					&& f.getAbsolutePath().equals(Workbench.getMainModule().getDocument().getDocumentPath())
					&& Workbench.getMainModule().getDocumentViewer().getItem("calc") != null);
			if (open[0]) {
				module = Workbench.getMainModule();
				return module.getDocumentViewer();
			}
			Thread.sleep(100);
		}
		fail("form not opened");
		return null;
	}

	private static Object value(DataModule values, String name) {
		return values.getItem(name).computeValue();
	}

	private static void set(DataModule values, String name, Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> values.getItem(name).setValue(value));
	}

	@Test
	public void formReadBackShowsPagesValuesAndFormulas() throws Exception {
		Document2 source = ModelFormBuilder.twoPageForm();
		DataModule values = open();
		assertEquals(2, module.getDocument().getForm().getPageCount());
		assertEquals(ModelFormBuilder.describe(source.getValues(), PLAIN), ModelFormBuilder.describe(values, PLAIN));
		// the table's gross column is its formula price*2
		assertEquals("table=[pen][1.5][3.0][ink][12.25][24.5]\n",
				ModelFormBuilder.describe(values, new String[] { "table" }));
		assertEquals("=number*2", module.getDocument().getForm().getPage(0).findControl("calc").getDescription());
		assertEquals(85.0, ((Number) value(values, "calc")).doubleValue(), 0.0);
		assertEquals(43.5, ((Number) value(values, "dflt")).doubleValue(), 0.0);
		assertEquals(27.5, ((Number) value(values, "total")).doubleValue(), 0.0);
		assertEquals("hello world", value(values, "code"));
		assertTrue(values.getItem("remark").isEnabled());
	}

	@Test
	public void valueChangeRecalculatesDependents() throws Exception {
		DataModule values = open();
		set(values, "number", new Double(10));
		assertEquals(20.0, ((Number) value(values, "calc")).doubleValue(), 0.0);
		assertEquals(11.0, ((Number) value(values, "dflt")).doubleValue(), 0.0);
		set(values, "check", Boolean.FALSE);
		assertFalse(values.getItem("remark").isEnabled());
		RowTable table = (RowTable) values.getItem("table");
		SwingUtilities.invokeAndWait(() -> table.getCell(0, 1).setValue(new Double(4)));
		assertEquals(32.5, ((Number) value(values, "total")).doubleValue(), 0.0);
	}

	@Test
	public void dataRoundTripsThroughXmlCsvAndQdd() throws Exception {
		DataModule values = open();
		DocumentData doc = module.getDocument();
		String expected = ModelFormBuilder.describe(values, PLAIN);
		File xml = tmp.newFile("data.xml");
		File csv = tmp.newFile("data.csv");
		File qdd = tmp.newFile("data.qdd");
		assertTrue(doc.saveXmlFile(xml, false));
		assertTrue(doc.exportCsv(csv));
		assertTrue(doc.saveQdd(qdd));

		String[] kinds = { "xml", "csv", "qdd" };
		for (int i = 0; i < kinds.length; i++) {
			set(values, "text", "changed");
			set(values, "number", new Double(1));
			set(values, "check", Boolean.FALSE);
			final int k = i;
			final boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = k == 0 ? doc.importFile(xml, module)
					: k == 1 ? doc.importCsv(csv, module) : doc.importFileWithModule(qdd, module));
			assertTrue(kinds[i], ok[0]);
			assertEquals(kinds[i], expected, ModelFormBuilder.describe(module.getDocumentViewer(), PLAIN));
		}
	}

	/** File > Import Data from an edited XML export: the plain value and the table rows come in, the total follows. */
	@Test
	public void importDataBringsTableRowsAndTotal() throws Exception {
		DataModule values = open();
		File xml = tmp.newFile("rows.xml");
		assertTrue(module.getDocument().saveXmlFile(xml, false));
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		Files.write(xml.toPath(), text.replace(">hello world<", ">imported<").replace(">ink<", ">paper<").getBytes(StandardCharsets.UTF_8));
		DialogsTest.run(ActionManager.getSharedAction("importDATA"));
		JFileChooser chooser = DialogsTest.find(DialogsTest.waitFor(JDialog.class, JFileChooser.class),
				JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(xml);
			chooser.approveSelection();
		});
		DialogsTest.waitUntil(() -> "imported".equals(value(values, "text")));
		// the rest of the import runs in the same event, before this one
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("table=[pen][1.5][3.0][paper][12.25][24.5]\n", ModelFormBuilder.describe(values, new String[] { "table" }));
		assertEquals(27.5, ((Number) value(values, "total")).doubleValue(), 0.0);
	}

	/**
	 * File > Clear Form on an unchanged form: no question, the values and the table are emptied and
	 * the formulas give their result for empty inputs; the form stays usable: a typed value is saved.
	 */
	@Test
	public void clearFormEmptiesValuesAndFormStaysUsable() throws Exception {
		DataModule values = open();
		DialogsTest.run(ActionManager.getSharedAction("purgeValues"));
		DialogsTest.waitUntil(() -> value(values, "number") == null);
		assertNull(value(values, "text"));
		assertEquals("table=[null][null][null][null][null][null]\n", ModelFormBuilder.describe(values, new String[] { "table" }));
		assertNull(value(values, "total"));
		// dflt is ==number+1
		assertEquals(1.0, ((Number) value(values, "dflt")).doubleValue(), 0.0);

		set(values, "number", new Double(7));
		assertEquals(14.0, ((Number) value(values, "calc")).doubleValue(), 0.0);
		File form = new File(module.getDocument().getDocumentPath());
		DialogsTest.run(ActionManager.getSharedAction("save"));
		DialogsTest.waitUntil(() -> {
			DocumentData saved = DocumentData.readFromDocument(form);
			return saved != null && new Double(7).equals(saved.getValues().getItem("number").computeValue())
					&& saved.getValues().getItem("text").computeValue() == null;
		});
	}
}
