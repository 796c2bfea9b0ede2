/*
 * Puts a new form into a temporary folder named by the odma.folder property, turns ODMA on through
 * an ini file, starts the GUI and waits for its window. It then opens the form by its ODMA id
 * through the recent-file path. It changes the "text" value, runs the shared ODMA save action on
 * the event thread, and polls the file on disk until it reads back "changed". Each wait goes
 * through waitFor, so a step that never finishes fails its assertion after the timeout instead of
 * hanging.
 */
package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.beltavia.app.MainClass;
import com.beltavia.app.tool.actions.ActionManager;

import unnamed.DocumentData;
import unnamed.ModelFormBuilder;
import unnamed.OdmaHandler;

/**
 * Runs with the native stand-in libodmjni100 on java.library.path (see the README): the ODMA
 * stand-in keeps its documents in the folder "odma.folder". A form is opened through ODMA from
 * its recent-file id, changed and saved back through the ODMA save command.
 */
public class OdmaStoreIT {

  static final String ID = "::ODMA\\FOLDER\\form.qdf";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void formOpenedChangedAndSavedBackThroughOdma() throws Exception {
    File folder = tmp.newFolder("dms");
    System.setProperty("odma.folder", folder.getPath());
    OdmaHandler.shutdown();
    File doc = new File(folder, "form.qdf");
    try (OutputStream out = new FileOutputStream(doc)) {
      assertTrue(ModelFormBuilder.newForm().writeTo(out));
    }
    Preferences.userRoot().node("SFViewer").putBoolean("settings.autoUpdate", false);

    File ini = new File("./SFViewer.ini");
    try (FileWriter w = new FileWriter(ini)) {
      w.write("UseODMA=true\n");
    }
    try {
      new MainClass(new String[0]).launchStandaloneGui();
    } finally {
      ini.delete();
    }
    assertTrue(Workbench.isUseOdma());
    assertTrue("no window", waitFor(() -> Workbench.getActiveView() != null && Workbench.getActiveView().isShowing()));
    assertTrue(OdmaOffTest.inMenus(Workbench.getActiveView().getJMenuBar(),
        ActionManager.getSharedAction("odmaOpenDoc")));

    // The id is first removed from the recent list, so the later contains check shows that opening
    // it put it back.
    Workbench.removeFromMru(ID);
    Workbench.getMainController().openRecent(ID);
    MainModule module = Workbench.getActiveView().getMainModule();
    assertTrue("not opened", waitFor(() -> module.getDocument() != null));
    assertTrue(module.getOdmaHandler().getFileName(), module.hasOdmaHandler());
    assertTrue(Workbench.getMruEntries().contains(ID));

    // The change and the save run in one event-thread task, so the save action sees the changed
    // value.
    SwingUtilities.invokeAndWait(() -> {
      module.getDocument().getValues().getItem("text").applyValue("changed");
      ActionManager.getSharedAction("odmaSaveDoc").actionPerformed(new ActionEvent(this, 0, "odmaSaveDoc"));
    });
    assertTrue("not saved", waitFor(() -> "changed".equals(textIn(doc))));
    assertEquals(ID, module.getOdmaHandler().getDocumentPath());
  }

  /**
   * Returns null while the file cannot be read, so waitFor keeps polling instead of failing early.
   */
  private static Object textIn(File doc) {
    DocumentData read = DocumentData.readFromDocument(doc);
    return read == null ? null : read.getValues().getItem("text").computeValue();
  }

  /**
   * 150 tries, 100 ms apart, give a wait of about 15 seconds before it returns false.
   */
  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }
}
