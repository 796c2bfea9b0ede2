/*
 * Drives the running workbench's dialogs from the test thread. Each test starts an action with
 * invokeLater, polls Window.getWindows for the dialog it expects, sets fields or clicks buttons on
 * the event thread, and then checks the preferences or form values the dialog should have changed.
 * The application starts once for the class, and tests that need a form write one into the
 * per-test folder and open it through Workbench.openFile. DocumentViewTest reuses setting, find,
 * waitFor and clickAndWait. Every wait polls every 100 ms for about ten seconds and then fails the
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.app.tool.AppSettings;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialogs, opened through the program's actions under Xvfb: their OK and Cancel paths.
 */
public class DialogsTest {

	/**
	 * A fresh folder for each test, so the forms and attached files of one test are gone before
	 * the next one runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startApplication() throws Exception {
		// the preferences and the key store go to a temporary user folder
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dialogshome").toString());
		// Runs on the event thread and blocks until the workbench is up, so the first test finds a
		// main window.
		SwingUtilities.invokeAndWait(Workbench::startApplication);
	}

	@Test
	public void preferencesStoredOnOkKeptOnCancel() throws Exception {
		// The radio buttons are found by their label, which is the short description of the
		// matching view action.
		PreferencesDialog d = open("openPreferences", PreferencesDialog.class);
		click(radio(d, "viewFitWidth"));
		clickAndWait(d, "OK");
		assertTrue(Workbench.getPreferences().getBoolean("settings.zoomWidth", false));

		d = open("openPreferences", PreferencesDialog.class);
		click(radio(d, "viewFitWindow"));
		// Cancel must leave the earlier fit-width choice in force: the settings still report
		// zoom-width and not zoom-page.
		clickAndWait(d, "Cancel");
		assertTrue(AppSettings.getInstance().isZoomWidth());
		assertFalse(AppSettings.getInstance().isZoomPage());
	}

	@Test
	public void formIdSetThenWrongIdRefused() throws Exception {
		MainModule module = openForm(newForm(null));
		DataModule values = module.getDocument().getValues();
		// With an empty form id, setPassword is expected to open the two-field PasswordDialog.
		// Once an id is set, the same action opens PasswordDialog2.
		values.setFormId("");

		PasswordDialog set = open("setPassword", PasswordDialog.class);
		JPasswordField[] fields = passwordFields(set);
		type(fields[0], "abc");
		type(fields[1], "abc");
		clickAndWait(set, "OK");
		assertTrue(values.hasFormId("abc"));

		PasswordDialog2 ask = open("setPassword", PasswordDialog2.class);
		type(passwordFields(ask)[0], "wrong");
		clickAndWait(ask, "OK");
		// The pause gives a follow-up dialog time to appear, so the check that PasswordDialog is
		// not showing means a wrong entry never leads on to it.
		Thread.sleep(300);
		assertFalse(showing(PasswordDialog.class));
		assertTrue(values.hasFormId("abc"));
	}

	@Test
	public void attachmentAddedAndRemoved() throws Exception {
		MainModule module = openForm(newForm(null));
		File file = tmp.newFile("note.txt");
		Container frame = Workbench.getActiveView();
		// File > Attachments opens the tab
		Action show = ActionManager.getSharedAction("showAttachments");
		// Menu 0 is taken as the File menu, and its item is matched by its action object, so the
		// label's language does not matter.
		JMenu fileMenu = ((JFrame) frame).getJMenuBar().getMenu(0);
		click(find(fileMenu.getPopupMenu(), JMenuItem.class, i -> i.getAction() == show));
		assertTrue(module.getAttachmentsPanel().getToolbar().isOpen());
		JTable table = find(frame, JTable.class, t -> t.getModel() instanceof AttachmentTableModel);

		// The Add button is found by the action name that AttachmentsPanel.dialogText gives, and
		// its action is run directly. The file chooser then shows inside a dialog.
		run(action(frame, AttachmentsPanel.dialogText("btnAdd")));
		JFileChooser chooser = find(waitFor(JDialog.class, JFileChooser.class), JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitUntil(() -> table.getRowCount() == 1);
		// The stored folder preference is compared with the canonical path of the chosen file
		// itself.
		assertEquals(file.getCanonicalPath(),
				Workbench.getPreferences().get("Attachments-Current-Folder-Key", null));

		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		run(action(frame, AttachmentsPanel.dialogText("btnDelete")));
		// The confirmation is answered with the look and feel's Yes text from UIManager, whatever
		// the locale.
		clickAndWait(waitFor(JDialog.class, JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
		waitUntil(() -> table.getRowCount() == 0);
		assertNotNull(module.getDocument());
	}

	@Test
	public void documentPropertiesOpenAndClose() throws Exception {
		openForm(newForm(null));
		DocumentSettingsDialog d = open("showDocSettings", DocumentSettingsDialog.class);
		clickAndWait(d, "Close");
	}

	// Helpers ****************************************************************

	/**
	 * A small form that allows attachments, written as .qdf; with an expiry date if one is given.
	 * The settings have no setters (the viewer only reads them), so the fields are set directly.
	 */
	private File newForm(Date expiry) throws Exception {
		Document2 doc = ModelFormBuilder.newForm();
		setting(doc, "attachmentsAllowed", Boolean.TRUE);
		if (expiry != null) {
			setting(doc, "creationDate", expiry);
		}
		// newFile throws on an existing name, so nanoTime keeps names distinct when one test
		// writes several forms.
		File f = tmp.newFile("form" + System.nanoTime() + ".qdf");
		try (OutputStream out = new FileOutputStream(f)) {
			assertTrue(doc.writeTo(out));
		}
		return f;
	}

