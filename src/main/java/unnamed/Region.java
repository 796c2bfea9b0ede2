/*
 * Pairs a style element with a bounding rectangle and streams them as the style's own record
 * followed by x, y, width and height as floats. read fills the existing style in place rather than
 * creating one, and both read and write dereference style, so it must be non-null before either is
 * called.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Region {
    private TransformElement style = null;
    private Rectangle2D bounds;

    public TransformElement getStyle() {
        return style;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Region)) {
            return false;
        }
        Region other = (Region) obj;
        TransformElement otherStyle = other.getStyle();
        // Styles are compared only by index and only when both are non-null; a null style on
        // either side skips this check.
        if ((style != null) && (otherStyle != null) && (style.getIndex() != otherStyle.getIndex())) {
            return false;
        }
        if (!this.getBounds().equals(other.getBounds())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: a style with index 3 adds 3 to the rectangle's hash; a null style adds nothing.
        int hashcode = bounds.hashCode();
        if (style != null) {
            hashcode += style.getIndex();
        }
        return hashcode;
    }

    public void write(final DataOutputStream d) throws IOException {
        style.write(d);
        d.writeFloat((float) bounds.getX());
        d.writeFloat((float) bounds.getY());
        d.writeFloat((float) bounds.getWidth());
        d.writeFloat((float) bounds.getHeight());
        d.flush();
    }

    public void read(final DataInputStream d) throws IOException {
        float x, y, w, h;
        style.read(d);
        x = d.readFloat();
        y = d.readFloat();
        w = d.readFloat();
        h = d.readFloat();
        bounds = new Rectangle2D.Float(x, y, w, h);
    }
}
