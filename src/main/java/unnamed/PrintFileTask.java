/*
 * A startup mode that prints one input file. It reports the input as the file argument, no PDF
 * argument, and the printer name as the printer argument, which is null when none was given. It
 * reports print mode rather than export mode.
 */
package unnamed;

import com.beltavia.app.tool.startup.StartupMode;

public class PrintFileTask extends StartupMode
{
   private String inputPath;
   private String printerName;
   
   public PrintFileTask(String inputPath, String printerName)
   {
      this.inputPath = inputPath;
      this.printerName = printerName;
   }
   
   @Override
   public String getPdfArg()
   {
      return null;
   }
   
   @Override
   public String getFileArg()
   {
      return this.inputPath;
   }
   
   @Override
   public String getPrinterArg()
   {
      return this.printerName;
   }
   
   @Override
   public boolean isExportMode()
   {
      return false;
   }
   
   @Override
   public boolean isPrintMode()
   {
      return true;
   }
}
