/*
 * Draws five 7x22 ARGB button backgrounds once, in the constructor, and keeps them in fields for
 * the getters. Each image gets antialiased alpha gradients between columns 1 and 5, with a rounded
 * outline in the given colour drawn on top. Light and pale shade white fading down from the top
 * and black growing toward the bottom. Pressed reverses that and uses a darker outline. Flat is
 * the outline alone, passed through ImageUtils.toGrayscale. Dark is drawn the same way as pressed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Background images for a button, framed in the specified color:
 * light, pale, pressed, flat (converted by ImageUtils) and dark (same as pressed).
 */
public class ButtonImages {

  /**
   * Three pixels on every side of a 7x22 image leave a centre one pixel wide and 16 pixels high.
   */
  public static final Insets INSETS = new Insets(3, 3, 3, 3);

  /**
   * Outline colour read by every create method, so it must be assigned before they run; a null
   * colour makes createPressedImage throw NullPointerException from darker().
   */
  private Color color;
  private BufferedImage lightImage = null;
  private BufferedImage paleImage = null;
  private BufferedImage pressedImage = null;
  private BufferedImage flatImage = null;
  private BufferedImage darkImage = null;

  public ButtonImages(Color color) {
    super();
    this.color = color;
    lightImage = createLightImage();
    paleImage = createPaleImage();
    pressedImage = createPressedImage();
    flatImage = createFlatImage();
    darkImage = createDarkImage();
  }

  public BufferedImage getLightImage() {
    return lightImage;
  }

  public BufferedImage getPaleImage() {
    return paleImage;
  }

  public BufferedImage getPressedImage() {
    return pressedImage;
  }

  public BufferedImage getDarkImage() {
    return darkImage;
  }

  private BufferedImage createLightImage() {
    // Last row of the white band: rows 1 to 10 get white, rows 11 to 20 get black.
    final int boundary = 10;
    BufferedImage image = new BufferedImage(7, 22, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // light
    final int yStart1 = 1;
    final int yEnd1 = boundary;
    final double constant1 = yEnd1 - yStart1;
    final double offset1 = 0.2d;
    final double factor1 = 0.4d;

    for (int y1= yStart1; y1<=yEnd1; y1++) {
      // x falls from 1 at row 1 to 0 at row 10, so alpha = 255*(0.2+0.4x²) goes from 153 at the
      // top down to 51.
      double x = 1.0d - ((y1-yStart1) / constant1);
      int a = (int) Math.round(255d * (offset1 + (x * x) * factor1));
      Color color = new Color(255, 255, 255, a); // white
      g.setColor(color);
      // Columns 1 to 5 keep the shading inside the outline, which occupies columns 0 and 6.
      g.drawLine(1, y1, 5, y1);
    }

    // dark
    final int yStart2 = boundary + 1;
    final int yEnd2 = 20;
    final double constant2 = yEnd2 - yStart2;
    final double offset2 = 0.0d;
    final double factor2 = 0.15d;

    for (int y2= yStart2; y2<=yEnd2; y2++) {
      // x rises from 0 at row 11 to 1 at row 20, giving alpha 0 up to round(255*0.15) = 38.
      double x = (y2 - yStart2) / constant2;
      int a = (int) Math.round(255d * (offset2 + (x * x) * factor2));
      Color color = new Color(0, 0, 0, a); // black
      g.setColor(color);
      g.drawLine(1, y2, 5, y2);
    }

    // The outline is drawn last so it covers the gradient edges; width 6 and height 21 span pixels
    // 0 to 6 and 0 to 21, the whole image.
    g.setColor(color);
    g.drawRoundRect(0, 0, 6, 21, 6, 6);
    g.dispose();
    return image;
  }

  private BufferedImage createPaleImage() {
    final int boundary = 10;
    BufferedImage image = new BufferedImage(7, 22, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // light
    final int yStart1 = 1;
    final int yEnd1 = boundary;
    final double constant1 = yEnd1 - yStart1;
    // Only this offset differs from the light image: alpha runs from round(178.5) = 179 at row 1
    // to round(76.5) = 77 at row 10.
    final double offset1 = 0.3d;
    final double factor1 = 0.4d;

    for (int y1= yStart1; y1<=yEnd1; y1++) {
      double x = 1.0d - ((y1-yStart1) / constant1);
      int a = (int) Math.round(255d * (offset1 + (x * x) * factor1));
      Color color = new Color(255, 255, 255, a); // white
      g.setColor(color);
      g.drawLine(1, y1, 5, y1);
    }

    // dark
    final int yStart2 = boundary + 1;
    final int yEnd2 = 20;
    final double constant2 = yEnd2 - yStart2;
    final double offset2 = 0.0d;
    final double factor2 = 0.15d;

    for (int y2= yStart2; y2<=yEnd2; y2++) {
      double x = (y2 - yStart2) / constant2;
      int a = (int) Math.round(255d * (offset2 + (x * x) * factor2));
      Color color = new Color(0, 0, 0, a); // black
      g.setColor(color);
      g.drawLine(1, y2, 5, y2);
    }

    g.setColor(color);
    g.drawRoundRect(0, 0, 6, 21, 6, 6);
    g.dispose();
    return image;
  }

  private BufferedImage createPressedImage() {
    BufferedImage image = new BufferedImage(7, 22, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // dark
    final int yStart1 = 1;
    // Black fades from alpha 51 at row 1 to 0 at row 11; rows 12 to 14 stay transparent.
    final int yEnd1 = 11;
    final double constant1 = yEnd1 - yStart1;
    final double offset1 = 0.0d;
    final double factor1 = 0.2d;

    for (int y1= yStart1; y1<=yEnd1; y1++) {
      double x = 1.0d - ((y1-yStart1) / constant1);
      int a = (int) Math.round(255d * (offset1 + (x * x) * factor1));
      Color color = new Color(0, 0, 0, a); // black
      g.setColor(color);
      g.drawLine(1, y1, 5, y1);
    }

    // light
    final int yStart2 = 15;
    final int yEnd2 = 20;
    final double constant2 = yEnd2 - yStart2;
    final double offset2 = 0.0d;
    final double factor2 = 0.1d;

    for (int y2= yStart2; y2<=yEnd2; y2++) {
      // White grows from alpha 0 at row 15 to round(25.5) = 26 at row 20.
      double x = (y2 - yStart2) / constant2;
      int a = (int) Math.round(255d * (offset2 + (x * x) * factor2));
      Color color = new Color(255, 255, 255, a); // white
      g.setColor(color);
      g.drawLine(1, y2, 5, y2);
    }

    // The darker outline is what separates the pressed look from light and pale.
    g.setColor(color.darker());
    g.drawRoundRect(0, 0, 6, 21, 6, 6);
    g.dispose();
    return image;
  }

  private BufferedImage createFlatImage() {
    BufferedImage image = new BufferedImage(7, 22, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(color);
    g.drawRoundRect(0, 0, 6, 21, 6, 6);
    g.dispose();
    return ImageUtils.toGrayscale(image);
  }

  private BufferedImage createDarkImage() {
    // Each call draws a new image, so dark and pressed are separate objects with equal pixels.
    return createPressedImage();
  }

}
