package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Print, Export PDF, Preview and Print on originals of a filled two-page form, through the running
 * program under Xvfb. Printing goes to CUPS with the cups-pdf queue as the default printer; its
 * PDFs land in $HOME/PDF (or the folder the cups.pdf.dir property names).
 */
public class PrintJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final File CUPS_PDF = new File(System.getProperty("cups.pdf.dir",
			System.getProperty("user.home") + "/PDF"));

	private static MainModule module;

	@BeforeClass
	public static void openForm() throws Exception {
		SwingUtilities.invokeAndWait(Workbench::startApplication);
		Document2 form = ModelFormBuilder.twoPageForm();
		// rows 20 pt apart; the grid shows one, so the table gets a listing page
		GridNode grid = (GridNode) form.getLayout().getPage(1).getControl(0);
		grid.setRowHeight(20);
		// rules of the form, all on while "check" is ticked; "text" is category A, "number" category B
		PageModel p1 = form.getLayout().getPage(0);
		p1.getControl(0).setPriority(1);
		p1.getControl(2).setPriority(2);
		ModelFormBuilder.add(p1, new RowLayout(p1), "ruleA", "=setWritable(\"A\", check)", 400);
		ModelFormBuilder.add(p1, new RowLayout(p1), "ruleB", "=setPrintable(\"B\", check)", 430);
		ModelFormBuilder.add(p1, new RowLayout(p1), "rulePage", "=setPagePrintable(check, 2)", 460);
		File f = ModelFormBuilder.writeQdf(form, tmp.newFile("printjobs.qdf"));
		SwingUtilities.invokeLater(() -> Workbench.openFile(f.getAbsolutePath()));
		waitUntil(() -> Workbench.getMainModule() != null && Workbench.getMainModule().getDocument() != null);
		module = Workbench.getMainModule();
	}

	@Test
	public void printCommandReachesCupsPdfWithValues() throws Exception {
		List<String> before = cupsFiles();
		run(ActionManager.getSharedAction("print"));
		PdfReader pdf = waitForCupsPdf(before);
		// the two form pages and the table's listing
		assertEquals(3, pdf.getNumberOfPages());
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("hello world"));
	}

	@Test
	public void exportPdfHoldsValuesAndListing() throws Exception {
		PdfReader pdf = exportPdf();
		assertEquals(module.getDocument().getForm().getPageCount() + 1, pdf.getNumberOfPages());
		PdfTextExtractor text = new PdfTextExtractor(pdf);
		assertTrue(text.getTextFromPage(1).contains("hello world"));
		// the listing's rows lie one under the other
		String listing = text.getTextFromPage(3);
		assertTrue(listing, listing.contains("pen 1.5 3\n") && listing.contains("ink 12.25"));
	}

	/** setWritable decides input on screen and setPrintable what prints. */
	@Test
	public void categoryRulesDecideInputAndPrinting() throws Exception {
		setCheck(false);
		try {
			waitUntil(() -> {
				JTextComponent text = DialogsTest.find(Workbench.getActiveView(), JTextComponent.class,
						c -> c instanceof LayoutItem && "text".equals(((LayoutItem) c).getControlId()), false);
				return text != null && !text.isEditable();
			});
			String page1 = new PdfTextExtractor(exportPdf()).getTextFromPage(1);
			assertTrue(page1.contains("hello world"));
			assertFalse(page1.contains("42.5"));
		} finally {
			setCheck(true);
		}
	}

	/** The page that setPagePrintable turns off is left out of Export PDF, with its listing, and comes back. */
	@Test
	public void pageRuleLeavesThePageOutOfExport() throws Exception {
		setCheck(false);
		try {
			assertEquals(1, exportPdf().getNumberOfPages());
		} finally {
			setCheck(true);
		}
		assertEquals(3, exportPdf().getNumberOfPages());
	}

	private static void setCheck(boolean on) throws Exception {
		SwingUtilities.invokeAndWait(() -> module.getDocument().getValues().getItem("check").setValue(Boolean.valueOf(on)));
	}

	private static PdfReader exportPdf() throws Exception {
		File out = File.createTempFile("export", ".pdf", tmp.getRoot());
		new FormPrinter(module.getDocument(), true, false).printFile(out.getPath());
		return new PdfReader(out.getPath());
	}

	@Test
	public void previewOpensWithThePageCount() throws Exception {
		run(ActionManager.getSharedAction("printPreview"));
		PrintPreviewDialog preview = (PrintPreviewDialog) showing(PrintPreviewDialog.class);
		assertNotNull(preview);
		assertEquals(3, preview.pageView.getLastPageIndex() + 1);
		SwingUtilities.invokeAndWait(preview::dispose);
	}

	/** Print on originals: the dialog's page prints alone, moved by the global layout shift. */
	@Test
	public void printOnOriginalsPrintsOnePageShifted() throws Exception {
		run(ActionManager.getSharedAction("printValues"));
		PrintOriginalsDialog dialog = (PrintOriginalsDialog) showing(PrintOriginalsDialog.class);
		PreviewSettings.getInstance().setListings(false);
		SettingsGroup global = PreviewSettings.getInstance().getGlobalSettings();
		global.setX(0);
		List<String> before = cupsFiles();
		dialog.printPage(0);
		PdfReader plain = waitForCupsPdf(before);
		assertEquals(1, plain.getNumberOfPages());

		global.setX(10);
		before = cupsFiles();
		dialog.printPage(0);
		PdfReader shifted = waitForCupsPdf(before);
		global.setX(0);
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals(1, shifted.getNumberOfPages());
		// 10 mm to the right
		assertEquals(10 * 72 / 25.4, textX(shifted) - textX(plain), 0.5);
	}

	/** Print on originals of a form whose pages carry no flags: the print button prints page 1. */
	@Test
	public void printOnOriginalsButtonPrintsPageOfNewForm() throws Exception {
		run(ActionManager.getSharedAction("printValues"));
		PrintOriginalsDialog dialog = DialogsTest.waitFor(PrintOriginalsDialog.class, PrintOriginalsDialog.class);
		String direct = PrintOriginalsDialog.getLocalizedText("PrintDirect");
		DialogsTest.click(DialogsTest.find(dialog, JRadioButton.class, b -> direct.equals(b.getText())));
		PreviewSettings.getInstance().setListings(false);
		AbstractButton print = DialogsTest.find(dialog, AbstractButton.class,
				b -> b.getAction() == ActionManager.getSharedAction("printPage"));
		assertTrue(print.isEnabled());
		List<String> before = cupsFiles();
		SwingUtilities.invokeLater(print::doClick);
		PdfReader pdf = waitForCupsPdf(before);
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals(1, pdf.getNumberOfPages());
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("hello world"));
	}

	/** The layout shift of the print options takes a typed minus sign. */
	@Test
	public void printOptionsShiftTakesTypedMinus() throws Exception {
		SwingUtilities.invokeLater(() -> new PrintOptionsDialog().open());
		PrintOptionsDialog options = DialogsTest.waitFor(PrintOptionsDialog.class, BoundNumericTextField.class);
		BoundNumericTextField y = DialogsTest.find(options, BoundNumericTextField.class, f -> "Y".equals(f.getControlId()));
		FieldControlsTest.focus(y);
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "-3".toCharArray()) {
				y.dispatchEvent(new KeyEvent(y, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		FieldControlsTest.focus(DialogsTest.find(options, BoundNumericTextField.class, f -> "X".equals(f.getControlId())));
		SettingsGroup local = PreviewSettings.getInstance().getLocalSettings();
		int shift = local.getY();
		local.setY(0);
		SwingUtilities.invokeAndWait(options::dispose);
		assertEquals(-3, shift);
	}

	/** The x position of the value text on page 1, from the text matrix that places it. */
	private static double textX(PdfReader pdf) throws Exception {
		String content = new String(pdf.getPageContent(1), "ISO-8859-1");
		Matcher m = Pattern.compile("([-\\d.]+) ([-\\d.]+) Tm\\s*[(\\[][^)]*hello").matcher(content);
		assertTrue(content, m.find());
		return Double.parseDouble(m.group(1));
	}

	/** The window of the given class once it shows. */
	private static Window showing(Class<?> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static List<String> cupsFiles() {
		String[] names = CUPS_PDF.list();
		return names == null ? new ArrayList<String>() : Arrays.asList(names);
	}

	/** The next PDF cups-pdf writes for this form, once it is complete. */
	private static PdfReader waitForCupsPdf(List<String> before) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (String name : cupsFiles()) {
				// cups-pdf names the file after the job, whose name starts with the form's title
				if (name.startsWith("printjobs") && name.endsWith(".pdf") && !before.contains(name)) {
					try {
						return new PdfReader(new File(CUPS_PDF, name).getPath());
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

	private static void run(Action action) {
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, 0, "test")));
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitUntil(Condition c) throws Exception {
		for (int i = 0; i < 100 && !c.holds(); i++) {
			Thread.sleep(100);
		}
		assertTrue(c.holds());
	}
}
