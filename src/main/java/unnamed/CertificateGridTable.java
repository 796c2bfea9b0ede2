package unnamed;

import javax.swing.JTable;

/**
 * Displays certificates in grid form.
 */
class CertificateGridTable extends JTable {
   /**
    * All rows and columns come from the model.
    */
   public CertificateGridTable(CertificateGridModel model) {
      super(model);
   }

   public void reload() {
   }
}
