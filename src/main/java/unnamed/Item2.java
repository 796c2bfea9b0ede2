/*
 * Item with an id, a float value and a path payload. Equality and hash depend on the id alone, so
 * two items with the same id match whatever their value or payload. The stream holds the id, then
 * the value, then the payload's own record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An item with id, value and payload.
 *
 */
public final class Item2 {

    private PathPoints payload = new PathPoints();

    private int id = 0;
    private float value;

    public float getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Item2)) {
            return false;
        }
        return ((Item2) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public PathPoints getPayload() {
        return payload;
    }

    public void write(final DataOutputStream d) throws IOException {
        d.writeInt(id);
        d.writeFloat(value);
        payload.write(d);
        d.flush();
    }

    public void read(final DataInputStream d) throws IOException {
        id = d.readInt();
        value = d.readFloat();
        // Reads into the existing payload object instead of a new one.
        payload.read(d);
    }
}
