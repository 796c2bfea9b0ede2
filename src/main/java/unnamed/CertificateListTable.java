package unnamed;

import javax.swing.JTable;

/**
 * Displays certificates in grid form.
 */
class CertificateListTable extends JTable {
   /**
    * All rows and columns come from the model.
    */
   public CertificateListTable(CertificateListModel model) {
      super(model);
   }

   public void reload() {
   }
}
