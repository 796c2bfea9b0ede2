/*
 * The application's main frame, built on AppFrame. It saves its bounds under the fixed ID "main"
 * and reports a 200 by 100 minimum size. Its content is resized by the FIVE2FOUR resizer, and a
 * close request becomes an application exit that canClose can veto.
 */
package unnamed;

import com.jgoodies.layout.Resizer;
import com.beltavia.app.tool.Workbench;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Base class for the main window of an application; closing it exits the application.
 */
public abstract class MainWindow extends AppFrame
{

   private static final Dimension MINIMUM_SIZE = new Dimension(200, 100);

   public MainWindow(String title)
   {
      super(title);
   }

   // ************************************************************************************************
   // Building in Detail
   // ************************************************************************************************

   @Override
   protected void resizeContent(JComponent content)
   {
      // buildWindow calls this before the content pane is set and packed, so this resizer shapes
      // the frame's initial size.
      Resizer.FIVE2FOUR.resizeDialogContent(content);
   }

   // ************************************************************************************************
   // Abstract Methods Implementation
   // ************************************************************************************************

   @Override
   public String getWindowID()
   {
      // AppFrame's getLegacyWindowId returns this by default, and the result becomes the prefix of
      // the preferences key for the bounds; returning null would make getBoundsKey throw.
      return "main";
   }

   @Override
   public Dimension getWindowMinimumSize()
   {
      return MINIMUM_SIZE;
   }

   @Override
   protected void onCloseRequested()
   {
      closeMainWindow();
   }

   /**
    * When canClose returns false the window stays open, because AppFrame sets DO_NOTHING_ON_CLOSE
    * and leaves closing to this method.
    */
   public void closeMainWindow()
   {
      if (canClose())
      {
         exitApplication();
      }
   }

   /**
    * Returns whether the application may be closed.
    */
   protected boolean canClose()
   {
      return true;
   }

   // ************************************************************************************************
   // Closing Main Window
   // ************************************************************************************************

   /**
    * Exits the application.
    */
   protected void exitApplication()
   {
      Workbench.exitApplication();
   }
}