	static void setting(Document2 doc, String name, Object value) throws Exception {
		// Reflection reaches the private settings field. A wrong name throws NoSuchFieldException,
		// and setAccessible allows the write.
		Field field = SecurityProperties.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(doc.getLayout().getSettings(), value);
	}

	static MainModule openForm(File f) throws Exception {
		// invokeLater, so the test thread stays free to answer a modal dialog that opening shows.
		SwingUtilities.invokeLater(() -> Workbench.openFile(f.getAbsolutePath()));
		return waitForDocument();
	}

	/** Waits until the current view holds a document other than the one it held before. */
	private static MainModule waitForDocument() throws Exception {
		// Comparing with the static lastDocument makes a second openForm wait for the new document
		// instead of returning at once with the old one.
		waitUntil(() -> document() != null && document() != lastDocument);
		lastDocument = document();
		return Workbench.getMainModule();
	}

	private static DocumentData lastDocument;

	private static DocumentData document() {
		// Null until a view exists, so the wait can start before the window is built.
		return Workbench.getActiveView() == null ? null : Workbench.getMainModule().getDocument();
	}

	static <T extends Window> T open(String actionId, Class<T> type) throws Exception {
		run(ActionManager.getSharedAction(actionId));
		// The window class is passed as the kind too, so any showing window of that class matches.
		return waitFor(type, type);
	}

	static void run(Action action) {
		// invokeLater, so a modal dialog shown by the action does not block the test thread that
		// must then find it.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, 0, "test")));
	}

	/** Waits for a showing window of the given type that is or holds a component of kind. */
	static <T extends Window> T waitFor(Class<T> type, Class<?> kind) throws Exception {
		// 100 rounds of 100 ms, about ten seconds.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()
						&& (kind.isInstance(w) || find(w, kind, c -> true, false) != null)) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		fail("no window with " + kind.getSimpleName());
		return null;
	}

	private static boolean showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	interface Check<C> {
		boolean test(C c);
	}

	interface Condition {
		boolean holds();
	}

	static void waitUntil(Condition c) throws Exception {
		for (int i = 0; i < 100 && !c.holds(); i++) {
			Thread.sleep(100);
		}
		// The condition is read on the test thread, and the final re-check lets a condition that
		// turns true in the last round still pass.
		assertTrue(c.holds());
	}

	static <C> C find(Container root, Class<C> kind, Check<C> check) {
		C found = find(root, kind, check, false);
		assertNotNull(kind.getSimpleName(), found);
		return found;
	}

	static <C> C find(Container root, Class<C> kind, Check<C> check, boolean unused) {
		// Depth-first in component order: a match is returned before its children are searched,
		// and the first match in the tree wins.
		for (Component c : root.getComponents()) {
			if (kind.isInstance(c) && check.test(kind.cast(c))) {
				return kind.cast(c);
			}
			if (c instanceof Container) {
				C found = find((Container) c, kind, check, false);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Action action(Container root, String name) {
		// The button is matched by its action's NAME, and the action is returned so the caller can
		// run it without a click.
		return find(root, AbstractButton.class,
				b -> b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))).getAction();
	}

	private static JRadioButton radio(Container root, String actionId) {
		Object text = ActionManager.getSharedAction(actionId).getValue(Action.SHORT_DESCRIPTION);
		return find(root, JRadioButton.class, b -> text.equals(b.getText()));
	}

	private static JPasswordField[] passwordFields(Container root) {
		JPasswordField first = find(root, JPasswordField.class, f -> true);
		// The second field can be null when the dialog holds only one, as PasswordDialog2 does.
		JPasswordField second = find(root, JPasswordField.class, f -> f != first, false);
		return new JPasswordField[] { first, second };
	}

	private static void type(JPasswordField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	static void click(AbstractButton b) throws Exception {
		// invokeAndWait suits clicks that return at once. Clicks that close or open a modal dialog
		// go through clickAndWait.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Clicks the button with the text and waits until the window has closed. */
	static void clickAndWait(Window w, String text) throws Exception {
		AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
		// Only a showing button with that text counts. invokeLater keeps the test thread free in
		// case the click opens another modal dialog.
		SwingUtilities.invokeLater(b::doClick);
		waitUntil(() -> !w.isShowing());
	}
}
