/*
 * Saves in place for saveIfNeeded: doWork calls model.saveDocument, and onFinished reloads on
 * success, or shows the error and stores the result of a fallback Save As in saved.
 */
package com.beltavia.app.tool;

import unnamed.ModalWaitDialog;

class SaveAndReload extends ModalWaitDialog {

  boolean saved = false;

  final MainController controller;

  SaveAndReload(MainController controller) {
    this.controller = controller;
  }

  @Override
  protected void doWork() {
    this.saved = controller.model.saveDocument();
  }

  @Override
  protected void onFinished() {
    if (this.saved) {
      controller.reloadCurrent();
    } else {
      Dialogs.showError(MainController.text("UnableToSaveFile") + ":\n"
          + controller.model.getDocument().getDocumentPath());
      this.saved = controller.saveAs();
    }
  }

}
