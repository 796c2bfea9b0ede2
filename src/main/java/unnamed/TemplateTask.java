package unnamed;

/**
 * A batch task that merges a data file into a form template (the master) and puts out the result.
 * Kind 1 prints to a printer, kind 2 saves a copy into a folder, kind 3 prints into a PDF file.
 * The printer and output getters return null unless a subclass overrides them.
 */
public abstract class TemplateTask
{
   private int kind;
   private String master;
   private String source;

   public TemplateTask(int kind, String master, String source)
   {
      this.kind = kind;
      this.master = master;
      this.source = source;
   }

   /**
    * The path of the form template.
    */
   public String getSourcePath()
   {
      return this.master;
   }

   /**
    * The path of the data file merged into the template.
    */
   public String getTargetPath()
   {
      return this.source;
   }

   public boolean isSingleTarget()
   {
      return this.kind == 1;
   }

   public boolean isFolderTarget()
   {
      return this.kind == 2;
   }

   public boolean isPrintFile()
   {
      return this.kind == 3;
   }

   public String getPrinterName()
   {
      return null;
   }

   public String getFileOutputPath()
   {
      return null;
   }

   public String getPdfOutputPath()
   {
      return null;
   }

   public String getTargetFolder()
   {
      return getFileOutputPath();
   }

   public String getPrintFile()
   {
      return getPdfOutputPath();
   }

   /**
    * The name reported once the merged form is printed: the data file's path.
    */
   public String getTargetDisplay()
   {
      return getTargetPath();
   }

   /**
    * The data is merged only after the pages are built, so the view is redrawn after rendering.
    */
   public boolean isRefreshPending()
   {
      return true;
   }
}
