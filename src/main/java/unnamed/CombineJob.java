/*
 * A job of kind 4 whose output name is the shared destination path.
 */
package unnamed;

public class CombineJob extends Job
{
   public CombineJob(String source, String outputName, int index)
   {
      super(4, source, index);
      setOutputName(outputName);
   }
}
