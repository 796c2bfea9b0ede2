/*
 * Opens the selected attachment when the attachment table is double-clicked with the left button.
 * The listener attaches itself to the table when it is constructed.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableDoubleClickListener extends MouseAdapter {
  
  private AttachmentTable table;
  
  final AttachmentsPanel owner;
  
  public TableDoubleClickListener(AttachmentsPanel owner, AttachmentTable table) {
    this.owner = owner;
    this.table = table;
    this.table.addMouseListener(this);
  }
  
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == table)
      if (e.getButton() == MouseEvent.BUTTON1) {
        // Only a click count of exactly two opens; a triple click reports 3 and is ignored.
        if (e.getClickCount() == 2) {
          owner.openAttachment();
        }
      }
  }
  
}
