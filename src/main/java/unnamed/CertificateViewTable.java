package unnamed;

import javax.swing.JTable;

/**
 * Displays certificates in grid form.
 */
class CertificateViewTable extends JTable {
   /**
    * All rows and columns come from the model.
    */
   public CertificateViewTable(CertificateViewModel model) {
      super(model);
   }

   public void reload() {
   }
}
