package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.view.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ModelFormBuilder;

/**
 * The GUI start (under Xvfb): the empty window, then a form given as argument, two forms and File >
 * Close in one of them, and the command ids the menus, toolbar, action-button bar and dialogs look
 * up.
 */
public class ShellTest {

  /** Every command id looked up by MainMenuBar, DocumentToolBar, ActionButtonsPanel and dialogs. */
  static final String[] COMMAND_IDS = { "openDocument", "odmaOpenDoc", "closeDocument", "exit", "save",
      "saveAs", "saveReadOnlyAs", "odmaSaveDoc", "odmaSaveDocAs", "odmaSaveReadOnlyDoc", "exportBIN",
      "exportXML", "exportCSV", "importDATA", "cmdImport", "cmdExport", "print", "printDialog",
      "printPDF", "printValues", "printPreview", "openPageSetup", "printPage", "sendBack",
      "attachToEmail", "purgeValues", "setPassword", "showDocSettings", "cmdPurchase", "eSign",
      "eSignature", "openPreferences", "showAttachments", "showThumbnails", "contextHelp",
      "verifyData", "viewActualSize", "viewFitWindow", "viewFitWidth", "navigateFirstPage",
      "navigatePrevPage", "navigateNextPage", "navigateLastPage", "navigateBack", "navigateForward",
      "helpLiveUpdates", "helpOnlineSupport", "helpAboutDialog" };

  @BeforeClass
  public static void noUpdateCheck() throws Exception {
    // preferences, recent files and the later-start port file go to a temp folder (each test
    // class has its own JVM), so no other program start takes over this one's arguments
    File home = Files.createTempDirectory("shellhome").toFile();
    System.setProperty("user.home", home.getPath());
    System.setProperty("java.util.prefs.userRoot", home.getPath());
    System.setProperty("java.io.tmpdir", home.getPath());
    // the first window would ask the update server otherwise
    Preferences.userRoot().node("SFViewer").putBoolean("settings.autoUpdate", false);
  }

  @Test
  public void everyCommandIdResolvesToAnAction() {
    Workbench.setGlobals(MainClass.buildGlobals());
    ActionManager actions = new ActionManager();
    actions.loadBundles(Workbench.getActionsBundlePaths());
    ActionBinder.bind(new MainController(new MainModule()), actions);
    for (String id : COMMAND_IDS) {
      assertNotNull(id, actions.getAction(id));
    }
  }

  @Test
  public void guiShowsWindowThenOpensFormOnFirstPage() throws Exception {
    new MainClass(new String[0]).launchStandaloneGui();
    MainFrame frame = waitFor(() -> Workbench.getActiveView() != null && Workbench.getActiveView().isShowing())
        ? Workbench.getActiveView() : null;
    assertNotNull("no window", frame);
    assertEquals("Snapform Viewer", frame.getTitle());
    assertTrue(frame.getJMenuBar().getMenuCount() >= 4);

    File form = File.createTempFile("shell", ".qdf");
    form.deleteOnExit();
    ModelFormBuilder.writeQdf(ModelFormBuilder.twoPageForm(), form);
    new MainClass(new String[] { form.getAbsolutePath() }).launchStandaloneGui();
    // the pages register one by one while they are laid out: page 1 is shown, both are listed
    assertTrue("form not opened on page 1 of 2", waitFor(() -> Workbench.getActiveView().getMainModule().hasDocument()
        && Workbench.getActiveView().getMainModule().getPageSelectionModel().getPosition() == 0
        && Workbench.getActiveView().getMainModule().getPageSelectionModel().size() == 2));
    MainFrame view = Workbench.getActiveView();
    assertTrue(view.isShowing());
    assertTrue(view.getTitle(), view.getTitle().startsWith(form.getName()));
    // page 1 shows its fields as live, editable controls with the stored values
    assertTrue("no live field", waitFor(() -> hasEditableText(view, "hello world")));
    // the recent list keeps the full path, so the entry reopens
    assertEquals(form.getAbsolutePath(), Workbench.getMruEntries().get(0));
  }

  @Test
  public void fileCloseTakesTheFormOffTheOtherWindowMenus() throws Exception {
    File one = ModelFormBuilder.writeQdf(ModelFormBuilder.newForm(), File.createTempFile("one", ".qdf"));
    File two = ModelFormBuilder.writeQdf(ModelFormBuilder.newForm(), File.createTempFile("two", ".qdf"));
    new MainClass(new String[] { one.getAbsolutePath(), two.getAbsolutePath() }).launchStandaloneGui();
    assertTrue("two forms not listed in each other's Window menu", waitFor(() -> Workbench.getViews().stream()
        .filter(v -> v.getTitle().startsWith(one.getName()) || v.getTitle().startsWith(two.getName()))
        .filter(v -> v.getMainModule().hasDocument() && menuLists(v, one.getName()) && menuLists(v, two.getName()))
        .count() == 2));
    // File > Close closes the active view, whichever window last had the focus
    java.util.List<MainFrame> closed = new java.util.ArrayList<MainFrame>(Workbench.getViews());
    JMenu file = Workbench.getActiveView().getJMenuBar().getMenu(0);
    for (int i = 0; i < file.getItemCount(); i++) {
      if (file.getItem(i) != null && "Close".equals(file.getItem(i).getText())) {
        SwingUtilities.invokeAndWait(file.getItem(i)::doClick);
      }
    }
    assertTrue(waitFor(() -> Workbench.getViews().size() == closed.size() - 1));
    closed.removeAll(Workbench.getViews());
    for (MainFrame v : Workbench.getViews()) {
      assertTrue(v.getTitle(), !menuLists(v, closed.get(0).getMenuLabel()));
    }
  }

  private static boolean menuLists(MainFrame view, String label) {
    JMenu menu = view.getWindowMenu();
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i).getText().equals(label)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasEditableText(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTextComponent && child.isShowing() && ((JTextComponent) child).isEditable()
          && text.equals(((JTextComponent) child).getText())) {
        return true;
      }
      if (child instanceof Container && hasEditableText((Container) child, text)) {
        return true;
      }
    }
    return false;
  }

  private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }
}
