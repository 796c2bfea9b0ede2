package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a named set of metadata elements with optional child metadata
 * objects.
 */
public class Metadata
{
    private String name = "";
    private String prefix = "";
    private String namespaceUri = "";


    private ArrayList elements = new ArrayList();

    private ArrayList children = new ArrayList();

//==== CONSTRUCTION ============================================================

    public Metadata()
    {
    }

    /**
     * Creates a new Metadata object with the specified attributes.
     * @param name name of this metadata object.
     * @param prefix assigned to the schema name space URI associated with this
     *        metadata object.
     * @param nsuri schema name space URI associated with this metadata object.
     */
    public Metadata(String name, String prefix, String nsuri)
    {
        this.name = name;
        this.prefix = prefix;
        this.namespaceUri = nsuri;
    }

    /**
     * Creates a deep copy of the Metadata object passed as the parameter.
     */
    public Metadata(Metadata m)
    {
        // The copy is made by writing m and reading the bytes back into this object, so elements
        // and children become new objects. If that fails, the error is printed and this object
        // keeps whatever had been read so far.
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream kdos = new DataOutputStream(bos);
            m.writeTo(kdos);

            DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
            readFrom(kdis);
            kdis.close();
            kdis = null;

            kdos.close();
            kdos = null;
        } catch (IOException ex)
        {
            System.err.println("Unable to clone Metadata object. Error: " + ex.getMessage());
        }
    }

    /**
     * Removes all elements and children contained in this metadata object.
     */
    public void clear()
    {
        elements.clear();
        children.clear();
    }

//---- Factory methods ----------------------------------------------------------------------------

    /**
     * Creates and returns a new Dublin Core metadata object.
     */
    public static Metadata createDublinCore()
    {
        // Fifteen empty elements are added, in this order.
        Metadata dc = new Metadata("Dublin Core", "dc", "http://purl.org/dc/elements/1.1/");
        dc.addElement(dc.createElement("title"));
        dc.addElement(dc.createElement("creator"));
        dc.addElement(dc.createElement("subject"));
        dc.addElement(dc.createElement("description"));
        dc.addElement(dc.createElement("publisher"));
        dc.addElement(dc.createElement("contributor"));
        dc.addElement(dc.createElement("date"));
        dc.addElement(dc.createElement("type"));
        dc.addElement(dc.createElement("format"));
        dc.addElement(dc.createElement("identifier"));
        dc.addElement(dc.createElement("source"));
        dc.addElement(dc.createElement("language"));
        dc.addElement(dc.createElement("relation"));
        dc.addElement(dc.createElement("coverage"));
        dc.addElement(dc.createElement("rights"));
        return dc;
    }

    /**
     * Returns true if the specified prefix is "dc" and the specified URI is
     * the name space for Dublin Core metadata. This test is not based on the
     * exact name space. Instead, any URI prefixed by the Dublin Core string
     * will be considered a match.
     */
    public static boolean isDublinCoreNamespace(String prefix, String nsuri)
    {
        // The prefix compares case-insensitively, and the URI is matched by a lowercase prefix
        // test. nsuri must not be null.
        return "dc".equalsIgnoreCase(prefix) && nsuri.toLowerCase().startsWith("http://purl.org/dc/elements/");
    }

