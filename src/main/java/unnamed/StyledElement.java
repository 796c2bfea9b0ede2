package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A styled path.
 */
public final class StyledElement extends Element3 {
    /**
     * Creates a new instance of <CODE>StyledElement</CODE>
     */
    public StyledElement() {
        // Type 1 is the value GroupElement.read dispatches on. style starts at 1, and hidden and
        // locked start false.
        super((byte) 1);

        settings   = new PathPoints();
        style      = 1;
        hidden     = false;
	locked     = false;
    }

    //-- Members -----------------------------------------------------------

    /**
     * Gets the length of the path.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the style of the path.
     */
    public byte getStyle() {
        return style;
    }

    /**
     * Gets <TT>true</TT> if the path is hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Gets the <CODE>PathPoints</CODE> for the path.
     */
    public PathPoints getSettings() {
        // Returns the held object, not a copy, so changes to it affect this element.
        return settings;
    }

    //-- Element3 ----------------------------------------------------------

    /**
     * Writes a styled element to <code>ostream</code>.
     * @param ostream the stream to write to
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream ostream)
            throws IOException {
        // The order must match read. read starts at style because the caller has already consumed
        // the type byte.
        ostream.writeByte(getType());
        ostream.writeByte(style);
        ostream.writeBoolean(hidden);
	// locked has no getter but is still written and read, so it survives a round trip.
	ostream.writeBoolean(locked);
        ostream.writeInt(length);
        settings.write(ostream);
        ostream.flush();
    }

    /**
     * Reads a styled element from <code>istream</code>.
     * @param istream the stream to read from
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void read(DataInputStream istream) 
            throws IOException {
        style  = istream.readByte();
        hidden = istream.readBoolean();
        locked = istream.readBoolean();
        length = istream.readInt();
        settings.read(istream);
    }

    //-- Members -----------------------------------------------------------

    private int         length;
    private PathPoints  settings;
    private byte        style;
    private boolean     hidden;
    private boolean     locked;
}
