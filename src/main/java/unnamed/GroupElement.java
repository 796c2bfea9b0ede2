package unnamed;

import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A group of elements with an offset and a start and end transform.
 */
public final class GroupElement extends Element3 {
    /**
     * Creates a new instance of <CODE>GroupElement</CODE>
     */
    public GroupElement() {
        // Type 6 identifies a group element.
        super((byte) 6);

        children = new ElementList();
	startTransform = new AffineSpec();
	endTransform = new AffineSpec();
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    /**
     * Gets the X offset of the group.
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * Gets the Y offset of the group.
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Gets the start transform of the group.
     */
    public AffineTransform getStartTransform() {
	// Each call builds a new object, so changing the result does not alter the group.
	AffineTransform at = new AffineTransform(
            startTransform.scaleX,  startTransform.shearX,
	    startTransform.shearY,  startTransform.scaleY,
            startTransform.translateX, startTransform.translateY
        );
        return (AffineTransform) at.clone();
    }

    /**
     * Gets the end transform of the group.
     */
    public AffineTransform getEndTransform() {
	AffineTransform at = new AffineTransform(
            endTransform.scaleX,  endTransform.shearX,
	    endTransform.shearY,  endTransform.scaleY,
            endTransform.translateX, endTransform.translateY
        );
        return (AffineTransform) at.clone();
    }

    //-- Element3 ----------------------------------------------------------

    /**
     * Writes a group element to <code>ostream</code>.
     * @param ostream the stream to write to
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream ostream)
            throws IOException {
        ostream.writeFloat(offsetX);
        ostream.writeFloat(offsetY);
	startTransform.write(ostream);
	endTransform.write(ostream);
        // The count precedes the children. StyledElement, TransformElement and MarkerElement write
        // their own type byte first, and read uses that byte to pick the class.
        ostream.writeInt(children.size());
        for (int i = 0; i < children.size(); ++i) {
            children.getElement(i).write(ostream);
        }
        ostream.flush();
    }

    /**
     * Reads a group element from <code>istream</code>.
     * @param istream the stream to read from
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void read(DataInputStream istream)
            throws IOException {
        // The read order must match write: offsets, start transform, end transform, count, then
        // children.
        offsetX = istream.readFloat();
        offsetY = istream.readFloat();
	startTransform.read(istream);
	endTransform.read(istream);
        // A count of zero or less reads no children.
        int numChildren = istream.readInt();
        for (int i = 0; i < numChildren; i++) {
            // The type byte is read here, so each child's read starts after it.
            byte type = istream.readByte();
            Element3 child = null;

            switch (type) {
            case 1:
                child = new StyledElement();
                child.read(istream);
                break;
            case 2:
                child = new TextItem();
                child.read(istream);
                break;
            case 3:
                child = new TransformElement();
                child.read(istream);
                break;
            case 7:
                child = new SimpleElement();
                child.read(istream);
                break;
            case 8:
                child = new MarkerElement();
                child.read(istream);
                break;
            // Only types 1, 2, 3, 7 and 8 can appear as children. Any other byte ends the read
            // with AssertionError, and children already added stay in place.
            default:
                throw new AssertionError(type);
            }
            addChild(child);
        }
    }

    /**
     * Collects the group numbers of direct TextItem children (type 2) into ids, skipping values
     * already present and keeping first-seen order.
     */
    public void collectIds(List ids)
    {
		for (int i = 0; i < children.size(); ++i) {
			if (children.getElement(i).getType() == 2) {
				int id = ((TextItem) children.getElement(i)).getGroup();
				Integer o = new Integer(id);
				// indexOf uses equals, so Integer values compare by number, not by identity.
				if (ids.indexOf(o) == -1) {
					ids.add(o);
				}
			}
		}
    }

    //-- Members -----------------------------------------------------------

    private float       offsetX;
    private float       offsetY;
	private AffineSpec  startTransform;
	private AffineSpec  endTransform;
}
