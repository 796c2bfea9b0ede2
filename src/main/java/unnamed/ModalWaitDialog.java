package unnamed;

import com.beltavia.app.tool.Workbench;

/**
 * Runs a piece of work off the event thread while a modal wait blocks the user interface, then
 * finishes on the calling thread.
 */
public abstract class ModalWaitDialog
{
   /**
    * The work, run off the event thread when called from it.
    */
   protected abstract void doWork();

   /**
    * Runs after doWork has returned; the default does nothing.
    */
   protected void onFinished()
   {
   }

   /**
    * Returns once doWork and onFinished have run.
    */
   public void runAndWait()
   {
      Workbench.runBlocking(new Runnable()
      {
         public void run()
         {
            doWork();
         }
      });
      onFinished();
   }

   /**
    * Releases the task after runAndWait. The wait holds nothing once it has returned, so there is
    * nothing left to free.
    */
   public void dispose()
   {
   }
}
