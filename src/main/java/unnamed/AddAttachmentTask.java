/*
 * Background work for a ModalWaitDialog: doWork adds the file to the owner's attachment model,
 * refreshes the document viewer, then stores the file's folder for the next file chooser.
 */
package unnamed;

import java.io.File;

class AddAttachmentTask extends ModalWaitDialog {
  
  private File file;
  
  final AttachmentsPanel owner;
  
  public AddAttachmentTask(AttachmentsPanel owner, File f) {
    this.owner = owner;
    file = f;
  }
  
  protected void doWork() {
    owner.tableModel.addFile(file);
    owner.module.getDocumentViewer().refresh();
    owner.saveCurrentFolder(file);
  }
  
}
