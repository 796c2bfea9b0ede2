/*
 * A job of kind 1 for printing one CSV row. The row's output file name is its target name, and the
 * printer name may be null.
 */
package unnamed;

public class PrintJob extends Job
{
   private String fileName;
   private String printerName;
   
   public PrintJob(String source, int index, String[] cells, String[] names, String fileName, String printerName)
   {
      super(1, source, index);
      setCells(cells);
      setNames(names);
      this.fileName = fileName;
      this.printerName = printerName;
   }
   
   @Override
   public String getTargetName()
   {
      return this.fileName;
   }
   
   @Override
   public String getPrinterName()
   {
      return this.printerName;
   }
}
