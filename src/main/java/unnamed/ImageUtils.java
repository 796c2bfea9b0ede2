/*
 * Static image helpers for icons and borders. Icons are rendered to ARGB images, then turned gray
 * and lightened to make disabled-looking copies. Images can also be drawn nine-slice, so their
 * corners keep their size while the edges and center stretch to fit a target area.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ImageUtils
{
    /**
     * The icon is painted at its own reported size onto a fully transparent canvas, so uncovered
     * pixels keep zero alpha.
     */
    public static BufferedImage iconToImage(Icon icon)
    {
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = img.createGraphics();
        // The Clear rule zeroes every pixel whatever the paint color; SrcOver is restored
        // afterwards so the icon blends normally.
        g.setComposite(AlphaComposite.Clear);
        g.setColor(Color.BLACK);
        g.fillRect(0,0,w,h);
        g.setComposite(AlphaComposite.SrcOver);

        // A null component is passed, so the icon must paint without reading its host component.
        icon.paintIcon(null,g,0,0);
        g.dispose();

        return img;
    }

    /**
     * The result is grayscale with 40% white laid over the opaque pixels; fully transparent pixels
     * stay transparent.
     */
    public static ImageIcon createDisabledIcon(Icon icon)
    {
        BufferedImage gray = iconToImage(icon);
        gray = toGrayscale(gray);
        gray = tint(gray,Color.WHITE,0.4f);

        return new ImageIcon(gray);
    }

    public static BufferedImage toGrayscale(BufferedImage source) {
         final int w = source.getWidth();
         final int h = source.getHeight();
 
         // Redrawing into a new TYPE_INT_ARGB image gives a raster backed by DataBufferInt, which
         // the cast below depends on whatever the source type was.
         final BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
 
         final Graphics2D g = result.createGraphics();
         g.drawImage(source, 0, 0, null);
         g.dispose();
 
         final DataBufferInt db = (DataBufferInt)result.getRaster().getDataBuffer();
         final int[] data = db.getData();
 
         for (int i=0; i<data.length; i++) {
             final int c = data[i];
             final int a = (c>>24) & 0xff;
             final int r = (c>>16) & 0xff;
             final int g2 = (c>>8) & 0xff;
             final int b = (c>>0) & 0xff;
 
             // use integer approx of 11/32, 16/32, 5/32
             final int avg = (11*r + 16*g2 +5*b) / 32;
 
             // The weights sum to 32, so avg stays within 0..255: white gives 255 and pure red
             // gives 2805/32 = 87. Alpha is kept, and the gray value goes into all three color
             // channels.
             final int newC = (a<<24) | (avg<<16) | (avg<<8) | avg;
             data[i] = newC;
         }
 
         return result;
    }

    /**
     * The source is copied onto a cleared canvas, and then the tint color is filled with SRC_ATOP
     * at the blend alpha. The tint lands only where the source has alpha, so the shape's outline
     * is kept. On an opaque pixel with gray 100, white at 0.4 gives 0.4*255 + 0.6*100 = 162.
     */
    public static BufferedImage tint(BufferedImage source, Color tint, float blend)
    {
         final int w = source.getWidth();
         final int h = source.getHeight();
 
         final BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

         final Graphics2D g = result.createGraphics();
         g.setComposite(AlphaComposite.Clear);
         g.setColor(Color.WHITE);
         g.fillRect(0,0,w,h);
         g.setComposite(AlphaComposite.SrcOver);
         g.drawImage(source, 0, 0, null);
         g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, blend));
         g.setColor(tint);
         g.fillRect(0,0,w,h);
         g.dispose();

         return result;
     }

    /**
     * The target is the component's area inside its border insets. Its width and height are passed
     * as the far corner, because drawNineSlice first translates to the top-left corner.
     */
    public static void paintNineSlice(Graphics g, JComponent c, Insets insets, Image image)
    {
        Insets b = c.getInsets();
        int x = b.left;
        int y = b.top;
        int w = c.getWidth() - (b.left + b.right);
        int h = c.getHeight() - (b.top + b.bottom);

        drawNineSlice(g,x,y,w,h,insets,image);
    }

    /**
     * Once translated to (x1, y1), x2 and y2 act as the right and bottom edges of the target.
     * Corners are copied unscaled, edge strips stretch along one axis, and the center stretches
     * both ways. For a 30x30 image with insets of 10 drawn into 100x50, the top middle maps source
     * x 10..20 onto 10..90.
     */
    public static void drawNineSlice(Graphics g, int x1, int y1, int x2, int y2, Insets b, Image img)
    {
        int w = img.getWidth(null);
        int h = img.getHeight(null);

        // Drawing goes through a copy of the graphics, so the translation and the interpolation
        // hint do not stay on the caller's context; the copy is disposed at the end.
        Graphics2D graphics = (Graphics2D)g.create();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                  RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.translate(x1,y1);

        //Top Left Corner
        drawScaledRegion(graphics,img,0,0,b.left,b.top,0,0,b.left,b.top);

        //Top Middle
        drawScaledRegion(graphics,img,b.left,0,
                                      x2 - b.right,b.top,
                                      b.left,0,
                                      w - b.right,b.top);

        //Top Right Corner
        drawScaledRegion(graphics,img,x2 - b.right,0,
                                      x2,b.top,
                                      w - b.right,0,
                                      w,b.top);

        //Middle Left
        drawScaledRegion(graphics,img,0,b.top,
                                      b.left, y2 - b.bottom,
                                      0,b.top,
                                      b.left, h - b.bottom);

        //Middle Middle
        drawScaledRegion(graphics, img,b.left, b.top,
                                       x2 - b.right,y2 - b.bottom,
                                       b.left, b.top,
                                       w - b.right,h - b.bottom);

        //Middle Right
        drawScaledRegion(graphics,img,x2 - b.right,b.top,
                                      x2,y2 - b.bottom,
                                      w - b.right,b.top,
                                      w,h - b.bottom);

        //Bottom Left Corner
        drawScaledRegion(graphics, img,0,y2 - b.bottom,
                                       b.left,y2,
                                       0,h - b.bottom,
                                       b.left,h);

        //Bottom Middle
        drawScaledRegion(graphics,img,b.left,y2 - b.bottom,
                                      x2 - b.right,y2,
                                      b.left,h - b.bottom,
                                      w - b.right,h);

        //Bottom Right Corner
        drawScaledRegion(graphics,img,x2 - b.right,y2 - b.bottom,
                                       x2,y2,
                                       w - b.right,h - b.bottom,
                                       w,h);

        graphics.dispose();
    }

    private static void drawScaledRegion(Graphics g,
                                  Image img,
                                  int dx1,
                                  int dy1,
                                  int dx2,
                                  int dy2,
                                  int srcx1,
                                  int srcy1,
                                  int srcx2,
                                  int srcy2)
    {
        // The first four coordinates are the destination corners and the next four the source
        // corners, so differing sizes scale that region.
        g.drawImage(img,dx1,dy1,dx2,dy2,srcx1,srcy1,srcx2,srcy2,null);
    }
}
