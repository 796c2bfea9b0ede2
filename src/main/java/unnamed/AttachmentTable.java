package unnamed;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of the attachments tab; one attachment per row.
 */
class AttachmentTable extends JTable {

  final AttachmentsPanel owner;

  public AttachmentTable(AttachmentsPanel owner, AttachmentTableModel tableModel) {
    super(tableModel);
    this.owner = owner;
    setRowHeight(20);
  }

  public void configure() {
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setShowGrid(false);
  }

  /**
   * The attachment in the selected row, or null when no row is selected.
   */
  public Attachment getSelectedAttachment() {
    return ((AttachmentTableModel) getModel()).getAttachment(getSelectedRow());
  }

}
