package unnamed;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Storage place for many images. Images are stored as byte arrays under
 * string keys. Contains support methods for writing to and reading from a
 * data stream, as well as getting an image by key.
 */
public class ImageLibrary
{
    public ImageLibrary()
    {
        images = new HashMap();
    }

    /**
     * Creates a copy of the given library by writing it out and reading it back.
     */
    public ImageLibrary(ImageLibrary other)
    {
        // The copy is made by a write/read round trip, so it holds its own byte arrays rather than
        // sharing the source's.
        images = new HashMap();
        try
        {
            ByteArrayOutputStream mem = new ByteArrayOutputStream();
            DataOutputStream fmem = new DataOutputStream(mem);
            other.write(fmem);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(mem.toByteArray()));
            read(in);
            in.close();
            in = null;
            fmem.close();
            fmem = null;
        }
        catch (IOException iox)
        {
            // On failure the copy keeps whatever images were read before the error.
            System.err.println("Unable to clone ImageLibrary object. Error: " + iox.getMessage());
        }
    }

    public void clear()
    {
        images.clear();
    }

    public int imageCount()
    {
        return images.size();
    }

    public static Image readImage(InputStream input)
        throws IOException
    {
        return ImageIO.read(input);
    }

    public Image getImage(String key)
    {
        // The image is decoded again from its bytes on every call. Null means either a missing key
        // or a failed decode, and ImageIO.read itself returns null when no reader fits the data.
        if (hasImage(key))
            try
            {
                return readImage(new ByteArrayInputStream((byte[])images.get(key)));
            }
            catch (IOException iox)
            {
                System.err.println("ImageLibrary::get. Unable to create image (id = " + key + "). Error: " +
                    iox.getMessage());
                return null;
            }
        else
            return null;
    }

    /**
     * Returns whether the library has an image with the specified key.
     * @param key the key of the image to check for
     */
    public boolean hasImage(String key)
    {
        return images.containsKey(key);
    }

    /**
     * Writes the image library to a data stream as a length-prefixed chunk
     * holding the image count, then for each key in sorted order the key
     * (UTF), the data length (int) and the data bytes.
     * @param output DataOutputStream to write to
     * @throws IOException if write error
     */
    public void write(DataOutputStream output)
        throws IOException
    {
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        DataOutputStream fmem = new DataOutputStream(mem);
        fmem.writeInt(imageCount());
        String keys[] = (String[])images.keySet().toArray(new String[0]);
        // Keys are sorted so that the same contents always produce the same bytes.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++)
        {
            byte val[] = (byte[])images.get(keys[i]);
            fmem.writeUTF(keys[i]);
            fmem.writeInt(val.length);
            fmem.write(val);
        }

        fmem.flush();
        fmem.close();
        fmem = null;
        byte header[] = mem.toByteArray();
        // The length prefix lets read() take the whole chunk even if its contents fail to parse.
        output.writeInt(header.length);
        output.write(header);
        output.flush();
    }

    /**
     * Reads images in the layout written by {@link #write(DataOutputStream)};
     * read errors inside the chunk are ignored.
     */
    public void read(DataInputStream input)
        throws IOException
    {
        // Existing entries are not cleared, and a key already present is overwritten by the one
        // read.
        byte header[] = readChunk(input, input.readInt());
        DataInputStream mem = new DataInputStream(new ByteArrayInputStream(header));
        try
        {
            int count = mem.readInt();
            for (int i = 0; i < count; i++)
            {
                String key = mem.readUTF();
                int length = mem.readInt();
                // Within the in-memory chunk, available() is the exact number of bytes left. A
                // length beyond it is rejected before any allocation, which ends the loop and
                // keeps the images read so far.
                if (length < 0 || length > mem.available())
                    throw new IOException("Invalid image length: " + length);
                byte imag[] = new byte[length];
                mem.readFully(imag);
                images.put(key, imag);
            }

        }
        catch (IOException iox) { }
        mem.close();
        mem = null;
    }

    private static byte[] readChunk(DataInputStream input, int length)
        throws IOException
    {
        if (length < 0)
            throw new IOException("Invalid chunk length: " + length);
        // The initial capacity is capped at 8192 so a bogus length does not preallocate memory;
        // reading stops early at end of stream.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, 8192));
        byte block[] = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            int n = input.read(block, 0, Math.min(remaining, block.length));
            if (n < 0)
                break;
            buf.write(block, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    private HashMap images;
}
