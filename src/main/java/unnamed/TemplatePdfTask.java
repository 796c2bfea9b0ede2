/*
 * A template task of kind 3 whose PDF output path is reported by getPdfOutputPath.
 */
package unnamed;

public class TemplatePdfTask extends TemplateTask
{
   private String outputPath;
   
   public TemplatePdfTask(String master, String source, String outputPath)
   {
      super(3, master, source);
      this.outputPath = outputPath;
   }
   
   @Override
   public String getPdfOutputPath()
   {
      return this.outputPath;
   }
}
