package unnamed;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * Provides additional useful methods for tables.
 */
public abstract class TableRowUtils
{
   /**
    * Computes and returns the bounds for the given row across all columns, including the cell spacing.
    * The x-coordinate starts with left inset, and the row's width the width of the whole inner table area.
    */
   public static Rectangle getRowBounds(JTable table, int rowIndex)
   {
      // Out-of-range rows are rejected up front, because getCellRect answers them with a rectangle
      // instead of an exception.
      checkRowIndex(table, rowIndex);
      // Column -1 is out of range, so only y and height are used; x and width are overwritten
      // below.
      Rectangle rowBounds = table.getCellRect(rowIndex, -1, true);
      // We need to drop the table's left/right insets.
      Insets insets = table.getInsets();
      rowBounds.x = insets.left;
      rowBounds.width = table.getWidth() - insets.left - insets.right;
      return rowBounds;
   }

   /**
    * Scrolls the table such that the given row becomes visible, unless it is already fully visible.
    */
   public static void scrollRowIntoView(JTable table, int rowIndex)
   {
      ScrollUtils.scrollRectIntoView(table, getRowBounds(table, rowIndex));
   }

   // Checking *****************************************************************

   private static void checkRowIndex(JTable table, int rowIndex)
   {
      if (rowIndex < 0)
      {
         throw new IndexOutOfBoundsException(rowIndex + " < 0");
      }
      if (rowIndex >= table.getRowCount())
      {
         throw new IndexOutOfBoundsException(rowIndex + " >= " + table.getRowCount());
      }
   }

}
