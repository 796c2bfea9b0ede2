package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Element3 {
    private Rectangle2D bounds;
    protected byte type;
    /**
     * Stays null until the first addChild, so null must be treated as no children.
     */
    protected ElementList children = null;

    public Element3() {
        type = 0;
    }

    public Element3(final byte someType) {
        type = someType;
    }

    public byte getType() {
        return type;
    }

    /**
     * Appends the given element to the children of this element.
     * @param someElement Element3
     */
    public void addChild(final Element3 someElement) {
        if (children == null) {
            children = new ElementList();
        }
        children.addElement(someElement);
    }

    /**
     * Determine the number of children for this element.
     * @return int
     */
    public int childCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    /**
     * Out-of-range offsets, including negative ones, return null instead of throwing.
     */
    public Element3 getChild(final int offset) {
        if (children == null) {
            return null;
        }
        try {
            return children.getElement(offset);
        } catch (IndexOutOfBoundsException ibex) {
            return null;
        }
    }

    public abstract void write(DataOutputStream stream) throws IOException;

    public abstract void read(DataInputStream stream) throws IOException;

    /**
     * Returns the bounds set for this element.
     * @return a bounding rectangle
     */
    public Rectangle2D getBounds() {
        // Null until setBounds is called; the stored rectangle is the caller's own object, not a
        // copy.
        return bounds;
    }

    public void setBounds(Rectangle2D someBounds) {
        bounds = someBounds;
    }
}
