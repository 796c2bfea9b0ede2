/*
 * A job of kind 3 that carries a row's data and reports its output file through getOutputPath
 * rather than getTargetName.
 */
package unnamed;

public class PathExportJob extends Job
{
   private String outputPath;
   
   public PathExportJob(String source, int index, String[] cells, String[] names, String outputPath)
   {
      super(3, source, index);
      setCells(cells);
      setNames(names);
      this.outputPath = outputPath;
   }
   
   @Override
   public String getOutputPath()
   {
      return this.outputPath;
   }
}
