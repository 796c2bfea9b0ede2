/*
 * A template task of kind 2 whose output goes to a file path, reported by getFileOutputPath.
 */
package unnamed;

public class TemplateFileTask extends TemplateTask
{
   private String outputPath;
   
   public TemplateFileTask(String master, String source, String outputPath)
   {
      super(2, master, source);
      this.outputPath = outputPath;
   }
   
   @Override
   public String getFileOutputPath()
   {
      return this.outputPath;
   }
}
