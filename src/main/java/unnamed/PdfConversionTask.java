/*
 * A startup mode that exports one input file to PDF. It reports the input as the file argument,
 * the output path as the PDF argument, no printer, and export mode rather than print mode.
 */
package unnamed;

import com.beltavia.app.tool.startup.StartupMode;

public class PdfConversionTask extends StartupMode
{
   private String inputPath;
   private String outputPath;
   
   public PdfConversionTask(String inputPath, String outputPath)
   {
      this.inputPath = inputPath;
      this.outputPath = outputPath;
   }
   
   @Override
   public String getPdfArg()
   {
      return this.outputPath;
   }
   
   @Override
   public String getFileArg()
   {
      return this.inputPath;
   }
   
   @Override
   public String getPrinterArg()
   {
      return null;
   }
   
   @Override
   public boolean isExportMode()
   {
      return true;
   }
   
   @Override
   public boolean isPrintMode()
   {
      return false;
   }
}
