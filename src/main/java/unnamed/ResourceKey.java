/*
 * Holds a key made of category, subcategory, name, a pattern and a one-byte variant. Equality and
 * hashing ignore letter case, the key has a length-prefixed binary form, and its pattern can be
 * resolved by substituting the variant number. Setters copy and intern strings and turn null into
 * an empty string, so the fields are non-null after construction, while read replaces them
 * straight from the stream. write and read frame all fields in one block behind an int length, so
 * read consumes the whole block even when decoding inside it fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ResourceKey {

    private String category;
    private String subcategory;
    private String name;
    private String pattern;
    private byte variant;
    /**
     * Used as a regular expression by getResolvedPattern and shared by every instance, so changing
     * it changes how all keys resolve.
     */
    public static String placeholder = "@";

    public ResourceKey() {
        category = "";
        subcategory = "";
        name = "";
        pattern = "";
        variant = 0;
    }

    public ResourceKey(String newCategory, String newSubcategory, String newName, String newPattern, int newVariant) {
        category = "";
        subcategory = "";
        name = "";
        pattern = "";
        variant = 0;
        // Starts from empty fields, then routes every argument through the setters, so nulls
        // become empty strings and the variant is cut to a byte.
        setCategory(newCategory);
        setSubcategory(newSubcategory);
        setName(newName);
        setPattern(newPattern);
        setVariant(newVariant);
    }

    public String getCategory() {
        // Returns an interned copy, or an empty string if the field is null; the other string
        // getters work the same way.
        if (category != null)
            return (new String(category)).intern();
        return "";
    }

    public void setCategory(String s) {
        if (s != null)
            category = (new String(s)).intern();
        else
            category = "";
    }

    public String getSubcategory() {
        if (subcategory != null)
            return (new String(subcategory)).intern();
        return "";
    }

    public void setSubcategory(String s) {
        if (s != null)
            subcategory = (new String(s)).intern();
        else
            subcategory = "";
    }

    public String getName() {
        if (name != null)
            return (new String(name)).intern();
        return "";
    }

    public void setName(String s) {
        if (s != null)
            name = (new String(s)).intern();
        else
            name = "";
    }

    // Replaces each placeholder in the pattern with the variant number.
    public String getResolvedPattern() {
        // Example: pattern "icon@.png" with variant 3 gives "icon3.png", and a variant of -1 gives
        // "icon-1.png".
        if (pattern != null)
            return pattern.replaceAll(placeholder, String.valueOf(variant));
        return "";
    }

    public void setPattern(String s) {
        if (s != null)
            pattern = (new String(s)).intern();
        else
            pattern = "";
    }

    public byte getVariant() {
        return variant;
    }

    public void setVariant(int i) {
        // Keeps only the low 8 bits: 300 becomes 44 and 200 becomes -56.
        variant = (byte) i;
    }

    @Override
    public String toString() {
        // Gives category/subcategory/name/variant and leaves out the pattern, so keys that differ
        // only in pattern print alike.
        StringBuffer stringbuffer = new StringBuffer(100);
        stringbuffer.append(category);
        stringbuffer.append("/");
        stringbuffer.append(subcategory);
        stringbuffer.append("/");
        stringbuffer.append(name);
        stringbuffer.append("/");
        stringbuffer.append(variant);
        return stringbuffer.toString();
    }

    @Override
    public int hashCode() {
        // Each part is case-folded before hashing, so keys that equals treats as equal get the
        // same hash. The pattern is not hashed, which keeps that true because equals also requires
        // matching patterns.
        int h = foldHash(category);
        h = 31 * h + foldHash(subcategory);
        h = 31 * h + foldHash(name);
        return 31 * h + variant;
    }

    private static int foldHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            // Folds each code point through upper case and then lower case. Example: "Ab" gives
            // 31*97+98 = 3105, the same as "aB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
            i += Character.charCount(c);
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ResourceKey))
            return false;
        ResourceKey resourcekey = (ResourceKey) obj;
        // Every string part is compared ignoring case, while the variant must match exactly.
        if (category.compareToIgnoreCase(resourcekey.getCategory()) != 0)
            return false;
        if (subcategory.compareToIgnoreCase(resourcekey.getSubcategory()) != 0)
            return false;
        if (name.compareToIgnoreCase(resourcekey.getName()) != 0)
            return false;
        if (pattern.compareToIgnoreCase(resourcekey.pattern) != 0)
            return false;
        return variant == resourcekey.getVariant();
    }

    @Override
    public Object clone() {
        // The constructor copies and re-interns every string, so later changes to either key do
        // not affect the other.
        return new ResourceKey(category, subcategory, name, pattern, variant);
    }

    public void write(DataOutputStream dataoutputstream) throws IOException {
        // The fields go into a separate buffer first so their byte length can be written ahead of
        // them. writeUTF throws UTFDataFormatException when a string encodes to more than 65535
        // bytes.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream1 = new DataOutputStream(bytearrayoutputstream);
        dataoutputstream1.writeUTF(category);
        dataoutputstream1.writeUTF(subcategory);
        dataoutputstream1.writeUTF(name);
        dataoutputstream1.writeUTF(pattern);
        dataoutputstream1.writeByte(variant);
        dataoutputstream1.flush();
        dataoutputstream1.close();
        dataoutputstream1 = null;
        byte abyte0[] = bytearrayoutputstream.toByteArray();
        dataoutputstream.writeInt(abyte0.length);
        dataoutputstream.write(abyte0);
        dataoutputstream.flush();
    }

    public void read(DataInputStream datainputstream) throws IOException {
        // A negative length throws, and a stream that ends early yields a shorter block.
        byte abyte0[] = readBlock(datainputstream, datainputstream.readInt());
        DataInputStream datainputstream1 = new DataInputStream(new ByteArrayInputStream(abyte0));
        // Decoding errors inside the block are ignored. Fields decoded before the failure keep
        // their new values, the rest keep their old ones, and the outer stream is already past the
        // block.
        try {
            category = datainputstream1.readUTF();
            subcategory = datainputstream1.readUTF();
            name = datainputstream1.readUTF();
            pattern = datainputstream1.readUTF();
            variant = datainputstream1.readByte();
        } catch (IOException ioexception) {
        }
        datainputstream1.close();
        datainputstream1 = null;
    }

    private static byte[] readBlock(DataInputStream datainputstream, int length) throws IOException {
        if (length < 0)
            throw new IOException("Negative block length: " + length);
        // The initial buffer is capped at 8192 bytes and data is copied in reads of up to 8192
        // bytes, so memory grows only with bytes actually received, never with the declared length
        // alone.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = datainputstream.read(buffer, 0, Math.min(buffer.length, remaining));
            // End of stream stops the copy without an error and returns the bytes read so far.
            if (n < 0)
                break;
            bytearrayoutputstream.write(buffer, 0, n);
            remaining -= n;
        }
        return bytearrayoutputstream.toByteArray();
    }
}
