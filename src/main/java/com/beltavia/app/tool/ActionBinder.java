package com.beltavia.app.tool;

import com.beltavia.app.tool.actions.ActionManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Creates the shared actions of a view: one for every command id the menus, the toolbar, the
 * action-button bar and the dialogs look up, each calling its MainController method.
 */
final class ActionBinder {

  private ActionBinder() {
  }

  /**
   * An action that runs one controller call.
   */
  private static final class Command extends AbstractAction {
    private final Runnable task;

    Command(Runnable task) {
      this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      task.run();
    }
  }

  private static void add(ActionManager actionManager, String id, Runnable task) {
    actionManager.addAction(id, new Command(task));
  }

  static void bind(final MainController c, ActionManager m) {
    // File
    add(m, "openDocument", () -> c.showOpenDialogLater());
    add(m, "odmaOpenDoc", () -> c.openFromOdmaLater());
    add(m, "closeDocument", () -> c.closeDocument());
    add(m, "exit", () -> Workbench.getActiveView().closeMainWindow());
    add(m, "save", () -> c.saveIfNeeded());
    add(m, "saveAs", () -> c.saveAsLater());
    add(m, "saveReadOnlyAs", () -> c.saveReadOnlyLater());
    add(m, "odmaSaveDoc", () -> c.odmaSave());
    add(m, "odmaSaveDocAs", () -> c.odmaSaveAsLater());
    add(m, "odmaSaveReadOnlyDoc", () -> c.saveCopyLater());
    add(m, "exportBIN", () -> c.exportQddLater());
    add(m, "exportXML", () -> c.exportXmlLater());
    add(m, "exportCSV", () -> c.exportCsv());
    add(m, "importDATA", () -> c.importDocument());
    add(m, "cmdImport", () -> c.importXmlOrCsv());
    add(m, "cmdExport", () -> c.exportXmlLater());
    add(m, "print", () -> c.print());
    add(m, "printDialog", () -> c.printAsync());
    add(m, "printPDF", () -> c.exportPdf());
    add(m, "printValues", () -> c.openPrintOriginals());
    add(m, "printPreview", () -> c.preview());
    add(m, "openPageSetup", () -> c.openPageSetup());
    add(m, "sendBack", () -> c.sendBackLater());
    add(m, "attachToEmail", () -> c.sendByEmail());
    add(m, "purgeValues", () -> c.clearValues());
    add(m, "setPassword", () -> c.setPassword());
    add(m, "showDocSettings", () -> c.openProperties());
    add(m, "cmdPurchase", () -> c.openPurchaseDialog());
    // Options
    // openSignTab() opens the sign topic (0) and openSignaturesTab() the signatures view (topic 1).
    add(m, "eSign", () -> c.openSignTab());
    add(m, "eSignature", () -> c.openSignaturesTab());
    add(m, "openPreferences", () -> c.openPreferences());
    // Side tabs: each tab toggles itself and only takes its text, icon and enabled state from
    // the action; the action, from a menu or a button, opens the tab. Verifying builds the
    // mapping report and shows the list.
    add(m, "showAttachments", () -> c.model.getAttachmentsPanel().getToolbar().setOpen(true));
    add(m, "showThumbnails", () -> c.model.getThumbnailPanel().getToolbar().setOpen(true));
    add(m, "contextHelp", () -> c.model.getContextHelpPanel().getToolBar().setOpen(true));
    add(m, "verifyData", () -> {
      c.model.updateMappingReport();
      c.model.showMappingPanel();
    });
    // The originals dialog prints through its own button listener.
    add(m, "printPage", () -> c.noop());
    // View
    add(m, "viewActualSize", () -> c.zoomToActualSize());
    add(m, "viewFitWindow", () -> c.zoomToFitPage());
    add(m, "viewFitWidth", () -> c.zoomToFitWidth());
    add(m, "navigateFirstPage", () -> c.navigateFirstPage());
    add(m, "navigatePrevPage", () -> c.navigatePrevPage());
    add(m, "navigateNextPage", () -> c.navigateNextPage());
    add(m, "navigateLastPage", () -> c.navigateLastPage());
    add(m, "navigateBack", () -> c.navigateBack());
    add(m, "navigateForward", () -> c.navigateForward());
    // Help
    add(m, "helpLiveUpdates", () -> c.checkUpgrade());
    add(m, "helpOnlineSupport", () -> c.openSupport());
    add(m, "helpAboutDialog", () -> c.openAbout());
  }
}
