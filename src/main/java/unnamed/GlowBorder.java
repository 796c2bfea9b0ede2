/*
 * Swing border that paints four nested one-pixel rings of one color over a white underlay,
 * faintest on the outside and at the color's full alpha on the inside, giving a soft glow around a
 * component.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.AbstractBorder;

public class GlowBorder extends AbstractBorder {
    /**
     * Ring count; insets of this size on every side leave room for all the rings.
     */
    private int layers = 4;
    private Color[] layerColors = null;
    private Color highlightColor = null;
    private Insets insets = new Insets(layers, layers, layers, layers);

    public GlowBorder(Color color) {
       // The layer alphas are 5%, 20%, 45% and 100% of the color's own alpha; the white highlight
       // gets that alpha as well.
       float[] components = color.getRGBComponents(null);

       layerColors = new Color[4];

       layerColors[3] = new Color(components[0], components[1], components[2], components[3] * 1.00f);
       layerColors[2] = new Color(components[0], components[1], components[2], components[3] * 0.45f);
       layerColors[1] = new Color(components[0], components[1], components[2], components[3] * 0.20f);
       layerColors[0] = new Color(components[0], components[1], components[2], components[3] * 0.05f);

       highlightColor = new Color(1f, 1f, 1f, components[3]);
    }

    public Insets getBorderInsets(Component c) {
        // Returns the shared Insets object itself, so a caller that changes it changes the
        // border's insets.
        return insets;
    }

    public Insets getBorderInsets(Component c, Insets borderInsets) {
        borderInsets.left   = insets.left;
        borderInsets.top    = insets.top;
        borderInsets.right  = insets.right;
        borderInsets.bottom = insets.bottom;
        return borderInsets;
    }

    public boolean isBorderOpaque() {
        return true;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D gc = (Graphics2D)g.create();
        // Subtracting one from width and height keeps the one-pixel stroke inside the painted
        // area; each later ring shrinks the rectangle by one pixel per side.
        Rectangle shape = new Rectangle(x, y, width - 1, height - 1);

        gc.setStroke(new BasicStroke());

        for (int layer = 0 ; layer < layers ; layer++) {
           if (layer > 0) {
              shape.grow(-1, -1);
           }
           // Each ring is drawn white first and then in its translucent layer color, so the result
           // is the color blended over white rather than over the component.
           gc.setPaint(highlightColor);
           gc.draw(shape);
           gc.setPaint(layerColors[layer]);
           gc.draw(shape);
        }

        gc.dispose();
    }
}
