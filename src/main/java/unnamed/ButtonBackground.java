/*
 * Paints a button's background by choosing one of five images from the state of the button's
 * model. The chosen image is stretched over the whole component with nine-slice painting around
 * the insets given at construction. Images are supplied through setters after construction. A
 * state whose image is still null paints nothing, so the component's own background shows through.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;

public class ButtonBackground
{
   private Insets insets = null;
   
   private BufferedImage normalImage = null;
   private BufferedImage rolloverImage = null;
   private BufferedImage pressedImage = null;
   private BufferedImage disabledImage = null;
   private BufferedImage selectedImage = null;
   
   public ButtonBackground(Insets insets)
   {
      this.insets = insets;
   }
   
   public BufferedImage getNormalImage()
   {
      return this.normalImage;
   }
   
   public void setNormalImage(BufferedImage normalImage)
   {
      this.normalImage = normalImage;
   }
   
   public void setRolloverImage(BufferedImage rolloverImage)
   {
      this.rolloverImage = rolloverImage;
   }
   
   public void setPressedImage(BufferedImage pressedImage)
   {
      this.pressedImage = pressedImage;
   }
   
   public void setDisabledImage(BufferedImage disabledImage)
   {
      this.disabledImage = disabledImage;
   }
   
   public void setSelectedImage(BufferedImage selectedImage)
   {
      this.selectedImage = selectedImage;
   }
   
   /**
    * Works on a copy of the Graphics so that the bilinear interpolation hint, and anything the
    * nine-slice painter changes, stays off the caller's Graphics; the copy is disposed at the end.
    */
   public void paint(Graphics g, JComponent c)
   {
      Graphics2D g2d = (Graphics2D)g.create();
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      
      // The component must be an AbstractButton; any other component makes this cast throw
      // ClassCastException.
      ButtonModel model = ((AbstractButton)c).getModel();
      
      // States are tested in priority order and only the first match paints. A press counts only
      // while the model is also armed, so dragging off a pressed button falls through to the next
      // state. Selected wins over rollover, and both win over disabled.
      if(model.isPressed() && model.isArmed())
      {
         if(pressedImage != null) ImageUtils.paintNineSlice(g2d, c, insets, pressedImage);
      }
      else if(model.isSelected())
      {
         if(selectedImage != null) ImageUtils.paintNineSlice(g2d, c, insets, selectedImage);
      }
      else if(model.isRollover())
      {
         if(rolloverImage != null) ImageUtils.paintNineSlice(g2d, c, insets, rolloverImage);
      }
      else if(!model.isEnabled())
      {
         if(disabledImage != null) ImageUtils.paintNineSlice(g2d, c, insets, disabledImage);
      }
      else
      {
         if(normalImage != null) ImageUtils.paintNineSlice(g2d, c, insets, normalImage);
      }
      
      g2d.dispose();
   }

}
