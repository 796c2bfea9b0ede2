/*
 * Feeds bytes, ints and floats through one update step that keeps a running hash of the raw signed
 * bytes with multiplier 31, exposed by getHash, alongside an internal key state and byte sum.
 * reset restores the starting constants and zeroes the hash and sum.
 */
package unnamed;

public final class RollingChecksum {
    private int keyState = 55665;
    private int keyMul = 52845;
    private int keyAdd = 22719;
    private int byteSum = 0;
    private int hash = 0;

    public RollingChecksum() {
        reset();
    }

    public void reset() {
        keyState = 55665;
        keyMul = 52845;
        keyAdd = 22719;
        byteSum = 0;
        hash = 0;
    }

    public int getHash() {
        return hash;
    }

    public void updateByte(final byte theByte) {
        int cypherByte;
        cypherByte = theByte & 0xff ^ keyState >> 8;
        keyState = ((cypherByte & 0xff) + keyState) * keyMul + keyAdd;
        byteSum += (cypherByte & 0xff);
        // The byte is sign-extended, so a byte 0xFF adds -1 to 31*hash.
        hash = 31 * hash + theByte;
    }

    public void updateBytes(final byte[] someBytes) {
        int zero = 0;
        while (zero < someBytes.length) {
            updateByte(someBytes[zero]);
            zero++;
        }
    }

    public void updateInt(final int content) {
        updateBytes(toBytes(content));
    }

    public void updateFloat(final float content) {
        updateBytes(toBytes(content));
    }

    public byte[] toBytes(final float val) {
        return toBytes(Float.floatToIntBits(val));
    }

    public byte[] toBytes(final int val) {
        long valueL = 0;
        valueL = val;
        return encodeLong(valueL, new byte[4]);
    }

    /**
     * Writes the least significant byte first: 0x01020304 gives {4, 3, 2, 1}. Floats reach this
     * step as their IEEE bit pattern.
     */
    private byte[] encodeLong(final long valueL, final byte[] output) {
        int zero = 0;
        while (zero < output.length) {
            output[zero] = (byte) ((valueL >> (zero * 8)) & 0xFF);
            zero++;
        }
        return output;
    }
}
