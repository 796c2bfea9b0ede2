/*
 * Stores an optional group of numeric settings and moves it to and from a binary stream as one
 * length-prefixed block. writeTo buffers the body so it can write the body's byte length as a
 * four-byte int first. readFrom takes exactly that many bytes through readBlock and parses them
 * from a private stream, so a short or overlong body never moves where the caller's stream
 * continues. The body always begins with the enabled flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ExtraSettings {
    /**
     * When false, writeTo writes no other field, and reading such a block leaves the other eight
     * fields at whatever values they already held.
     */
    private boolean enabled = false;
    private boolean strict = false;
    private double scale = 0.0;
    private int count = 0;
    private double ratio = 0.0;
    private int limit = 0;
    private double offset = 0.0;
    private int depth = 0;
    private double weight = 0.0;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isStrict() {
        return strict;
    }

    public double getScale() {
        return scale;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getDepth() {
        return depth;
    }

    public double getRatio() {
        return ratio;
    }

    public double getOffset() {
        return offset;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * The body is 1 byte when disabled and 46 when enabled: two booleans, three ints at 4 bytes
     * and four doubles at 8. The caller's stream therefore receives 5 or 50 bytes, including the
     * length.
     */
    public void writeTo(DataOutputStream dataOutputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream tempOutputStream = new DataOutputStream(byteArrayOutputStream);
        tempOutputStream.writeBoolean(enabled);
        // The wire order puts the three ints before ratio, which differs from the declaration
        // order; readFrom follows this order, not the declarations.
        if (enabled) {
            tempOutputStream.writeBoolean(strict);
            tempOutputStream.writeDouble(scale);
            tempOutputStream.writeInt(count);
            tempOutputStream.writeInt(limit);
            tempOutputStream.writeInt(depth);
            tempOutputStream.writeDouble(ratio);
            tempOutputStream.writeDouble(offset);
            tempOutputStream.writeDouble(weight);
        }
        tempOutputStream.flush();
        tempOutputStream.close();
        tempOutputStream = null;
        byte[] byteValues = byteArrayOutputStream.toByteArray();
        dataOutputStream.writeInt(byteValues.length);
        dataOutputStream.write(byteValues);
        dataOutputStream.flush();
    }

    /**
     * The length read and readBlock sit outside the try, so an end of stream there, or a negative
     * length, reaches the caller.
     */
    public void readFrom(DataInputStream dataInputStream) throws IOException {
        int byteCount = dataInputStream.readInt();
        byte[] byteValues = readBlock(dataInputStream, byteCount);
        DataInputStream tempInputStream = new DataInputStream(new ByteArrayInputStream(byteValues));
        try {
            enabled = tempInputStream.readBoolean();
            if (enabled) {
                strict = tempInputStream.readBoolean();
                scale = tempInputStream.readDouble();
                count = tempInputStream.readInt();
                limit = tempInputStream.readInt();
                depth = tempInputStream.readInt();
                ratio = tempInputStream.readDouble();
                offset = tempInputStream.readDouble();
                weight = tempInputStream.readDouble();
            }
        } catch (IOException e) {
            /* Missing trailing data leaves the remaining defaults in place. */
        }
        tempInputStream.close();
        tempInputStream = null;
    }

    /**
     * Reads at most byteCount bytes in chunks of up to 8192 and stops early at end of stream,
     * returning fewer bytes than declared. The caller's parse then meets the end. Memory grows
     * with the bytes actually read, not with the declared length. For example, 20000 declared
     * reads 8192, 8192, then 3616 bytes, while 0 returns an empty array without reading.
     */
    private static byte[] readBlock(DataInputStream in, int byteCount) throws IOException {
        if (byteCount < 0)
            throw new IOException("Invalid block length: " + byteCount);
        byte[] chunk = new byte[Math.min(byteCount, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = byteCount;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0)
                break;
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

}
