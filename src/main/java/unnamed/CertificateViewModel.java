package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Provides the data model for certification list table.
 */
class CertificateViewModel extends AbstractTableModel {
   /**
    * The headers are looked up once for each model instance.
    */
   private final String nameHeader = CertificateUtils.getSignText("ConfigTableName");
   private final String companyHeader = CertificateUtils.getSignText("ConfigTableCompany");
   private final String expireHeader = CertificateUtils.getSignText("ConfigTableExpireDate");
   /** The column names of the grid to render. */
   private String []columnNames = new String[]{ nameHeader, companyHeader, expireHeader };
   /** the list of certificate data. */
   private List certificates;

   /** construct the object from the given list. */
   public CertificateViewModel(List certificates)
   {
      // The list is kept by reference and must not be null, since getRowCount calls size() on it.
      this.certificates = certificates;
   }

   /**
    * No table change event is fired here.
    */
   public void setCertificates(List certificates)
   {
      this.certificates = certificates;
   }

   public int getColumnCount() {
      return columnNames.length;
   }

   /**
    * @return The number of rows to display for the table.
    */
   public int getRowCount()
   {
      return this.certificates.size();
   }

   /**
    * @return A string label to display above a column in a table.     */
   public String getColumnName(int columnIndex)
   {
      return columnNames[columnIndex];
   }

   /** Can not modify the contents within the grid directly.  */
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   public Object getValueAt(int row, int column)
   {
      // Rows outside the list and columns other than 0 to 2 give null.
      if(row >= 0 && row < this.getRowCount()) {
         Certificate crt = this.getCertificate(row);
         switch(column) {
            case 0:
            // The leading space pads the text away from the cell edge.
            return " " + CertificateStore.getSubjectCn(crt);
            case 1:
            return " " + CertificateStore.getSubjectOrganization(crt);
            case 2:
            return " " + CertificateStore.getNotAfterDate(crt);
         }
      }
      return null;
   }

   /**
    * @return The current certificate to manage.     */
   public Certificate getCertificate(int row) {
      // Every element must be a Certificate, or the cast throws ClassCastException.
      return (Certificate)this.certificates.get(row);
   }
}
