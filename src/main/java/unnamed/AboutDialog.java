package unnamed;

import com.beltavia.app.tool.Workbench;

import com.jgoodies.swing.application.Globals;

import javax.swing.JOptionPane;

/**
 * Shows the product name, version, copyright and vendor.
 */
public class AboutDialog
{
   public AboutDialog()
   {
   }

   public void open()
   {
      Globals globals = Workbench.getGlobals();
      String text = globals.getProductName() + " " + globals.getVersion() + "\n"
            + globals.getCopyright() + "\n"
            + globals.getVendor() + "\n"
            + globals.getVendorURL();
      // Modal, so this returns only after the user closes the box.
      JOptionPane.showMessageDialog(Workbench.getCurrentFrame(), text, globals.getWindowTitle(),
            JOptionPane.INFORMATION_MESSAGE);
   }
}
