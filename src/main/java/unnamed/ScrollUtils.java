package unnamed;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Additional scrolling methods.
 */
public abstract class ScrollUtils
{
   // Empty Insets singleton
   private static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

   /**
    * Scrolls the component such that the y range of the given bounds becomes visible, unless it is already fully
    * visible.
    */
   public static void scrollRectIntoView(JComponent scrollPane, Rectangle bounds)
   {
      scrollRangeIntoView(scrollPane, bounds.y, bounds.y + bounds.height);
   }

   /**
    * Scrolls the component such that the range y0 to y1 becomes visible, unless it is already fully visible.
    */
   public static void scrollRangeIntoView(JComponent scrollPane, int y0, int y1)
   {
      Rectangle visibleRect = scrollPane.getVisibleRect();
      // If the range is already fully visible, nothing scrolls.
      if (visibleRect.y <= y0 && visibleRect.y + visibleRect.height >= y1)
         return;
      // The current x and width are kept, so only vertical scrolling happens. Example: with 100 to
      // 300 visible and range 250 to 320, the request is y 250, height 70.
      visibleRect.y = y0;
      visibleRect.height = y1 - y0;
      scrollPane.scrollRectToVisible(visibleRect);
   }
}
