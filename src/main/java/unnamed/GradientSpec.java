/*
 * Holds a two-color linear gradient and converts it to and from a stream of four float coordinates
 * followed by two ARGB ints, 24 bytes in all. The paint is created only by read, so write,
 * hashCode and getPaint expect a prior read. equals compares the gradients' endpoints, colors and
 * cyclic flag value by value.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class GradientSpec {
    private GradientPaint paint = null;

    private void createPaint(final Point2D c1, final Point2D c2, final Color col1, final Color col2) {
        paint = new GradientPaint(c1, col1, c2, col2);
    }

    /**
     * Compares both endpoints, both colors and the cyclic flag, so two separately built paints
     * with the same settings count as equal.
     */
    private static boolean samePaint(final GradientPaint a, final GradientPaint b) {
        return a.getPoint1().equals(b.getPoint1()) && a.getPoint2().equals(b.getPoint2())
                && a.getColor1().equals(b.getColor1()) && a.getColor2().equals(b.getColor2())
                && a.isCyclic() == b.isCyclic();
    }

    public GradientPaint getPaint() {
        return paint;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof GradientSpec)) {
            return false;
        }
        GradientSpec other = (GradientSpec) obj;
        if (this.paint != null) {
            // Two specs without a paint are equal; one with a paint and one without are not.
            return other.paint != null && samePaint(this.paint, other.paint);
        } else if (other.paint != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(paint.getPoint1(), paint.getPoint2(), paint.getColor1(), paint.getColor2(),
                paint.isCyclic());
    }

    public void write(final DataOutputStream d) throws IOException {
        // Coordinates are narrowed to float, so a double endpoint may not survive a round trip
        // exactly; the cyclic flag is not written.
        d.writeFloat((float) paint.getPoint1().getX());
        d.writeFloat((float) paint.getPoint1().getY());
        d.writeFloat((float) paint.getPoint2().getX());
        d.writeFloat((float) paint.getPoint2().getY());
        d.writeInt(ArgbColor.fromColor(paint.getColor1()).toArgb());
        d.writeInt(ArgbColor.fromColor(paint.getColor2()).toArgb());
        d.flush();
    }

    public void read(final DataInputStream d) throws IOException {
        Point2D.Float p1;
        Point2D.Float p2;
        ArgbColor col1 = new ArgbColor(), col2 = new ArgbColor();
        float x, y;
        x = d.readFloat();
        y = d.readFloat();
        p1 = new Point2D.Float(x, y);
        x = d.readFloat();
        y = d.readFloat();
        p2 = new Point2D.Float(x, y);
        col1.setArgb(d.readInt());
        col2.setArgb(d.readInt());

        // The four-argument GradientPaint constructor builds an acyclic paint.
        createPaint(p1, p2, col1.toColor(), col2.toColor());
    }
}
