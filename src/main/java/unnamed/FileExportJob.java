/*
 * A job of kind 2 that carries a row's data and reports its output file path as the target name.
 */
package unnamed;

public class FileExportJob extends Job
{
   private String outputPath;
   
   public FileExportJob(String source, int index, String[] cells, String[] names, String outputPath)
   {
      super(2, source, index);
      setCells(cells);
      setNames(names);
      this.outputPath = outputPath;
   }
   
   @Override
   public String getTargetName()
   {
      return this.outputPath;
   }
}
