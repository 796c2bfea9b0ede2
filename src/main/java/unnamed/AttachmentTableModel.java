/*
 * Read-only four-column Swing table model over a Document2's attachments, showing name,
 * modification time, size and compressed size. Row numbers map directly to the document's
 * attachment indices. A null document gives zero rows and null cells. Adding and removing go
 * through the document and then fire a full data change, so the table redraws every row.
 */
package unnamed;

import java.io.File;

import javax.swing.table.AbstractTableModel;

class AttachmentTableModel extends AbstractTableModel {
  
  private Document2 attachments;
  
  final AttachmentsPanel owner;
  
  public AttachmentTableModel(AttachmentsPanel owner, Document2 attachments) {
    this.owner = owner;
    this.attachments = attachments;
  }
  
  /**
   * Accepts null, which empties the table, and always fires a full change so listeners re-read the
   * rows.
   */
  public void setAttachments(Document2 attachments) {
    this.attachments = attachments;
    fireTableDataChanged();
  }

  public int getColumnCount() {
    return 4;
  }

  public int getRowCount() {
    if (attachments != null)
      return attachments.getAttachmentCount();
    return 0;
  }

  public String getColumnName(int column) {
    switch(column) {
      case 0: return AttachmentsPanel.dialogText("colName");
      case 1: return AttachmentsPanel.dialogText("colModified");
      case 2: return AttachmentsPanel.dialogText("colSize");
      case 3: return AttachmentsPanel.dialogText("colCompressedSize");
      default: return "";
    }
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

  public Object getValueAt(int row, int column) {
    if (attachments != null) {
      Attachment a = attachments.getAttachment(row);
      if (a != null) {
        switch(column) {
          case 0: return a.getName();
          case 1: return a.getTimestampString();
          // The numbers get a KB suffix with no unit conversion here: a size of 12 is shown as "12
          // KB".
          case 2: return a.getSize()+" KB";
          case 3: return a.getCompressedSize()+" KB";
        }
      }
    }
    return null;
  }
  
  public Attachment getAttachment(int row) {
    // The bounds check keeps out -1, which JTable reports when nothing is selected, and rows past
    // the end; both give null.
    if (attachments != null && row >= 0 && row < getRowCount()) {
      return attachments.getAttachment(row);
    }
    return null; 
  }

  public void addFile(File f) {
    if (attachments != null) {
      attachments.addAttachmentFile(f);
      this.fireTableDataChanged();
    }
  }

  /**
   * Looks up the attachment at the row and removes it from the document. A row with no attachment
   * changes nothing and fires no event.
   */
  public void removeRow(int row) {
    if (attachments != null) {
      Attachment a = attachments.getAttachment(row);
      if (a != null) {
        attachments.removeAttachment(a);
        fireTableDataChanged();
      }
    }
  }
  
}
