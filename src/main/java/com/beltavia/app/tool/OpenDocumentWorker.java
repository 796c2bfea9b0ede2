/*
 * Reads a document off the event thread and then installs it into the controller's model.
 * construct runs in the background and fills the document field only for type codes 1 and 2.
 * finished stops the busy cursor, then either applies a document that passes its checks or reports
 * the failure and removes the recent entry. In every case it sets the model ready again, undoing
 * startLoading.
 */
package com.beltavia.app.tool;

import com.jgoodies.swing.util.Worker;

import unnamed.DocumentData;

class OpenDocumentWorker extends Worker {

  /**
   * Written by construct and read by finished; it stays null for an unknown type code or when the
   * reader returns null.
   */
  private DocumentData document;
  final int kind;
  final SourceStream stream;
  final MainController controller;

  OpenDocumentWorker(MainController controller, int kind, SourceStream stream) {
    this.controller = controller;
    this.kind = kind;
    this.stream = stream;
  }

  @Override
  public Object construct() {
    BusyCursor.start();
    switch (kind) {
      case 1:
        document = DocumentData.readFromStream(stream);
        break;
      case 2:
        document = DocumentData.readFromQdfeStream(stream);
        break;
    }
    return null;
  }

  @Override
  public void finished() {
    BusyCursor.stop();
    if (document != null) {
      // If confirmPasswords or confirmFormVersion refuses, the document is dropped without a message,
      // but the model is still enabled again.
      if (document.confirmPasswords()) {
        document.showExpiry();
        document.checkOnlyForSnapform();
        if (document.confirmFormVersion()) {
          // The form opens locked when Workbench.hasComponent() is true.
          if (Workbench.hasComponent()) {
            document.getForm().setLocked(true);
          }
          String title = this.stream.getName();
          // With an OdmaHandler, its document path replaces the stream name as the window title.
          if (controller.model.hasOdmaHandler()) {
            title = controller.model.getOdmaHandler().getDocumentPath();
          }
          controller.model.updateWindowTitle(title);
          controller.model.setDocument(document);
          controller.model.enableControls();
          controller.model.updateCommandStates();
          controller.model.setControlsEnabled(false);
          controller.model.getViewSettings().applyDeviceState();
          controller.model.commitEdits();
          if (Workbench.isStandalone() && !Workbench.isUseLocalPrefs()
              && controller.model.getDocumentViewer().isGlobalConnected()) {
            controller.model.getDocumentViewer().refresh();
          }
        }
      }
    } else if (controller.model.hasOdmaHandler()) {
      controller.showMessage(MainController.text("UnableToOpenFile") + ": "
          + controller.model.getOdmaHandler().getDocumentPath());
      controller.removeRecent(controller.model.getOdmaHandler().getRecentPath());
    } else {
      controller.showMessage(
          MainController.text("UnableToOpenFile") + ": " + this.stream.getPath());
      controller.removeRecent(this.stream.getPath());
    }
    controller.model.setReady(true);
  }

}
