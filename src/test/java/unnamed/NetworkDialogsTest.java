package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.DialogsTest.click;
import static unnamed.DialogsTest.clickAndWait;
import static unnamed.DialogsTest.find;
import static unnamed.DialogsTest.open;
import static unnamed.DialogsTest.openForm;
import static unnamed.DialogsTest.setting;
import static unnamed.DialogsTest.waitFor;
import static unnamed.DialogsTest.waitUntil;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.UpdateChecker;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.net.LoopbackHttpServer;

/**
 * Send by e-mail, send back, purchase, new version and context help, through the program's
 * actions on an opened form (network peers are the loopback stand-ins).
 */
public class NetworkDialogsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApplication() throws Exception {
		// Points user.home at a fresh temporary folder, so anything the program reads or writes
		// under the home folder goes there instead of the real one.
		System.setProperty("user.home", Files.createTempDirectory("netdialogshome").toString());
		// as the program starts without arguments: globals, bundles, then an empty window
		SwingUtilities.invokeAndWait(() -> {
			Workbench.setGlobals(com.beltavia.app.MainClass.buildGlobals());
			Resources2.loadBundles(Workbench.getResourcesBundlePaths());
			Workbench.openFile("");
		});
	}

	/** Runs in a child JVM (stand-in xdg-email first on PATH): opens the form and sends it by e-mail. */
	public static void main(String[] args) throws Exception {
		// A child JVM gets no JUnit lifecycle, so main calls the class set-up itself and then
		// opens the form whose path is the first argument.
		startApplication();
		openForm(new File(args[0]));
		Action mail = ActionManager.getSharedAction("attachToEmail");
		SwingUtilities.invokeAndWait(() -> mail.actionPerformed(new java.awt.event.ActionEvent(mail, 0, "test")));
		// The Swing event thread keeps the JVM alive, so the child exits explicitly; the parent
		// test asserts an exit status of 0.
		System.exit(0);
	}

	@Test
	public void mailClientGetsTheFormsRecipientsSubjectAndAttachment() throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		// sent only as a signed-only form: no printing, printing values allowed
		setting(doc, "printAllowed", Boolean.FALSE);
		setting(doc, "printValuesAllowed", Boolean.TRUE);
		// The To expression "To: a, b" should reach the mailto line as to=a,b, and the subject
		// formula =text evaluates to the sample "hello world", encoded as hello%20world.
		setting(doc, "mailToExpression", "To: tax@office.example, copy@office.example");
		setting(doc, "mailSubjectExpression", "=text");
		File form = ModelFormBuilder.writeQdf(doc, tmp.newFile("mail form.qdf"));
		File tmpdir = tmp.newFolder();
		File log = tmp.newFile("xdg-email.log");

		// Runs this class's main in a separate JVM with the test's class path and the form's
		// absolute path, and gives it a private java.io.tmpdir so the attachment lands in a known
		// folder.
		ProcessBuilder child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + tmpdir, "-cp", System.getProperty("java.class.path"),
				NetworkDialogsTest.class.getName(), form.getAbsolutePath());
		child.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		child.environment().put("STANDIN_LOG", log.getAbsolutePath());
		child.inheritIO();
		Process p = child.start();
		// Waits at most 120 seconds and kills the child if it hangs.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		assertEquals(0, p.exitValue());

		// the script runs without being waited for
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		// The log can still be empty when the child has exited, so it is read again up to 50
		// times, 100 ms apart, about 5 seconds in all.
		for (int i = 0; i < 50 && lines.isEmpty(); i++) {
			Thread.sleep(100);
			lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		}
		String mailto = lines.get(0);
		String prefix = "mailto:?attach=" + tmpdir.getAbsolutePath();
		String rest = "&to=tax@office.example,copy@office.example&subject=hello%20world";
		// The message shows the whole line on failure; the attachment's file name varies, so only
		// its folder prefix and the ".qdf" ending before the fixed parameters are checked.
		assertTrue(mailto, mailto.startsWith(prefix) && mailto.endsWith(".qdf" + rest));
		// Cuts the path out between "attach=" and the parameters and undoes the %20 encoding of
		// spaces in it.
		File attachment = new File(mailto.substring("mailto:?attach=".length(), mailto.length() - rest.length())
				.replace("%20", " "));
		// ISO-8859-1 maps each byte to one char; "BZ" is the bzip2 signature that written QDF
		// files start with.
		assertEquals("BZ", new String(Files.readAllBytes(attachment.toPath()), 0, 2, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void sendBackUploadsTheFormAndShowsTheAnswer() throws Exception {
		LoopbackHttpServer server = new LoopbackHttpServer();
		try {
			server.serve("/efile", "text/html", "<html><body>Received as number 4711</body></html>");
			Document2 doc = ModelFormBuilder.newForm();
			// Points the form's send-back URL at the loopback server, so Continue posts there.
			setting(doc, "efilingUrlExpression", server.url("/efile"));
			openForm(ModelFormBuilder.writeQdf(doc, tmp.newFile("sendback.qdf")));

			SendBackDialog d = open("sendBack", SendBackDialog.class);
			// Continue is clicked and waited for because it leaves the dialog open; the answer
			// text is then polled for.
			clickAndWaitFor(d, "Continue", true);
			JEditorPane answer = find(d, JEditorPane.class, p -> true);
			waitUntil(() -> answer.getText().contains("Received as number 4711"));
			assertEquals("POST", server.getLastMethod());
			assertTrue(server.getLastContentType().startsWith("multipart/form-data"));
			// A blank line after the part headers followed by "BZ" shows that the form file's own
			// bytes were sent as the part body.
			assertTrue(server.getLastBody().contains("\r\n\r\nBZ"));
			// The test waits until a showing Finish button exists before clicking it.
			waitUntil(() -> find(d, AbstractButton.class, b -> "Finish".equals(b.getText()) && b.isShowing(), false) != null);
			clickAndWait(d, "Finish");
		} finally {
			server.stop();
		}
	}

	@Test
	public void purchaseDialogCancelsWithoutChangingTheForm() throws Exception {
		File form = ModelFormBuilder.writeQdf(ModelFormBuilder.newForm(), tmp.newFile("purchase.qdf"));
		byte[] before = Files.readAllBytes(form.toPath());
		// openForm returns the module, whose modified flag is checked after the cancel.
		MainModule module = openForm(form);

		PurchaseDialog d = open("cmdPurchase", PurchaseDialog.class);
		clickAndWait(d, "Cancel");
		assertTrue(d.hasBeenCanceled());
		assertFalse(module.isModified());
		// Comparing the file byte for byte with the copy read before opening proves that
		// cancelling wrote nothing back.
		assertArrayEquals(before, Files.readAllBytes(form.toPath()));
	}

	@Test
	public void newVersionDialogUpdateRefusesTheFormContinueOpensIt() throws Exception {
		LoopbackHttpServer server = new LoopbackHttpServer();
		// Points the update checker at the loopback server, which reports version 1.8.7.
		System.setProperty(UpdateChecker.UPDATE_URL_PROPERTY, server.url("/version.properties"));
		try {
			server.serve("/version.properties", "text/plain", "version=1.8.7\n");
			// legacyForm raises the form's format version, so opening it brings up
			// NewVersionDialog.
			File form = legacyForm();
			// Remembers the document shown before, or null when no view is active, to tell
			// afterwards whether the legacy form was opened.
			DocumentData shown = Workbench.getActiveView() == null ? null : Workbench.getMainModule().getDocument();

			// Update: the check finds no newer version and says so; the form is not opened
			SwingUtilities.invokeLater(() -> Workbench.openFile(form.getAbsolutePath()));
			// The file is opened later on the event thread, so this thread stays free to find the
			// modal dialog with waitFor.
			NewVersionDialog d = waitFor(NewVersionDialog.class, NewVersionDialog.class);
			// Update is clicked without waiting because it opens a modal notice, and the click
			// would not return until that notice was dismissed.
			clickAndWaitFor(d, "Update", false);
			// The notice is a JDialog holding a JOptionPane; the GET the server has received shows
			// that the version check really ran.
			JDialog notice = waitFor(JDialog.class, javax.swing.JOptionPane.class);
			assertEquals("GET", server.getLastMethod());
			// The OK button is found by the look and feel's own label text.
			clickAndWait(notice, javax.swing.UIManager.getString("OptionPane.okButtonText"));
			waitUntil(() -> !d.isShowing());
			// Half a second gives a wrongly opened form time to appear before the active document
			// is compared.
			Thread.sleep(500);
			DocumentData now = Workbench.getActiveView() == null ? null : Workbench.getMainModule().getDocument();
			assertTrue(now == null || now == shown);

			// Continue: the form opens
			SwingUtilities.invokeLater(() -> Workbench.openFile(form.getAbsolutePath()));
			// On the second opening, Continue is clicked and waited for; the test then polls until
			// a document other than the remembered one is active.
			clickAndWait(waitFor(NewVersionDialog.class, NewVersionDialog.class), "Continue");
			waitUntil(() -> Workbench.getActiveView() != null && Workbench.getMainModule().getDocument() != null
					&& Workbench.getMainModule().getDocument() != shown);
		} finally {
			System.clearProperty(UpdateChecker.UPDATE_URL_PROPERTY);
			server.stop();
		}
	}

	@Test
	public void contextHelpShowsTheFormNotes() throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		Project layout = doc.getLayout();
		// The form's notes and the first page's subject are set to the names of the two topics
		// added below.
		layout.setNotes("formHelp");
		layout.getHelpTopics().addItem(topic("formHelp", "About this form", "Fill it in and send it back."));
		layout.getHelpTopics().addItem(topic("pageHelp", "First page", "Your name and address."));
		layout.getPage(0).setSubject("pageHelp");
		openForm(ModelFormBuilder.writeQdf(doc, tmp.newFile("help.qdf")));

		java.awt.Container frame = Workbench.getActiveView();
		Object tab = ActionManager.getSharedAction("contextHelp").getValue(Action.SHORT_DESCRIPTION);
		// The help tab is found by its tooltip, which equals the contextHelp action's short
		// description.
		click(find(frame, TabButton.class, b -> tab.equals(b.getToolTipText())));
		JList topics = find(frame, HoverList.class, l -> true);
		// Waits until the form topic's text shows; the list is then expected to hold three topics.
		waitUntil(() -> showsText(frame, "About this form"));
		// form, page and field help
		assertEquals(3, topics.getModel().getSize());
		// the page topic shows the help of the page on screen, with no field focused
		SwingUtilities.invokeAndWait(() -> topics.setSelectedIndex(1));
		// Selecting index 1, the page topic, must switch the shown text to the page's help.
		waitUntil(() -> showsText(frame, "Your name and address."));
	}

	// Helpers ****************************************************************

	private static boolean showsText(java.awt.Container root, String text) {
		// The null check turns the lookup into a true or false answer that the polling helpers can
		// use.
		return DialogsTest.find(root, JTextComponent.class, t -> t.getText().contains(text), false) != null;
	}

	private static HelpTopic topic(String name, String title, String text) {
		// The topic's first page carries the title and text that the help panel shows.
		HelpTopic topic = new HelpTopic(name);
		topic.getPage(0).setTitle(title);
		topic.getPage(0).setText(text);
		return topic;
	}

	/** Clicks the button with the text (the window stays open), waiting for the click or not. */
	private static void clickAndWaitFor(java.awt.Window w, String text, boolean wait) throws Exception {
		// Only a showing button matches, so a hidden button with the same text is not picked.
		DialogsTest.Check<javax.swing.AbstractButton> shown = x -> text.equals(x.getText()) && x.isShowing();
		waitUntil(() -> find(w, javax.swing.AbstractButton.class, shown, false) != null);
		javax.swing.AbstractButton b = find(w, javax.swing.AbstractButton.class, shown);
		// With wait set, invokeAndWait returns after the click's work is done; otherwise
		// invokeLater is used for clicks that open a modal window, which would block this thread.
		if (wait) {
			SwingUtilities.invokeAndWait(b::doClick);
		} else {
			SwingUtilities.invokeLater(b::doClick);
		}
	}

	/**
	 * The sample form as a newer format version (above 517) writes it: the version that opens a
	 * header chunk of the decompressed file is raised to 518.
	 */
	private File legacyForm() throws Exception {
		// The written sample form is decompressed in memory so its plain bytes can be edited.
		File f = ModelFormBuilder.writeQdf(ModelFormBuilder.newForm(), tmp.newFile("legacy.qdf"));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		Bzip2Util.decompress(new FileInputStream(f), plain);
		byte[] b = plain.toByteArray();
		int at = -1;
		// Scans for a big-endian int length above 8 whose chunk fits in the buffer and whose first
		// four bytes are 0, 0, 2, 5, the int 517; at is left on the last of those bytes.
		for (int i = 0; i + 8 <= b.length && at < 0; i++) {
			int length = ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
			if (length > 8 && i + 4 + length <= b.length && b[i + 4] == 0 && b[i + 5] == 0 && b[i + 6] == 2 && b[i + 7] == 5) {
				at = i + 7;
			}
		}
		assertTrue(at > 0);
		// Changing the low byte from 5 to 6 makes the version 2 * 256 + 6 = 518; the bytes are
		// then compressed back over the same file.
		b[at] = 6;
		Bzip2Util.compress(new ByteArrayInputStream(b), new FileOutputStream(f));
		return f;
	}
}
