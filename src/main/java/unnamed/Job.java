/*
 * Base class for queued work items. Each subclass constructor passes an int kind (1 print, 2 file
 * export, 3 path export, 4 combine), which the is...Job methods test. The output getters return
 * null unless a subclass overrides them.
 */
package unnamed;

public abstract class Job
{
   private int kind;
   /**
    * The constructor always replaces the -1 default with its index argument.
    */
   private int index = -1;
   private String source;
   private String outputName;
   private String[] cells = null;
   private String[] names = null;
   
   public Job(int kind, String source, int index)
   {
      this.kind = kind;
      this.source = source;
      this.index = index;
   }
      
   public int getIndex()
   {
      return this.index;
   }
   
   public boolean isPrintJob()
   {
      return this.kind == 1;
   }
   
   public boolean isFileExportJob()
   {
      return this.kind == 2;
   }
   
   public boolean isPathExportJob()
   {
      return this.kind == 3;
   }
   
   public boolean isCombineJob()
   {
      return this.kind == 4;
   }
   
   public String getOutputName()
   {
      return this.outputName;
   }
   
   public void setOutputName(String outputName)
   {
      this.outputName = outputName;
   }
   
   public String getSource()
   {
      return source;
   }
   
   /**
    * Null unless overridden; PathExportJob returns its output path here.
    */
   public String getOutputPath()
   {
      return null;
   }
   
   /**
    * Null unless overridden; PrintJob returns its printer name here, which may itself be null.
    */
   public String getPrinterName()
   {
      return null;
   }
   
   /**
    * Null unless overridden; FileExportJob returns its output path here and PrintJob its file
    * name.
    */
   public String getTargetName()
   {
      return null;
   }
   
   public String[] getCells()
   {
      return this.cells;
   }
   
   public void setCells(String[] cells)
   {
      this.cells = cells;
   }
   
   public String[] getNames()
   {
      return this.names;
   }
   
   public void setNames(String[] names)
   {
      this.names = names;
   }
}
