/*
 * Element of type 7 whose record is just its type byte. read consumes nothing from the stream, not
 * even that byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element that writes only its type and reads nothing.
 */
public final class SimpleElement extends Element3 {
    public SimpleElement() {
        super((byte) 7);
    }

    @Override
    public void write(final DataOutputStream d) throws IOException {
        d.writeByte(getType());
        d.flush();
    }

    @Override
    public void read(final DataInputStream d) throws IOException {
    }
}
