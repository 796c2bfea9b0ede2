/*
 * A template task of kind 1 that adds a printer name, which may be null.
 */
package unnamed;

public class PrintTemplateTask extends TemplateTask
{
   private String printerName;
   
   public PrintTemplateTask(String master, String source, String printerName)
   {
      super(1, master, source);
      this.printerName = printerName;
   }
   
   @Override
   public String getPrinterName()
   {
      return this.printerName;
   }
}
