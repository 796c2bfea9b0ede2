package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The page selection of a document: the number of pages, the current one, and the visited pages
 * to go back and forward through. Listeners hear of every change of the current page.
 */
public class UndoHistory extends AbstractTask
{
   private int count = 0;
   private int position = -1;
   private List<Integer> visits = new ArrayList<Integer>();
   private int visitIndex = -1;
   private String text = null;
   private String pendingTarget = null;

   /**
    * Registers one more page.
    */
   public void add()
   {
      count++;
      update();
   }

   /**
    * Drops all pages and the visit history.
    */
   public void clear()
   {
      count = 0;
      position = -1;
      visits.clear();
      visitIndex = -1;
      pendingTarget = null;
      update();
   }

   public int size()
   {
      return count;
   }

   /**
    * The zero-based index of the current page, -1 without pages.
    */
   public int getPosition()
   {
      return position;
   }

   public int getCurrentPage()
   {
      return position;
   }

   /**
    * Makes the page current and records the visit; later visits are dropped. Indexes out of range
    * and the current page are ignored.
    */
   public void goTo(int index)
   {
      if (index < 0 || index >= count || index == position)
      {
         return;
      }
      while (visits.size() > visitIndex + 1)
      {
         visits.remove(visits.size() - 1);
      }
      visits.add(Integer.valueOf(index));
      visitIndex = visits.size() - 1;
      position = index;
      update();
   }

   public void showPage(int index)
   {
      goTo(index);
   }

   public boolean isAtFirst()
   {
      return position <= 0;
   }

   public boolean isAtLast()
   {
      return position >= count - 1;
   }

   public void firstPage()
   {
      goTo(0);
   }

   public void previousPage()
   {
      goTo(position - 1);
   }

   public void nextPage()
   {
      goTo(position + 1);
   }

   public void lastPage()
   {
      goTo(count - 1);
   }

   public boolean canUndo()
   {
      return visitIndex > 0;
   }

   public boolean canRedo()
   {
      return visitIndex < visits.size() - 1;
   }

   /**
    * Goes back to the page visited before, without recording a visit.
    */
   public void undo()
   {
      if (canUndo())
      {
         visitIndex--;
         moveTo(visits.get(visitIndex).intValue());
      }
   }

   /**
    * Goes forward again to the page left by undo.
    */
   public void redo()
   {
      if (canRedo())
      {
         visitIndex++;
         moveTo(visits.get(visitIndex).intValue());
      }
   }

   private void moveTo(int index)
   {
      position = index < count ? index : count - 1;
      update();
   }

   /**
    * The message of a task that waits for this page change.
    */
   public void setText(String text)
   {
      this.text = text;
   }

   /**
    * The name of the field to focus once the page set by a link is shown.
    */
   public String getPendingTarget()
   {
      return pendingTarget;
   }

   public void setPendingTarget(String target)
   {
      pendingTarget = target;
   }

   public void clearPendingTarget()
   {
      pendingTarget = null;
   }
}
