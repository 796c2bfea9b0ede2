/*
 * A Swing icon of fixed size that draws a one-pixel outline in a single color, or draws nothing
 * when the color is null.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

public class ColorIcon implements Serializable, Icon
{
   private Color color;
   private int width;
   private int height;
   
   /**
    * Defaults to an 11 by 11 icon with no color, so it takes up space but paints nothing.
    */
   public ColorIcon()
   {
      this(null, 11, 11);
   }
   
   public ColorIcon(Color color, int size)
   {
      this(color, size, size);
   }

   public ColorIcon(Color color, int width, int height)
   {
      this.color = color;
      this.width = width;
      this.height = height;
   }

   @Override
   public int getIconWidth()
   {
      return width;
   }

   @Override
   public int getIconHeight()
   {
      return height;
   }

   @Override
   public void paintIcon(Component comp, Graphics g, int x, int y)
   {
      if (color != null)
      {
         g.setColor(color);
         // One is subtracted because drawRect covers width+1 by height+1 pixels; an 11-wide icon
         // at x thus spans x to x+10.
         g.drawRect(x, y, width - 1, height - 1);
      }
   }
}
