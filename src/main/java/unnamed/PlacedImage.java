package unnamed;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * An image with its size, data, hash, mask flag, color and transform.
 */
public final class PlacedImage {
    /**
     * Creates a new instance of <CODE>PlacedImage</CODE>
     */
    public PlacedImage(int version) {
        // version selects the read format; streams below 10107 carry no color.
        this.version    = version;
        transform       = new AffineSpec();
        mask            = false;
	color           = new ArgbColor();
    }

    /**
     * Gets the width of the image.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets the height of the image.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the masking status of the image.
     */
    public boolean isMask() {
        return mask;
    }

    /**
     * Gets the color of the image.
     */
    public Color getColor() {
        return color.toColor();
    }

    /**
     * Gets the affine transform of the image.
     */
    public AffineTransform getTransform() {
	AffineTransform at = new AffineTransform(
            transform.scaleX,  transform.shearX,
	    transform.shearY,  transform.scaleY,
            transform.translateX, transform.translateY
        );
        return (AffineTransform) at.clone();
    }

    /**
     * Sets the affine transform of the image.
     */
    public void setTransform(AffineTransform at) {
        // getMatrix uses the same element order as the six-argument constructor in getTransform,
        // so the two round-trip apart from the narrowing to float.
        double matrix[] = new double[6];
        at.getMatrix(matrix);
	transform.scaleX     = (float) matrix[0];
	transform.shearX     = (float) matrix[1];
	transform.shearY     = (float) matrix[2];
	transform.scaleY     = (float) matrix[3];
	transform.translateX = (float) matrix[4];
	transform.translateY = (float) matrix[5];
    }

    /**
     * Gets a copy of the data of the image.
     */
    public byte[] getImageData() {
        // Returns null when no data has been read, and otherwise a copy, so callers cannot change
        // the stored bytes.
        byte[] ret = null;
	if (data != null) {
            try {
              ret = new byte[data.length];
	      System.arraycopy( data, 0, ret, 0, data.length );
	    }
	    catch (NullPointerException e) {
	      System.err.println("NullPointerException in GS.Image.getImageData");
	    }
	    catch (ArrayStoreException e) {
              System.err.println("ArrayStoreException in GS.Image.getImageData");
            }
	    catch (IndexOutOfBoundsException e) {
              System.err.println("IndexOutOfBoundsException in GS.Image.getImageData");
            }
	}
	return ret;
    }

    /**
     * Gets the hash value of the image.
     */
    @Override
    public int hashCode() {
        // Returns the value read from the stream, or 0 before any read; it is not computed from
        // the data.
        return hash;
    }

    /**
     * Checks equality of <CODE>PlacedImage</CODE>S.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlacedImage)) {
            return false;
        }
        PlacedImage that = (PlacedImage) o;
        // Images are equal exactly when their stored hashes are equal, which keeps equals
        // consistent with hashCode.
        return this.hashCode() == that.hashCode();
    }

    //-- I/O ---------------------------------------------------------------

    /**
     * Writes the image to <CODE>ostream</CODE>.
     * @param ostream the stream to write to
     * @throws java.io.IOException if an I/O error occurs
     * @see #read
     */
    public void write(DataOutputStream ostream) throws IOException {
        // The field order must match read. data must be set first, or data.length throws
        // NullPointerException. The color is always written.
        ostream.writeInt(width);
        ostream.writeInt(height);
        ostream.writeInt(data.length);
        ostream.write(data);
        ostream.writeInt(hash);
        ostream.writeBoolean(mask);
        ostream.writeInt(color.toArgb());
        ostream.flush();
    }

    /**
     * Reads the image from <CODE>istream</CODE>.
     * @param istream the stream to read from
     * @throws java.io.IOException if an I/O error occurs
     * @see #write
     */
    public void read(DataInputStream istream)
            throws IOException {
        width    = istream.readInt();
        height   = istream.readInt();
        data     = readBytes(istream, istream.readInt());
        hash     = istream.readInt();
        mask     = istream.readBoolean();
        // Older streams end after the mask flag, and color then keeps the default from the
        // constructor.
        if (this.version >= 10107) {
            this.color.setArgb(istream.readInt());
        }
    }

    /**
     * Reads <CODE>length</CODE> bytes, growing the buffer only as data arrives.
     */
    private static byte[] readBytes(DataInputStream istream, int length)
            throws IOException {
        // A negative length is rejected before anything is allocated.
        if (length < 0) {
            throw new IOException("Invalid image data length: " + length);
        }
        // The buffer is capped at 8192 bytes, so a large length from a damaged stream allocates
        // only as data actually arrives. For example, 20000 bytes are read in chunks of at most
        // 8192.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int n = istream.read(buffer, 0, Math.min(remaining, buffer.length));
            // A stream that ends early throws EOFException instead of returning a short array. A
            // length of 0 returns an empty array.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    //-- Members -----------------------------------------------------------

    private int         version;
    private AffineSpec  transform;
    private int         width;
    private int         height;
    private byte[]      data;
    private int         hash;
    private boolean     mask;
    private ArgbColor   color;
}