//---- Metadata Methods ---------------------------------------------------------------------------

    public String getName()
    {
        return name;
    }

    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Returns the namespace URI of this metadata object.
     */
    public String getNamespaceUri()
    {
        return namespaceUri;
    }

    /**
     * Creates a new Element2 object with the specified name.
     */
    public Element2 createElement(String name)
    {
        return new Element2(name);
    }

    public Element2 getElement(int i)
    {
        if (i >= 0 && i < elements.size())
            return (Element2)elements.get(i);
        return null;
    }

    public void addElement(Element2 e)
    {
        if (e != null)
            elements.add(e);
    }

    public List getElements()
    {
        // The live list is returned, so changes to it change this object.
        return elements;
    }

    public int getElementCount()
    {
        return elements.size();
    }

    /**
     * Returns the element with the specified name, or null.
     */
    public Element2 findElement(String name)
    {
        // name must not be null. The first element whose name matches case-insensitively wins.
        for (int i = 0; i < getElementCount(); i++)
            if (name.equalsIgnoreCase(getElement(i).getName()))
                return getElement(i);
        return null;
    }

    public int getChildCount()
    {
        return children.size();
    }

    /**
     * Returns the child at the specified index, or null if the index is out
     * of range.
     */
    public Metadata getChild(int i)
    {
        if (i >= 0 && i < children.size())
            return (Metadata)children.get(i);
        return null;
    }

    public void addChild(Metadata m)
    {
        if (m != null)
            children.add(m);
    }

    public Metadata getChildOrSelf(int i)
    {
        // Index 0 is this object, and 1 to getChildCount() map to children 0 to count-1. With two
        // children, 1 gives the first, 2 gives the second and 3 gives null.
        if (i == 0)
            return this;
        if (i > 0 && i <= getChildCount())
            return getChild(i-1);
        return null;
    }

    /**
     * Tells whether all element values in this metadata object are blank.
     */
    public boolean isBlank()
    {
        // Children are checked recursively. An object with no elements and no children counts as
        // blank.
        for (int i = 0; i < elements.size(); i++)
            if (!((Element2)elements.get(i)).isBlank())
                return false;

        for (int i = 0; i < children.size(); i++)
            if (!((Metadata)children.get(i)).isBlank())
                return false;

        return true;
    }

//---- Persistency -------------------------------------------------------------------------------

    /**
     * Converts the current Metadata to raw bytes and returns them.
     */
    public byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream kdos = new DataOutputStream(bos);

        // The layout is three UTF strings, then the element count and the elements, then the child
        // count and the children. Each element and each child sits in its own length-prefixed
        // block.
        kdos.writeUTF(name);
        kdos.writeUTF(prefix);
        kdos.writeUTF(namespaceUri);
        kdos.writeInt(elements.size());
        for (int i = 0; i < elements.size(); i++)
            ((Element2)elements.get(i)).writeTo(kdos);

        kdos.writeInt(children.size());
        for (int i = 0; i < children.size(); i++)
            ((Metadata)children.get(i)).writeTo(kdos);

        kdos.flush();
        kdos.close();
        kdos = null;

        return bos.toByteArray();
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        writeTo(out, false);
    }

    public void writeTo(DataOutputStream out, boolean includeAll) throws IOException
    {
        byte[] arr = toBytes();
        out.writeInt(arr.length);
        out.write(arr);
        out.flush();
    }
    
    private static byte[] readBlock(DataInputStream in) throws IOException
    {
        // This uses the same chunked read as PageModel: negative lengths are rejected and a short
        // stream throws EOFException.
        int length = in.readInt();
        if (length < 0)
            throw new IOException("Invalid block length: " + length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            int r = in.read(buf, 0, Math.min(buf.length, remaining));
            if (r < 0)
                throw new EOFException();
            bos.write(buf, 0, r);
            remaining -= r;
        }
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream in) throws IOException
    {
        byte[] arr = readBlock(in);
        DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(arr));

        // Elements and children are appended to any that are already present, so call clear first
        // to replace them. A block that is cut short ends reading without an error.
        try
        {
            name = kdis.readUTF();
            prefix = kdis.readUTF();
            namespaceUri = kdis.readUTF();
            int n = kdis.readInt(); // elements.size()
            for (int i = 0; i < n; i++)
            {
                Element2 e = new Element2();
                e.readFrom(kdis);
                addElement(e); e = null;
            }
            n = kdis.readInt(); // children.size()
            for (int i = 0; i < n; i++)
            {
                Metadata m = new Metadata();
                m.readFrom(kdis);
                addChild(m); m = null;
            }
        } catch(IOException ex) {}

        kdis.close();
        kdis = null;
    }

//---- STATIC -------------------------------------------------------------------------------------

    /**
     * Returns a copy of the specified string with the first character in
     * title case.
     */
    public static String capitalizeFirst(String s)
    {
        // Null, empty and already title-cased strings come back unchanged. Title case differs from
        // upper case for a few digraph letters.
        if (s == null || s.length() == 0 || Character.isTitleCase(s.charAt(0)))
            return s;
        char[] chars = s.toCharArray();
        chars[0] = Character.toTitleCase(chars[0]);
        return new String(chars);
    }
}
