/*
 * Holds one named metadata entry with a value and an extra string, all defaulting to empty, and
 * stores it as a length-prefixed block. writeTo encodes the three strings into a buffer and writes
 * the buffer's size before its bytes. readFrom uses readBlock to consume exactly that many bytes
 * before decoding them, so the surrounding stream stays aligned for whatever follows the entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Represents an element within a <code>Metadata</code> object.
 *
 */
public class Element2
{
    private String name = "";

    private String value = "";

    private String extra = "";

    /**
     * Leaves all three strings empty; readFrom fills them in when loading.
     */
    protected Element2()
    {
    }

    protected Element2(String name)
    {
        this(name, "", "");
    }

    protected Element2(String name, String value, String extra)
    {
        this.name = name;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Creates a deep copy of this Element2 object.
     */
    @Override
    protected Object clone()
    {
        // The strings are immutable, so a new instance over the same three references cannot be
        // changed through this one.
        return new Element2(name, value, extra);
    }

//---- Element2 methods ---------------------------------------------------------------------------

    public String getName()
    {
        return name;
    }

    public String getCapitalizedName()
    {
        return Metadata.capitalizeFirst(getName());
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    /**
     * Tells whether the element value of this metadata element is blank.
     */
    public boolean isBlank()
    {
        // An element that has a name but an empty value and extra counts as blank.
        return (value.length() == 0) && (extra.length() == 0);
    }

//---- Persistency methods ------------------------------------------------------------------------

    public void writeTo(DataOutputStream out) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream kdos = new DataOutputStream(bos);

        // writeUTF puts a two-byte length before each string. For example, name "title" with an
        // empty value and extra gives 7 + 2 + 2 = 11 bytes, which are written below as the int 11
        // followed by those bytes.
        kdos.writeUTF(name);
        kdos.writeUTF(value);
        kdos.writeUTF(extra);

        kdos.flush();
        kdos.close();
        kdos = null;

        byte[] data = bos.toByteArray();
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static byte[] readBlock(DataInputStream in) throws IOException
    {
        int length = in.readInt();
        if (length < 0)
            throw new IOException("Invalid block length: " + length);
        // Capacity is capped at 8192 so that a large declared length is not allocated up front.
        // The loop reads in chunks because read may return fewer bytes than asked: a length of
        // 20000 takes at least three reads, of 8192, 8192 and 3616 bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            int r = in.read(buf, 0, Math.min(buf.length, remaining));
            // A stream that ends before the declared length raises EOFException rather than
            // returning a short block.
            if (r < 0)
                throw new EOFException();
            bos.write(buf, 0, r);
            remaining -= r;
        }
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream in) throws IOException
    {
        byte[] data = readBlock(in);

        DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(data));

        // If the block holds fewer than three strings, the fields read so far take their new
        // values and the rest keep their old ones.
        try
        {
            name = kdis.readUTF();
            value = kdis.readUTF();
            extra = kdis.readUTF();
        } catch(IOException ex) {}

        kdis.close();
        kdis = null;
    }
}
