package unnamed;

import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A transformation element.
 */
public final class TransformElement extends Element3 {
    /**
     * Creates a new instance of TransformElement
     */
    public TransformElement() {
        // Type 3 is the value GroupElement.read dispatches on to build a transform element.
        super((byte) 3);

        transform = new AffineSpec();
    }

    //-- Members -----------------------------------------------------------

    /**
     * Gets the index of the transformation element.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Gets the transform of the element.
     */
    public AffineTransform getTransform() {
	// Each call builds a new object, so changing the result does not alter the element.
	AffineTransform at = new AffineTransform(
            transform.scaleX,  transform.shearX,
	    transform.shearY,  transform.scaleY,
            transform.translateX, transform.translateY
        );
        return (AffineTransform) at.clone();
    }

    //-- Element3 ----------------------------------------------------------

    /**
     * Writes a transformation element to <code>ostream</code>.
     * @param ostream the stream to write to
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream ostream) throws IOException {
        // The order is type byte, index, then transform. read starts at the index because the
        // caller has already consumed the type byte.
        ostream.writeByte(getType());
        ostream.writeInt(index);
        transform.write(ostream);
        ostream.flush();
    }

    /**
     * Reads a transformation element from <code>istream</code>.
     * @param istream the stream to read from
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void read(DataInputStream istream)
            throws IOException {
        index = istream.readInt();
        transform.read(istream);
    }

    //-- Members -----------------------------------------------------------

    private int                 index;
    private AffineSpec          transform = null;
}
