/*
 * Forwards the window-closing event to the frame's onCloseRequested, so that frame alone decides
 * whether anything closes.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter
{
   final AppFrame frame;

   FrameCloseListener(AppFrame frame)
   {
      this.frame = frame;
   }

   @Override
   public void windowClosing(WindowEvent e)
   {
      frame.onCloseRequested();
   }
}
