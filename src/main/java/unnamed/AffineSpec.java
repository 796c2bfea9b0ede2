package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializable affine transformation.
 * <p>
 * Per default, holds the identity transform.
 * </p>
 */
public final class AffineSpec {
    public float scaleX = 1.0f;
    public float shearX = 0.0f;
    public float shearY = 0.0f;
    public float scaleY = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;

    /**
     * Writes a mask byte whose lower six bits flag the non-zero values,
     * followed by those values.
     * @param d DataOutputStream
     * @throws IOException IOException
     */
    public void write(final DataOutputStream d) throws IOException {
        // Zero values cost only their mask bit. For example, the identity transform writes mask
        // 0x09 followed by scaleX and scaleY, 9 bytes in all.
        byte mask = 0;

        // -0.0f compares equal to 0.0f, so it is left out and read back as +0.0; NaN is not equal
        // and is written.
        if (scaleX != 0.0f) { mask |= 0x1; }
        if (shearX != 0.0f) { mask |= 0x2; }
        if (shearY != 0.0f) { mask |= 0x4; }
        if (scaleY != 0.0f) { mask |= 0x8; }
        if (translateX != 0.0f) { mask |= 0x10; }
        if (translateY != 0.0f) { mask |= 0x20; }
        d.writeByte(mask);

        // Values must follow in mask bit order, because read() consumes them in that order.
        if (scaleX    != 0.0f) { d.writeFloat(scaleX); }
        if (shearX    != 0.0f) { d.writeFloat(shearX); }
        if (shearY    != 0.0f) { d.writeFloat(shearY); }
        if (scaleY    != 0.0f) { d.writeFloat(scaleY); }
        if (translateX != 0.0f) { d.writeFloat(translateX); }
        if (translateY != 0.0f) { d.writeFloat(translateY); }

        d.flush();
    }

    /**
     * Reads the mask byte and the values it flags; all others become zero.
     * @param d DataInputStream
     * @throws IOException IOException
     */
    public void read(final DataInputStream d) throws IOException {
        byte mask = 0;
        // Fields are reset to zero rather than to the identity, because an unset bit means zero.
        scaleX = scaleY = 0.0f;
        shearX = shearY = 0.0f;
        translateX = translateY = 0.0f;

        mask = d.readByte();
        if ((mask & 0x1) != 0) { scaleX = d.readFloat(); }
        if ((mask & 0x2) != 0) { shearX = d.readFloat(); }
        if ((mask & 0x4) != 0) { shearY = d.readFloat(); }
        if ((mask & 0x8) != 0) { scaleY = d.readFloat(); }
        if ((mask & 0x10) != 0) { translateX = d.readFloat(); }
        if ((mask & 0x20) != 0) { translateY = d.readFloat(); }
    }
}
