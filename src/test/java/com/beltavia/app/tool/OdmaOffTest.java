/*
 * Writes an SFViewer.ini that asks for ODMA and loads it through Workbench, then checks that ODMA
 * stays off. The handler reports itself unavailable, and a new handler opens nothing and keeps no
 * paths. After the application starts, none of the four ODMA action ids is an item in any
 * top-level menu. OdmaStoreIT reuses inMenus.
 */
package com.beltavia.app.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.beltavia.app.tool.actions.ActionManager;

import unnamed.OdmaHandler;

/**
 * Without the native ODMA library (this test JVM has no odmjni100 on java.library.path), UseODMA
 * in SFViewer.ini is turned off, the File menu has no ODMA commands and a handler finds nothing.
 */
public class OdmaOffTest {

  static final String[] ODMA_IDS = { "odmaOpenDoc", "odmaSaveDoc", "odmaSaveDocAs", "odmaSaveReadOnlyDoc" };

  @Test
  public void withoutNativeLibraryOdmaIsOffAndItsCommandsAbsent() throws Exception {
    // The ini is read from the working directory, so it is written there and deleted in finally
    // even when loading throws. This leaves no file behind for other tests.
    File ini = new File("./SFViewer.ini");
    try (FileWriter w = new FileWriter(ini)) {
      w.write("UseODMA=true\nModeOnlyODMA=true\n");
    }
    try {
      Workbench.loadIniFile();
    } finally {
      ini.delete();
    }
    assertFalse(OdmaHandler.isAvailable());
    assertFalse(Workbench.isUseOdma());
    assertFalse(Workbench.isModeOnlyOdma());

    OdmaHandler handler = new OdmaHandler();
    assertFalse(handler.open("::ODMA\\FOLDER\\form.qdf"));
    assertNull(handler.getPath());
    assertNull(handler.getSavePath());
    assertFalse(handler.isSaved());
    handler.close();

    // startApplication builds Swing components, so it runs on the event thread and the test waits
    // until it ends.
    SwingUtilities.invokeAndWait(Workbench::startApplication);
    JMenuBar bar = Workbench.getActiveView().getJMenuBar();
    for (String id : ODMA_IDS) {
      assertFalse(id, inMenus(bar, ActionManager.getSharedAction(id)));
    }
  }

  /**
   * Looks only at items placed directly in each top-level menu and compares each one to the shared
   * action by identity, so submenus are not searched. JMenu.getItem gives null for separators,
   * which are skipped.
   */
  static boolean inMenus(JMenuBar bar, Action action) {
    for (int m = 0; m < bar.getMenuCount(); m++) {
      JMenu menu = bar.getMenu(m);
      for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
        JMenuItem item = menu.getItem(i);
        if (item != null && item.getAction() == action) {
          return true;
        }
      }
    }
    return false;
  }
}
