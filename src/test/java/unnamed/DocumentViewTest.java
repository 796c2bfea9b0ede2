/*
 * Checks the document viewer by building a three-page form, opening it in the single workbench
 * window and driving it through shared actions, toolbar fields, thumbnails, the validation list
 * and real Tab key events. Each test calls open() or writes its own form, and that sets module and
 * pages for the helpers. The helpers find components by exact simple class name, since several
 * classes are not visible from this package. waitUntil evaluates its condition on the event
 * thread, so every read of Swing state happens there. Dialog handling and form settings come from
 * DialogsTest's helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavia.app.MainClass;
import com.beltavia.app.interfaces.ModuleHandle;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The document view under Xvfb, driven through the window's own actions, fields and lists: page
 * moves and history, zoom modes, thumbnails, the validation list and Tab order on a page.
 */
public class DocumentViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open() or by expiredFormTakesNoInput before any helper reads them. JUnit makes a new
	 * instance for each test, so they never carry over between tests.
	 */
	private MainModule module;
	private PagePanel pages;

	/** Starts as the program does without arguments: globals, bundles, then an empty window. */
	@BeforeClass
	public static void startApplication() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Workbench.setGlobals(MainClass.buildGlobals());
			Resources2.loadBundles(Workbench.getResourcesBundlePaths());
			Workbench.openFile("");
		});
	}

	@Test
	public void pagesMoveByToolbarFieldAndHistory() throws Exception {
		open();
		// Page indices start at 0: index 1 is the second page, recognised by its field b1.
		action("navigateNextPage");
		waitForPage(1, "b1");
		action("navigateLastPage");
		waitForPage(2, "c1");
		action("navigatePrevPage");
		waitForPage(1, "b1");

		// the tool bar's page field (its class is package-private in another package)
		JTextField pageField = (JTextField) find(Workbench.getActiveView(), Component.class,
				"PageNumberField");
		SwingUtilities.invokeAndWait(() -> {
			// The text is a 1-based page number, so "3" means index 2. The field commits on focus
			// loss, so its focus listeners are called directly instead of moving the real focus.
			pageField.setText("3");
			for (java.awt.event.FocusListener l : pageField.getFocusListeners()) {
				l.focusLost(new FocusEvent(pageField, FocusEvent.FOCUS_LOST));
			}
		});
		waitForPage(2, "c1");

		// History after the moves reads 0, 1, 2, 1, 2. Back therefore returns to index 1, back
		// again to index 2, and forward to index 1.
		action("navigateBack");
		waitForPage(1, "b1");
		action("navigateBack");
		waitForPage(2, "c1");
		action("navigateForward");
		waitForPage(1, "b1");
	}

	@Test
	public void zoomModesSizeThePage() throws Exception {
		open();
		ZoomLevel zoom = module.getViewSettings();
		JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, pages);

		action("viewActualSize");
		waitUntil(() -> zoom.getMode() == 1 && zoom.getPercent() == 100);
		// At 96 dpi this is 96 / 72 = 1.333 pixels per point, checked to within 0.02.
		double pixelsPerPoint = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0;
		waitUntil(() -> Math.abs(pages.pageView.getScaleX() - pixelsPerPoint) < 0.02);

		action("viewFitWidth");
		waitUntil(() -> zoom.getMode() == 3);
		// The page must fit the viewport's width and fall short of it by less than 40 pixels.
		waitUntil(() -> pages.pageView.getWidth() <= viewport.getWidth()
				&& pages.pageView.getWidth() > viewport.getWidth() - 40);

		action("viewFitWindow");
		waitUntil(() -> zoom.getMode() == 2);
		// the whole page shows and fills the view in one direction
		waitUntil(() -> pages.pageView.getWidth() <= viewport.getWidth()
				&& pages.pageView.getHeight() <= viewport.getHeight()
				&& (pages.pageView.getWidth() > viewport.getWidth() - 40
						|| pages.pageView.getHeight() > viewport.getHeight() - 40));

		// Ctrl+wheel up one notch: free mode, ten percent more
		int before = zoom.getPercent();
		// Control held, at (10, 10), scroll amount 3 and a wheel rotation of -1, which is one
		// notch up. The event goes straight to the page panel.
		SwingUtilities.invokeAndWait(() -> pages.dispatchEvent(new MouseWheelEvent(pages, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
		waitUntil(() -> zoom.getMode() == 0 && zoom.getPercent() == before + 10);
	}

	@Test
	public void thumbnailClickShowsItsPage() throws Exception {
		open();
		// the top tab of the side bar is the thumbnails tab
		TabButton thumbnails = find(Workbench.getActiveView(), TabButton.class);
		SwingUtilities.invokeAndWait(thumbnails::doClick);
		ThumbnailList list = find(Workbench.getActiveView(), ThumbnailList.class);
		waitUntil(() -> list.getModel().getSize() == 3 && list.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			// Cell 2 is the third page. Press and release land 5 pixels inside its top-left
			// corner, both on the event thread.
			Rectangle cell = list.getCellBounds(2, 2);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
					0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
		});
		waitForPage(2, "c1");
	}

	@Test
	public void validationRowFocusesItsField() throws Exception {
		open();
		// Marking b1 read-only is expected to give exactly one row in the validation list.
		SwingUtilities.invokeAndWait(() -> module.getDocument().getValues().getItem("b1").setReadOnly(true));
		action("verifyData");
		// the list opens later on the event thread
		waitUntil(() -> findOrNull(Workbench.getActiveView(), AttachmentJTable.class, "AttachmentJTable") != null);
		JTable table = find(Workbench.getActiveView(), AttachmentJTable.class);
		waitUntil(() -> table.isShowing() && table.getRowCount() == 1);
		// select the row, then Enter as the table binds it: the field takes the focus
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			// The Enter binding is looked up through the table's InputMap and ActionMap and run
			// directly, which needs no keyboard focus on the table.
			Object enter = table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			table.getActionMap().get(enter).actionPerformed(new ActionEvent(table, 0, null));
		});
		waitForPage(1, "b1");
		waitUntil(() -> focusedField().equals("b1"));
	}

	@Test
	public void verifyTabListsFailingFields() throws Exception {
		open();
		SwingUtilities.invokeAndWait(() -> module.getDocument().getValues().getItem("b1").setReadOnly(true));
		Object tip = ActionManager.getSharedAction("verifyData").getValue(Action.SHORT_DESCRIPTION);
		// Several TabButtons share the class name, so the verify tab is picked by its tooltip,
		// which equals the verifyData action's short description.
		TabButton verify = DialogsTest.find(Workbench.getActiveView(), TabButton.class,
				b -> tip.equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(verify::doClick);
		JTable table = find(Workbench.getActiveView(), AttachmentJTable.class);
		waitUntil(() -> table.isShowing() && table.getRowCount() == 1);
	}

	@Test
	public void expiredFormTakesNoInput() throws Exception {
		Document2 doc = ModelFormBuilder.twoPageForm();
		// 86400000 ms is one day, so this date lies a day in the past.
		DialogsTest.setting(doc, "creationDate", new Date(System.currentTimeMillis() - 86400000L));
		File f = ModelFormBuilder.writeQdf(doc, tmp.newFile("expired.qdf"));
		// invokeLater keeps the test thread free to find FormExpiredDialog and press its OK
		// button.
		SwingUtilities.invokeLater(() -> Workbench.openFile(f.getAbsolutePath()));
		DialogsTest.clickAndWait(DialogsTest.waitFor(JDialog.class, FormExpiredDialog.class),
				UIManager.getString("OptionPane.okButtonText"));
		waitUntil(() -> Workbench.getMainModule() != null && Workbench.getMainModule().getDocument() != null
				&& Workbench.getMainModule().getDocument().isFormReadOnly());
		module = Workbench.getMainModule();
		pages = find(Workbench.getActiveView(), PagePanel.class);
		DataModule values = module.getDocument().getValues();
		// a digit typed into the text field, the number field, then the text field again (leaving a
		// field commits it)
		JTextComponent text = (JTextComponent) field("text");
		JTextComponent number = (JTextComponent) field("number");
		for (JTextComponent c : new JTextComponent[] { text, number, text }) {
			// requestFocus is repeated on each poll until the field owns the focus, since focus
			// moves asynchronously.
			waitUntil(() -> {
				c.requestFocus();
				return c.isFocusOwner();
			});
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED,
					System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '7')));
		}
		// The values twoPageForm wrote must survive the typed digits, and save must stay disabled.
		assertEquals("hello world", text.getText());
		assertEquals("hello world", values.getItem("text").computeValue());
		assertEquals(42.5, ((Number) values.getItem("number").computeValue()).doubleValue(), 0.0);
		assertFalse(ActionManager.getSharedAction("save").isEnabled());
	}

	@Test
	public void tabFollowsTabIndexThenTurnsThePage() throws Exception {
		open();
		Component first = field("a2");
		SwingUtilities.invokeAndWait(() -> {
			// The window is brought to the front first, because requestFocusInWindow only takes
			// effect in the focused window.
			SwingUtilities.getWindowAncestor(pages).toFront();
			first.requestFocusInWindow();
		});
		waitUntil(() -> focusedField().equals("a2"));
		// The order follows the depth values (a2 1, a1 2, a3 3) and not the placement on the page.
		tab();
		waitUntil(() -> focusedField().equals("a1"));
		tab();
		waitUntil(() -> focusedField().equals("a3"));
		// past the last field of the page: next page, first field
		tab();
		waitForPage(1, "b1");
		waitUntil(() -> focusedField().equals("b1"));
	}

	/** A host module's mapping controller stays attached to the page view until the mode ends. */
	@Test
	public void mappingControllerStaysAttachedUntilTheModeEnds() throws Exception {
		open();
		MappingController controller = new MappingController();
		// The handler gives the page view this recording controller once mapping mode starts.
		module.setExtensionHandler(new ModuleHandle() {
			public void execute() {
			}

			public boolean isReady() {
				return true;
			}

			public PanelController createPanelController() {
				return controller;
			}
		});
		// The property change is fired on the event thread, and the attach is checked right after
		// it returns.
		SwingUtilities.invokeAndWait(() -> module.firePropertyChange("mode_mapping_start", Boolean.FALSE, Boolean.TRUE));
		assertEquals(pages.pageView, controller.attachedTo);
		SwingUtilities.invokeAndWait(() -> module.finishMappingMode());
		assertEquals(null, controller.attachedTo);
	}

	/** Stands for a host module's mapping controller: it records the container it is attached to. */
	private static class MappingController extends JPanel implements PanelController {
		/**
		 * Null when detached.
		 */
		Container attachedTo;

		public void attach(Container container) {
			attachedTo = container;
		}

		public void detach(Container container) {
			attachedTo = null;
		}

		public void release() {
		}
	}

	// Helpers ****************************************************************

	/**
	 * Writes a three-page form (400 x 300 points each) with text fields and opens it in the window.
	 * Page 1 holds a1 (tab 2), a2 (tab 1) and a3 (tab 3), page 2 b1, page 3 c1.
	 */
	private void open() throws Exception {
		Document2 doc = new Document2(null);
		for (int i = 0; i < 3; i++) {
			doc.addObject(ModelFormBuilder.page(400, 300));
		}
		// Defaults are set only after the three pages exist.
		doc.initDefaults();
		ModelFormBuilder.published(doc);
		Project layout = doc.getLayout();
		layout.getPalette().addTheme(new ThemeSettings());
		field(layout.getPage(0), "a1", 20, 20, 2);
		field(layout.getPage(0), "a2", 20, 80, 1);
		field(layout.getPage(0), "a3", 200, 20, 3);
		field(layout.getPage(1), "b1", 20, 20, 1);
		field(layout.getPage(2), "c1", 20, 20, 1);
		File f = ModelFormBuilder.writeQdf(doc, tmp.newFile("view.qdf"));
		SwingUtilities.invokeLater(() -> Workbench.openFile(f.getAbsolutePath()));
		waitUntil(() -> Workbench.getMainModule() != null && Workbench.getMainModule().getDocument() != null
				&& Workbench.getActiveView() != null);
		module = Workbench.getMainModule();
		pages = find(Workbench.getActiveView(), PagePanel.class);
		// Ensures the first page is shown with its controls laid out before a test starts.
		waitForPage(0, "a1");
	}

	private static void field(PageModel page, String name, float x, float y, int tab) {
		// Each field is 120 x 20 points at the given position, and setDepth carries its tab
		// position.
		RowLayout node = new RowLayout(page);
		node.setKeyName(name);
		node.setBounds(new Rectangle2D.Float(x, y, 120, 20));
		node.setDepth(tab);
		page.addControl(node);
	}

	/** Waits until the selection is at index and the page pane holds the named field. */
	private void waitForPage(int index, String fieldName) throws Exception {
		// The field check makes sure the pane shows that page's controls, not just that the
		// selection index moved.
		waitUntil(() -> module.getPageSelectionModel().getPosition() == index && fieldOrNull(fieldName) != null);
	}

	private Component field(String name) throws Exception {
		waitUntil(() -> fieldOrNull(name) != null);
		return fieldOrNull(name);
	}

	private Component fieldOrNull(String name) {
		// Only the direct children of the page view are searched.
		for (Component c : pages.pageView.getComponents()) {
			if (c instanceof LayoutItem && name.equals(((LayoutItem) c).getControlId())) {
				return c;
			}
		}
		return null;
	}

	private static String focusedField() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// The focus owner may be an inner part of a field, so the walk goes up to the nearest
		// LayoutItem.
		while (c != null && !(c instanceof LayoutItem)) {
			c = c.getParent();
		}
		// "" instead of null, so callers can call equals on the result safely.
		return c == null ? "" : ((LayoutItem) c).getControlId();
	}

	private static void tab() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// The KEY_PRESSED event is posted to the system queue, so the focus manager handles
			// Tab as it would a real key. The focus owner is read on the event thread.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
		});
	}

	private static void action(String id) throws Exception {
		// Runs synchronously, so the action's direct effects are done when this returns.
		SwingUtilities.invokeAndWait(() -> ActionManager.getSharedAction(id)
				.actionPerformed(new ActionEvent(DocumentViewTest.class, 0, id)));
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitUntil(Condition c) throws Exception {
		for (int i = 0; i < 100; i++) {
			final boolean[] held = new boolean[1];
			// Each round runs the condition on the event thread, and the one-element array carries
			// the result out of the lambda.
			SwingUtilities.invokeAndWait(() -> held[0] = c.holds());
			if (held[0]) {
				return;
			}
			Thread.sleep(100);
		}
		// After 100 rounds of 100 ms, about ten seconds.
		fail("condition not met");
	}

	private static <C> C find(Container root, Class<C> kind) {
		// Matches the exact class only, since subclasses have other simple names.
		return find(root, kind, kind.getSimpleName());
	}

	/** The first component of kind whose class has the simple name. */
	private static <C> C find(Container root, Class<C> kind, String className) {
		C found = findOrNull(root, kind, className);
		assertTrue(className, found != null);
		return found;
	}

	private static <C> C findOrNull(Container root, Class<C> kind, String className) {
		for (Component c : root.getComponents()) {
			// Both the type and the exact simple name must match. The search is depth-first and a
			// match is returned before its children are searched.
			if (kind.isInstance(c) && className.equals(c.getClass().getSimpleName())) {
				return kind.cast(c);
			}
			if (c instanceof Container) {
				C found = findOrNull((Container) c, kind, className);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
