/*
 * Draws a 70x70 ring of 14 rounded spokes over a background image copied from the owning
 * WaitOverlay. The overlay's frame counter rotates which spoke is darkest, so each repaint after
 * the counter advances makes the ring appear to turn.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

class Spinner extends JComponent
{
    private Area[] spokes;
    private AffineTransform centering;
    final WaitOverlay owner;

    public Spinner(WaitOverlay parent)
    {
        owner = parent;
        setOpaque(true);
        setSize(70,70);
        spokes = createSpokes();
        centering = AffineTransform.getTranslateInstance(35,35);
    }

    public void paint(Graphics g)
    {
        final int count = 14;

        Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.drawImage(owner.spinnerBuffer,0,0,null);

        // Spokes are built around the origin, so moving the origin to (35,35) centers them in the
        // component.
        g2.transform(centering);

        for(int d=0;d<spokes.length;d++)
        {
            // Position p = (d + frame) % 14 sets the shade: p = 0 gives 0xE0 - 0x80 = 96
            // (darkest), p = 1 gives 160, and p = 13 gives 224 - 9 = 215, so the spokes fade
            // behind the leading one.
            int tone = 0xE0 - (0x80 / ((d + owner.frame)%count + 1));
            g2.setColor(new Color(tone,tone,tone));
            g2.fill(spokes[d]);
        }
    }

    private Area[] createSpokes()
    {
        double spokeInset = 30;
        double spokeWidth = 12;
        double thickness = spokeWidth/2;
        double length = 30;
        double percentInner = 0.35;

        AffineTransform toCenter = AffineTransform.getTranslateInstance(spokeInset, 0);
        AffineTransform shrink = AffineTransform.getScaleInstance(percentInner,percentInner);

        Area[] spokes = new Area[14];
        // Fourteen steps of this angle make one full turn of 2π radians, spacing the spokes
        // evenly.
        double theta = 0.4487989505128276;
        for(int i=0;i<14;i++)
        {
            Rectangle2D.Double body = new Rectangle2D.Double(length/5, -thickness, length, spokeWidth);
            Ellipse2D.Double head = new Ellipse2D.Double(0, -thickness, spokeWidth, spokeWidth);
            Ellipse2D.Double tail = new Ellipse2D.Double(length, -thickness, spokeWidth, spokeWidth);

            Area spoke = new Area(body);
            spoke.add(new Area(head));
            spoke.add(new Area(tail));
            // The order matters. The spoke spans x = 0..42 before the shift and 30..72 after it.
            // Scaling by 0.35 about the origin brings it to 10.5..25.2, which fits inside the
            // 35-pixel half size, and only then is it rotated about the center.
            spoke.transform(toCenter);
            spoke.transform(shrink);
            spoke.transform(AffineTransform.getRotateInstance(-i*theta, 0, 0));

            spokes[i] = spoke;
        }
        return spokes;
    }
}
