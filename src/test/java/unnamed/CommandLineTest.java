package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.app.CommandLine;
import com.beltavia.app.tool.SourceStream;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The batch tool as a user runs it: CommandLine.main in a child JVM (under the display the tests
 * run with), with its preferences and home in a temporary folder and that folder as the working
 * directory. The licence check stays in force, so every output is that of an unlicensed run.
 * Print modes go to CUPS with the cups-pdf queue as the default printer.
 */
public class CommandLineTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final File CUPS_PDF = new File(System.getProperty("cups.pdf.dir",
			System.getProperty("user.home") + "/PDF"));

	/**
	 * The stamp ListingPrinter draws on each page of a locked (unlicensed) form: a black bar across
	 * the bottom of the A4 page (its white label is drawn as outlines).
	 */
	private static final Pattern STAMP = Pattern.compile("0 0 0 rg\\s+0 ([\\d.]+) m\\s+595.28 \\1 l\\s+595.28 0 l");

	private static File dir;

	@BeforeClass
	public static void writeInputs() throws Exception {
		dir = tmp.getRoot();
		writeForm(new File(dir, "form.qdf"));
		new File(dir, "in").mkdir();
		writeForm(new File(dir, "in/a.qdf"));
		writeForm(new File(dir, "in/b.qdf"));

		DataModule values = new DataModule();
		RowTable rows = new RowTable("table", new byte[] { 3, 2, 2 }, new String[] { "item", "price", "gross" });
		for (int i = 0; i < 3; i++) {
			rows.addRow();
			rows.getCell(i, 0).applyValue("row" + i);
			rows.getCell(i, 1).applyValue(new Double(i + 1));
			rows.getCell(i, 2).applyValue(new Double(2 * (i + 1)));
		}
		ModelFormBuilder.fill(values, new ValueNode[] { new ChoiceItem("text", "from xml"), rows });
		// written as the program exports: every table row, with its calculated cells
		Files.write(new File(dir, "data.xml").toPath(), values.toXml("", false, true));

		write("rows.csv", "[QDF_file_name];text\nrow1.qdf;first row\nrow2.qdf;second row\n");
		write("lic.txt", "SOME-KEY\n");
	}

	private static void writeForm(File f) throws Exception {
		ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), f);
	}

	@Test
	public void helpVersionAndLicenceAnswerNotLicensed() throws Exception {
		Run help = run();
		assertEquals(0, help.status);
		assertTrue(help.out, help.out.contains("Usage:") && help.out.contains(">>>> Not licensed. <<<<"));
		assertTrue(run("-help").out.contains("-qdf2csv"));
		assertEquals("1.8.7", run("-version").out.trim());

		Run register = run("-register", "lic.txt", "ACME");
		assertTrue(register.err, register.err.contains("License registration failed. Error: Incorrect product level."));
		assertFalse(register.err.contains("successfully registered"));
		assertTrue(run("-license").err.contains(">>>> Not licensed. <<<<"));

		// push_license must not unlock forms under a key that fails the check
		byte[] before = Files.readAllBytes(new File(dir, "in/a.qdf").toPath());
		Run push = run("-push_license", "lic.txt", "in");
		assertFalse(push.out, push.out.contains("Done:"));
		assertArrayEquals(before, Files.readAllBytes(new File(dir, "in/a.qdf").toPath()));
	}

	@Test
	public void wrongArgumentsGiveTheToolsErrors() throws Exception {
		assertTrue(run("-pdf", "form.qdf").err.contains("Error: This command requires 2 arguments."));
		assertTrue(run("-xml2qdf", "nothere.qdf", "data.xml", "out").err.contains("Error: Incorrect QDF template path."));
		assertTrue(run("-csv2pdf", "form.qdf", "nothere.csv", "out").err.contains("Error: Incorrect CSV file path."));
		assertTrue(run("-print", "form.qdf", "NoSuchPrinter").err.contains("Error: Printer 'NoSuchPrinter' does not exist."));
		assertTrue(run("-bogus", "x").err.contains("Unknown command"));
		// a wildcard in a missing folder queues nothing and ends
		Run none = run("-pdf", "missing/*.qdf", "pdfs");
		assertEquals(0, none.status);
		assertFalse(none.err, none.err.contains("launch failed"));
	}

	@Test
	public void pdfModesWriteStampedPdfs() throws Exception {
		// a bare wildcard: the working folder
		Run pdf = run("-pdf", "in/*.qdf", "pdf");
		assertEquals(pdf.err, 0, pdf.status);
		assertTrue(pdf.err, pdf.err.contains("2 file(s) requested - 2 file(s) processed."));
		assertTrue(pdf.out.contains(new File(dir, "pdf/a.pdf").getAbsolutePath()));
		assertPdf(new File(dir, "pdf/b.pdf"), "hello world");
		Run bare = run("-pdf", "*.qdf", "single.pdf");
		assertEquals(bare.err, 0, bare.status);
		assertPdf(new File(dir, "single.pdf"), "hello world");

		Run xml = run("-xml2pdf", "form.qdf", "data.xml", "xmlpdf");
		assertEquals(xml.err, 0, xml.status);
		assertPdf(new File(dir, "xmlpdf/data.pdf"), "from xml");

		Run csv = run("-csv2pdf", "form.qdf", "rows.csv", "csvpdf");
		assertEquals(csv.err, 0, csv.status);
		assertTrue(csv.err, csv.err.contains("2 file(s) requested - 2 file(s) processed."));
		assertPdf(new File(dir, "csvpdf/row1.pdf"), "first row");
		assertPdf(new File(dir, "csvpdf/row2.pdf"), "second row");
	}

	@Test
	public void qdfModesWriteLockedFilledForms() throws Exception {
		Run xml = run("-xml2qdf", "form.qdf", "data.xml", "xmlqdf");
		assertEquals(xml.err, 0, xml.status);
		assertTrue(xml.out.contains(new File(dir, "xmlqdf/data.qdf").getAbsolutePath()));
		assertForm(new File(dir, "xmlqdf/data.qdf"), "from xml");
		// the XML's three rows replace the template's two, and the total sums them
		assertEquals("table=[row0][1.0][2.0][row1][2.0][4.0][row2][3.0][6.0]\ntotal=unnamed.NumberField:12.0\n",
				tableIn(new File(dir, "xmlqdf/data.qdf")));

		Run csv = run("-csv2qdf", "form.qdf", "rows.csv", "csvqdf");
		assertEquals(csv.err, 0, csv.status);
		assertForm(new File(dir, "csvqdf/row1.qdf"), "first row");
		assertForm(new File(dir, "csvqdf/row2.qdf"), "second row");
		// a CSV record resets what it does not carry (DataModule.fromCsv), the table too: the total follows
		assertEquals("table=\ntotal=unnamed.NumberField:null\n", tableIn(new File(dir, "csvqdf/row1.qdf")));
	}

	@Test
	public void qdf2csvCombinesFormsIntoOneCsv() throws Exception {
		// a folder of forms into a bare output name
		Run run = run("-qdf2csv", "in", "all.csv");
		assertEquals(run.err, 0, run.status);
		assertTrue(run.err, run.err.contains("2 file(s) requested - 2 file(s) processed."));
		List<String> lines = Files.readAllLines(new File(dir, "all.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("\uFEFF[QDF_file_name];"));
		assertTrue(lines.get(1), lines.get(1).contains("hello world"));
		assertTrue(lines.get(2), lines.get(2).contains("hello world"));
	}

	@Test
	public void printModesSendJobsToTheDefaultPrinter() throws Exception {
		List<String> before = cupsFiles();
		Run print = run("-print", "form.qdf");
		assertEquals(print.err, 0, print.status);
		assertTrue(print.out.contains("form.qdf"));
		Run xml = run("-xml2print", "form.qdf", "data.xml");
		assertEquals(xml.err, 0, xml.status);
		Run csv = run("-csv2print", "form.qdf", "rows.csv", "pdf");
		assertEquals(csv.err, 0, csv.status);
		assertTrue(csv.err, csv.err.contains("2 file(s) requested - 2 file(s) processed."));

		String text = String.join("\n", waitForCupsPdfs(before, 4));
		for (String value : new String[] { "hello world", "from xml", "first row", "second row" }) {
			assertTrue(text, text.contains(value));
		}
	}

	private static void assertPdf(File f, String value) throws Exception {
		assertTrue(f + " missing", f.isFile());
		PdfReader pdf = new PdfReader(f.getPath());
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text, text.contains(value));
		String content = new String(pdf.getPageContent(1), StandardCharsets.ISO_8859_1);
		assertTrue("no licence stamp in " + f, STAMP.matcher(content).find());
	}

	private static void assertForm(File f, String value) throws Exception {
		assertTrue(f + " missing", f.isFile());
		Document2 form = new Document2(null);
		assertTrue(form.readFile(new SourceStream(f)));
		assertEquals(value, form.getValues().getItem("text").computeValue());
		assertTrue("unlicensed output keeps the locked flag", form.getLayout().isLocked());
	}

	/** The table and its total as read back from a written form. */
	private static String tableIn(File f) throws Exception {
		Document2 form = new Document2(null);
		assertTrue(form.readFile(new SourceStream(f)));
		return ModelFormBuilder.describe(form.getValues(), new String[] { "table", "total" });
	}

	static class Run {
		int status;
		String out;
		String err;
	}

	/** Runs CommandLine.main with the arguments in a child JVM, in the temporary folder. */
	private static Run run(String... args) throws Exception {
		return runJava(dir, Collections.<String>emptyList(), CommandLine.class, args);
	}

	/**
	 * Runs the main class with the arguments in a child JVM, in the folder, with its preferences
	 * and home there and the given JVM options.
	 */
	static Run runJava(File dir, List<String> options, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.desktop/sun.print=ALL-UNNAMED", "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"), "-Duser.home=" + dir));
		cmd.addAll(options);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, "stdout.txt");
		File err = new File(dir, "stderr.txt");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("no exit: " + cmd + "\n" + new String(Files.readAllBytes(err.toPath())));
		}
		Run run = new Run();
		run.status = p.exitValue();
		run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return run;
	}

	private static void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> cupsFiles() {
		String[] names = CUPS_PDF.list();
		return names == null ? new ArrayList<String>() : Arrays.asList(names);
	}

	/** The page-1 text of the next count PDFs cups-pdf writes, once they are complete. */
	private static List<String> waitForCupsPdfs(List<String> before, int count) throws Exception {
		List<String> texts = new ArrayList<String>();
		List<String> read = new ArrayList<String>(before);
		for (int i = 0; i < 600 && texts.size() < count; i++) {
			for (String name : cupsFiles()) {
				if (name.endsWith(".pdf") && !read.contains(name)) {
					try {
						texts.add(new PdfTextExtractor(new PdfReader(new File(CUPS_PDF, name).getPath())).getTextFromPage(1));
						read.add(name);
					} catch (Exception stillWriting) {
						// read again on the next round
					}
				}
			}
			Thread.sleep(100);
		}
		assertEquals("PDFs from cups-pdf in " + CUPS_PDF, count, texts.size());
		return texts;
	}
}
