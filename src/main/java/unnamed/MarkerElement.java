package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Marker element; it carries no data besides its type.
 */
public final class MarkerElement extends Element3 {
    /**
     * Creates a new instance of MarkerElement
     */
    public MarkerElement() {
        // Type 8 is the value GroupElement.read dispatches on to build a marker.
        super((byte) 8);
    }

    //-- Element3 ----------------------------------------------------------

    /**
     * Writes a marker element to <code>ostream</code>.
     * @param ostream the stream to write to
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream ostream) throws IOException {
        // Only the type byte is written. read has nothing to consume because the caller has
        // already read that byte.
        ostream.writeByte(getType());
        ostream.flush();
    }

    /**
     * Reads a marker element from <code>istream</code>; there is nothing to read.
     * @param istream the stream to read from
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void read(DataInputStream istream) throws IOException {
    }

}
