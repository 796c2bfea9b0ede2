package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Save, Save As (QDF and the QDFE archive), Save Read-Only Copy and Page Setup through the
 * program's commands on an opened form, with the file choosers driven as a user would; and the
 * GUI program's own starts (-version, -help, -print, -pdf).
 */
public class SaveAndStartTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final File CUPS_PDF = new File(System.getProperty("cups.pdf.dir",
			System.getProperty("user.home") + "/PDF"));

	@BeforeClass
	public static void startApplication() throws Exception {
		// preferences and the later-start port file go to the temporary folder
		System.setProperty("user.home", tmp.getRoot().getPath());
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		// as the program starts without arguments: globals, bundles, then an empty window
		SwingUtilities.invokeAndWait(() -> {
			Workbench.setGlobals(MainClass.buildGlobals());
			Resources2.loadBundles(Workbench.getResourcesBundlePaths());
			Workbench.openFile("");
		});
	}

	@Test
	public void saveInPlaceThenSaveAsQdfAndArchive() throws Exception {
		File form = ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), tmp.newFile("form.qdf"));
		MainModule module = DialogsTest.openForm(form);
		setText(module, "saved in place");
		DialogsTest.run(action("save"));
		DialogsTest.waitUntil(() -> "saved in place".equals(textIn(DocumentData.readFromDocument(form))));

		setText(module, "saved as qdf");
		File qdf = saveThroughChooser("saveAs", "copy.qdf", false);
		DialogsTest.waitUntil(() -> qdf.getAbsolutePath().equals(module.getDocument().getDocumentPath()));
		assertEquals(1, Document2.analyzeFile(qdf));
		assertEquals("saved as qdf", textIn(DocumentData.readFromDocument(qdf)));

		setText(module, "saved as archive");
		File qdfe = saveThroughChooser("saveAs", "archive", true);
		assertEquals(new File(tmp.getRoot(), "archive.qdf"), qdfe);
		DialogsTest.waitUntil(() -> qdfe.getAbsolutePath().equals(module.getDocument().getDocumentPath()));
		assertEquals(2, Document2.analyzeFile(qdfe));
		MainModule reopened = reopen(qdfe);
		DialogsTest.waitUntil(() -> "saved as archive".equals(textIn(reopened.getDocument())));
	}

	@Test
	public void readOnlyCopyReopensLockedWithValues() throws Exception {
		File form = ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), tmp.newFile("ro.qdf"));
		MainModule module = DialogsTest.openForm(form);
		setText(module, "frozen");
		File copy = saveThroughChooser("saveReadOnlyAs", "ro-copy.qdf", false);
		DialogsTest.waitUntil(() -> DocumentData.readFromDocument(copy) != null);
		// the form it was saved from stays as it was on disk and editable
		assertFalse(DocumentData.readFromDocument(form).isFormLocked());

		MainModule reopened = DialogsTest.openForm(copy);
		assertTrue(reopened.getDocument().isFormLocked());
		assertEquals("frozen", textIn(reopened.getDocument()));
		DialogsTest.waitUntil(() -> !action("save").isEnabled());
	}

	/**
	 * A form whose settings prefer the archive is saved in place as QDFE, and
	 * Save As offers the archive first.
	 */
	@Test
	public void archivalFormSavesAsQdfe() throws Exception {
		Document2 doc = ModelFormBuilder.twoPageForm();
		DialogsTest.setting(doc, "archivePreferred", Boolean.TRUE);
		File form = ModelFormBuilder.writeQdf(doc, tmp.newFile("archival.qdf"));
		MainModule module = DialogsTest.openForm(form);
		setText(module, "kept");
		DialogsTest.run(action("save"));
		DialogsTest.waitUntil(() -> Document2.analyzeFile(form) == 2);
		MainModule reopened = reopen(form);
		DialogsTest.waitUntil(() -> "kept".equals(textIn(reopened.getDocument())));

		DialogsTest.run(action("saveAs"));
		JFileChooser chooser = DialogsTest.find(DialogsTest.waitFor(JDialog.class, JFileChooser.class),
				JFileChooser.class, c -> true);
		assertSame(chooser.getChoosableFileFilters()[1], chooser.getFileFilter());
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
	}

	/** Page Setup: the orientation chosen on OK is kept and offered the next time. */
	@Test
	public void pageSetupKeepsTheChosenFormat() throws Exception {
		DialogsTest.run(action("openPageSetup"));
		JDialog setup = DialogsTest.waitFor(JDialog.class, JRadioButton.class);
		DialogsTest.click(landscape(setup));
		DialogsTest.clickAndWait(setup, "OK");
		DialogsTest.waitUntil(() -> Workbench.getPreferences().get("pageFormat", "").startsWith("[0|"));
		assertEquals(java.awt.print.PageFormat.LANDSCAPE, PageSetup.getPageFormat().getOrientation());

		DialogsTest.run(action("openPageSetup"));
		setup = DialogsTest.waitFor(JDialog.class, JRadioButton.class);
		assertTrue(landscape(setup).isSelected());
		DialogsTest.clickAndWait(setup, "Cancel");
		assertTrue(Workbench.getPreferences().get("pageFormat", "").startsWith("[0|"));
	}

	@Test
	public void versionAndHelpStarts() throws Exception {
		CommandLineTest.Run version = run("-version");
		assertEquals(version.err, 0, version.status);
		assertEquals("1.8.7", version.out.trim());

		Thread help = new Thread(() -> {
			try {
				new MainClass(new String[] { "-help" }).launchStandaloneGui();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		help.start();
		JDialog usage = DialogsTest.waitFor(JDialog.class, JOptionPane.class);
		JTextArea text = DialogsTest.find(usage, JTextArea.class, t -> true);
		assertTrue(text.getText(), text.getText().contains("-pdf <QDF file path> <PDF file path>"));
		DialogsTest.clickAndWait(usage, UIManager.getString("OptionPane.okButtonText"));
		help.join(10000);
		assertFalse(help.isAlive());
	}

	@Test
	public void printAndPdfStartsOutputOneFile() throws Exception {
		File form = ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), tmp.newFile("startprint.qdf"));
		File pdf = new File(tmp.getRoot(), "start.pdf");
		CommandLineTest.Run export = run("-pdf", form.getPath(), pdf.getPath());
		assertEquals(export.err, 0, export.status);
		assertTrue(export.err, pdf.isFile());
		assertTrue(new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).contains("hello world"));

		List<String> before = cupsFiles();
		CommandLineTest.Run print = run("-print", form.getPath());
		assertEquals(print.err, 0, print.status);
		assertTrue(waitForCupsPdf(before, "startprint").contains("hello world"));
	}

	// Helpers ****************************************************************

	private static javax.swing.Action action(String id) {
		return com.beltavia.app.tool.actions.ActionManager.getSharedAction(id);
	}

	private static void setText(MainModule module, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> module.getDocument().getValues().getItem("text").applyValue(text));
	}

	/**
	 * Opens a copy of the saved archive, once it is complete, in a new view, as the saved file
	 * itself is open already.
	 */
	private static MainModule reopen(File saved) throws Exception {
		DialogsTest.waitUntil(() -> DocumentData.readFromQdfe(saved) != null);
		File copy = new File(tmp.getRoot(), "reopened-" + saved.getName());
		Files.copy(saved.toPath(), copy.toPath());
		return DialogsTest.openForm(copy);
	}

	private static Object textIn(DocumentData doc) {
		ValueNode text = doc == null ? null : doc.getValues().getItem("text");
		return text == null ? null : text.computeValue();
	}

	/**
	 * Runs the save command, names the file in its chooser (with the archive filter if asked) and
	 * approves; returns the file once it is written.
	 */
	private static File saveThroughChooser(String id, String name, boolean archive) throws Exception {
		File target = new File(tmp.getRoot(), name.endsWith(".qdf") ? name : name + ".qdf");
		long before = target.lastModified();
		DialogsTest.run(action(id));
		JFileChooser chooser = DialogsTest.find(DialogsTest.waitFor(JDialog.class, JFileChooser.class),
				JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setFileFilter(chooser.getChoosableFileFilters()[archive ? 1 : 0]);
			chooser.setSelectedFile(new File(tmp.getRoot(), name));
			chooser.approveSelection();
		});
		DialogsTest.waitUntil(() -> target.isFile() && target.lastModified() != before && !showingDialog());
		return target;
	}

	private static boolean showingDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static JRadioButton landscape(JDialog setup) {
		return DialogsTest.find(setup, JRadioButton.class, b -> b.getText().startsWith("Landscape"));
	}

	/** Runs MainClass.main with the arguments in a child JVM under this display, in the temp folder. */
	private static CommandLineTest.Run run(String... args) throws Exception {
		File dir = tmp.getRoot();
		return CommandLineTest.runJava(dir, Arrays.asList("-Djava.io.tmpdir=" + dir), MainClass.class, args);
	}

	private static List<String> cupsFiles() {
		String[] names = CUPS_PDF.list();
		return names == null ? new ArrayList<String>() : Arrays.asList(names);
	}

	/** The page-1 text of the next PDF cups-pdf writes for the named form, once it is complete. */
	private static String waitForCupsPdf(List<String> before, String prefix) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (String name : cupsFiles()) {
				if (name.startsWith(prefix) && name.endsWith(".pdf") && !before.contains(name)) {
					try {
						return new PdfTextExtractor(new PdfReader(new File(CUPS_PDF, name).getPath())).getTextFromPage(1);
					} catch (Exception stillWriting) {
						// read again on the next round
					}
				}
			}
			Thread.sleep(100);
		}
		fail("no PDF from cups-pdf in " + CUPS_PDF);
		return null;
	}
}
