/*
 * Saves for closeDocument in a ModalWaitDialog: doWork uses trySave when an OdmaHandler is set,
 * and model.saveDocument otherwise. onFinished commits edits on success, or shows the error and
 * falls back to Save As, whose result replaces saved.
 */
package com.beltavia.app.tool;

import unnamed.ModalWaitDialog;

class SaveAndExit extends ModalWaitDialog {

  boolean saved = false;

  final MainController controller;

  SaveAndExit(MainController controller) {
    this.controller = controller;
  }

  @Override
  protected void doWork() {
    if (controller.hasOdmaHandler()) {
      this.saved = controller.trySave();
    } else {
      this.saved = controller.model.saveDocument();
    }
  }

  @Override
  protected void onFinished() {
    if (this.saved) {
      controller.model.commitEditsQuietly();
    } else {
      Dialogs.showError(MainController.text("UnableToSaveFile") + ":\n"
          + controller.model.getDocument().getDocumentPath());
      this.saved = controller.saveAs();
    }
  }

}
