/*
 * Abstract base for nodes of a page. It keeps each node's resource key, text attributes, float
 * bounds and flags, its links to the owning PageModel, observer, parent and renderer, and the
 * binary framing shared by all node types. Leaf behaviour is the default: child queries report
 * none, and setX, setY, setSelected and dispose recurse through getChildCount and getChild. write
 * emits a type byte, a length-prefixed header of common fields, a length-prefixed body from
 * writeBody, then writeExtra straight on the stream. read mirrors this but starts at the header
 * length, so the caller must consume the type byte first.
 */
package unnamed;

import com.beltavia.app.tool.CopyrightText;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class SceneNode {

    protected byte type;
    protected ResourceKey key;
    protected String name;
    protected String description;
    protected String url;
    protected byte kind;
    /**
     * Stored as a short, and copied into index after every read.
     */
    protected short depth;
    protected boolean enabled;
    protected boolean visible;
    protected boolean locked;
    protected int priority;
    protected String style;
    protected String tag;
    protected boolean selected;
    protected String note;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    private ThemeSettings material;
    protected PageModel owner;
    /**
     * -1 until set; read sets it from depth.
     */
    private int index;
    /**
     * Receives setValueIfPresent with this node's width from notifyBoundsChanged.
     */
    private GridNode observer;
    private SceneNode parent;
    private GroupControl renderer;
    private int order;
    /**
     * Changed only by setDescriptionIfValid.
     */
    private boolean validated;
    private String expression;

    /**
     * Starts with empty strings instead of null for the streamed text fields, enabled and visible
     * set to true, and a fresh empty key.
     */
    public SceneNode(PageModel pagemodel) {
        name = "";
        description = "";
        url = "";
        enabled = true;
        visible = true;
        locked = false;
        priority = 0;
        style = "";
        tag = "";
        selected = false;
        note = "";
        index = -1;
        observer = null;
        parent = null;
        renderer = null;
        order = -1;
        validated = false;
        expression = "";
        type = 0;
        key = new ResourceKey();
        owner = pagemodel;
    }

    public SceneNode(PageModel pagemodel, byte byte0) {
        this(pagemodel);
        type = byte0;
    }

    /**
     * Copies attributes through the setters, so the key is cloned and setParent tells the parent's
     * observer about this node. The renderer is not copied, and validated carries over only by
     * running setDescriptionIfValid again on the source description.
     */
    public SceneNode(SceneNode source) {
        this(source.getOwner());
        type = source.getType();
        setKey(source.getKey());
        setName(source.getName());
        setDescription(source.getDescription());
        setDescription(source.getDescription());
        setUrl(source.getUrl());
        setBounds(source.getBounds());
        setKind(source.getKind());
        setTag(source.getTag());
        setDepth(source.getDepth());
        setEnabled(source.isEnabled());
        setVisible(source.isVisible());
        setLocked(source.isLocked());
        setPriority(source.getPriority());
        setStyle(source.getStyle());
        setSelected(source.isSelected());
        setNote(source.getNote());
        setMaterial(source.getMaterial());
        setIndex(source.getIndex());
        setObserver(source.getObserver());
        setParent(source.getParent());
        setOrder(source.getOrder());
        setExpression(source.getExpression());
        if (source.isValidated())
            setDescriptionIfValid(source.getDescription());
    }

    @Override
    public abstract Object clone();

    /**
     * Children are disposed before this node drops its references. Afterwards owner is null, so
     * owner-dependent calls such as getMaterialAt throw.
     */
    public void dispose() {
        for (int i = 0; i < getChildCount(); i++)
            getChild(i).dispose();

        material = null;
        owner = null;
        observer = null;
        parent = null;
        renderer = null;
    }

    public byte getType() {
        return type;
    }

    public PageModel getOwner() {
        return owner;
    }

    public void setOwner(PageModel pagemodel) {
        owner = pagemodel;
    }

    public String getDisplayName() {
        return getKeyName();
    }

    /**
     * Returns the interned key name, or an empty string when there is no key.
     */
    public String getKeyName() {
        if (key != null)
            return key.getName().intern();
        return "";
    }

    public void setKeyName(String s) {
        // Needs a key to be present; the constructors and read always create one.
        key.setName(s);
    }

    public ResourceKey getKey() {
        return key;
    }

    public void setKey(ResourceKey resourcekey) {
        // Stores a clone, so later changes to the caller's key do not reach this node, and a null
        // argument throws NullPointerException. getKey, by contrast, hands out the live key.
        key = (ResourceKey) resourcekey.clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public boolean hasDescription() {
        return CopyrightText.hasText(getDescription());
    }
    public boolean isFormula() {
        // True when the description has text and FormulaParser.isEqualsPrefix accepts it.
        return hasDescription() && FormulaParser.isEqualsPrefix(description);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String s) {
        url = s;
    }

    /**
     * Builds a new rectangle on each call, so changing the result does not move the node.
     */
    public Rectangle2D.Float getBounds() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public void setBounds(Rectangle2D rectangle2d) {
        x = (float) rectangle2d.getX();
        y = (float) rectangle2d.getY();
        width = (float) rectangle2d.getWidth();
        height = (float) rectangle2d.getHeight();
        // The observer is told only after all four values are stored, so it never sees a
        // half-updated box.
        notifyBoundsChanged();
    }

    public float getX() {
        return x;
    }

    public void setX(float f) {
        // Children move by the same delta, recursively. Example: moving from 10 to 15 shifts a
        // child at 12 to 17, and its own children by 5 as well.
        float dx = f - x;
        x = f;
        for (int i = 0; i < getChildCount(); i++)
            getChild(i).setX(getChild(i).getX() + dx);

    }

    public float getY() {
        return y;
    }

    public void setY(float f) {
        // Moves children by the same vertical delta, recursively, exactly as setX does
        // horizontally.
        float dy = f - y;
        y = f;
        for (int i = 0; i < getChildCount(); i++)
            getChild(i).setY(getChild(i).getY() + dy);

    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float f) {
        width = f;
        notifyBoundsChanged();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float f) {
        height = f;
    }

    protected void notifyBoundsChanged() {
        // Only the width is passed on, and without an observer nothing happens.
        if (observer != null)
            observer.setValueIfPresent(this, width);
    }

    public int getKind() {
        return kind;
    }

    /**
     * Kept in a byte, so 300 is stored as 44.
     */
    public void setKind(int i) {
        kind = (byte) i;
    }

    public ThemeSettings getMaterial() {
        return material;
    }

    public void setMaterial(ThemeSettings theme) {
        // kind is overwritten with the theme's version cut to a byte, or reset to 0 when the theme
        // is null.
        if (theme != null)
            kind = (byte) theme.getVersion();
        else
            kind = 0;
        material = theme;
    }

    public ThemeSettings getMaterialAt(int i) {
        // Delegates to the owner, so a null owner throws NullPointerException.
        return owner.getSheetAt(i);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String s) {
        tag = s;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int i) {
        // Stored as a short, so 70000 becomes 4464.
        depth = (short) i;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean flag) {
        // Children take this node's new flag recursively, so a whole subtree is selected or
        // cleared at once.
        selected = flag;
        for (int i = 0; i < getChildCount(); i++)
            getChild(i).setSelected(isSelected());

    }

    protected void setRenderer(GroupControl grouprenderer) {
        renderer = grouprenderer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String s) {
        note = s;
    }

    public boolean isReadOnly() {
        return false;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int i) {
        // Negative values become positive, so -5 is stored as 5. Integer.MIN_VALUE stays negative
        // because Math.abs cannot negate it.
        priority = Math.abs(i);
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String s) {
        style = s;
    }

    public boolean hasStyle() {
        return CopyrightText.hasText(getStyle());
    }

    /**
     * False when there is no owner chain. Otherwise true (the node is read-only) when its owner's
     * owner is a read-only form or its settings do not allow filling in.
     */
    public boolean isFormReadOnly() {
        if (getOwner() == null || getOwner().getOwner() == null)
            return false;
        // This check runs first, so a recording form makes the node read-only even when its
        // settings allow filling in.
        if (getOwner().getOwner().isRecording())
            return true;
        return !getOwner().getOwner().getSettings().isFillInAllowed();
    }

    public GridNode getObserver() {
        return observer;
    }

    protected void setObserver(GridNode node) {
        observer = node;
    }

    public SceneNode getParent() {
        return parent;
    }

    protected void setParent(SceneNode newParent) {
        parent = newParent;
        // The new parent's observer, if any, is told about this node together with its width.
        // Passing null only clears the link.
        if (parent != null && parent.getObserver() != null)
            parent.getObserver().setValueIfInList(this, width);
    }

    /**
     * Leaf defaults: no children, null from getChild, -1 from index lookups, and false from
     * membership and container checks.
     */
    public boolean isContainer() {
        return false;
    }

    public void onChildAdded(SceneNode node) {
    }

    public int getChildCount() {
        return 0;
    }

    public SceneNode getChild(int i) {
        return null;
    }

    public int indexOfChild(SceneNode child) {
        return -1;
    }

    public int indexOfName(String name) {
        return -1;
    }

    public boolean containsChild(SceneNode node) {
        return false;
    }

    public boolean allowsChildren() {
        return false;
    }

    public void collect(List list) {
        // A leaf contributes only itself.
        list.add(this);
    }

    public void setReadOnly(boolean flag) {
    }

    public void write(DataOutputStream out) throws IOException {
        // The type byte sits outside the blocks, and read does not consume it, so the caller must
        // take it first.
        out.writeByte(getType());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream block = new DataOutputStream(buffer);
        // The key writes its own length prefix inside this header block.
        key.write(block);
        block.writeFloat(x);
        block.writeFloat(y);
        block.writeFloat(width);
        block.writeFloat(height);
        block.writeByte(kind);
        block.writeShort(depth);
        block.writeBoolean(enabled);
        block.writeBoolean(visible);
        block.writeBoolean(locked);
        // At most the first 32767 characters, and no more than 65535 encoded bytes, go here. The
        // rest follow through writeLongString and read joins the two parts. Example: 40000 ASCII
        // characters give 32767 here plus one chunk of 7233.
        block.writeUTF(description.substring(0, chunkEnd(description, 0)));
        block.writeUTF(url);
        block.writeInt(priority);
        block.writeUTF(style);
        block.writeBoolean(selected);
        block.writeUTF(note);
        block.writeUTF(tag);
        writeLongString(block, description);
        block.flush();
        block.close();
        block = null;
        byte headerBytes[] = buffer.toByteArray();
        // Each block is length-prefixed, so read takes exactly its bytes and a decoding failure
        // inside one block does not misalign the next.
        out.writeInt(headerBytes.length);
        out.write(headerBytes);
        out.flush();
        // A fresh buffer keeps the subclass body separate from the header.
        buffer = new ByteArrayOutputStream();
        block = new DataOutputStream(buffer);
        writeBody(block);
        block.flush();
        block.close();
        block = null;
        byte bodyBytes[] = buffer.toByteArray();
        out.writeInt(bodyBytes.length);
        out.write(bodyBytes);
        out.flush();
        // writeExtra writes straight to the stream with no length prefix, so readExtra must read
        // back exactly what it wrote.
        writeExtra(out);
    }

    protected abstract void writeBody(DataOutputStream dataoutputstream) throws IOException;

    protected void writeExtra(DataOutputStream dataoutputstream)
            throws IOException {
    }

    public void read(DataInputStream in) throws IOException {
        byte headerBytes[] = readBlock(in, in.readInt());
        DataInputStream block = new DataInputStream(new ByteArrayInputStream(headerBytes));
        // Errors while decoding the header are swallowed. Fields decoded so far keep their new
        // values, later ones keep their old values, and reading continues with the body block.
        try {
            key = new ResourceKey();
            key.read(block);
            x = block.readFloat();
            y = block.readFloat();
            width = block.readFloat();
            height = block.readFloat();
            kind = block.readByte();
            depth = block.readShort();
            enabled = block.readBoolean();
            visible = block.readBoolean();
            locked = block.readBoolean();
            description = block.readUTF();
            url = block.readUTF();
            priority = block.readInt();
            style = block.readUTF();
            selected = block.readBoolean();
            note = block.readUTF();
            tag = block.readUTF();
            // Appends the chunked tail written by writeLongString.
            description += readLongString(block);
        } catch (IOException ioexception) {
        }
        block.close();
        block = null;
        // index is rebuilt from depth after every read.
        setIndex(getDepth());
        byte bodyBytes[] = readBlock(in, in.readInt());
        block = new DataInputStream(new ByteArrayInputStream(bodyBytes));
        // readBody declares no IOException, so subclasses must handle their own decoding errors
        // inside it.
        readBody(block);
        block.close();
        block = null;
        // readExtra reads the unframed data that writeExtra wrote, straight from the outer stream.
        readExtra(in);
    }

    protected abstract void readBody(DataInputStream datainputstream);

    protected void readExtra(DataInputStream datainputstream)
            throws IOException {
    }

    protected void afterLoad() {
    }

    public int getTypeCode() {
        return getType();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int i) {
        order = i;
    }

    public void setDescriptionIfValid(String s) {
        // Only an accepted string is stored. Otherwise the description stays unchanged and
        // validated becomes false.
        if (FormulaParser.isEqualsPrefix(s)) {
            validated = true;
            setDescription(s);
        } else {
            validated = false;
        }
    }

    public boolean isValidated() {
        return validated;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String s) {
        expression = s;
    }

    public boolean hasExpression() {
        return FormulaParser.isEqualsPrefix(getExpression());
    }

    // Writes the part of the string beyond the first chunk as a count of UTF chunks followed by the chunks.
    private static void writeLongString(DataOutputStream dataoutputstream, String s) throws IOException {
        // Strings that fit in the first chunk write a chunk count of 0. Each chunk holds at most
        // 32767 characters and 65535 encoded bytes.
        int start = chunkEnd(s, 0);
        // The first pass counts chunks so the count can precede them, and the second pass writes
        // them using the same boundaries.
        int chunkCount = 0;
        for (int p = start; p < s.length(); p = chunkEnd(s, p))
            chunkCount++;
        dataoutputstream.writeShort(chunkCount);
        for (int p = start; p < s.length();) {
            int e = chunkEnd(s, p);
            dataoutputstream.writeUTF(s.substring(p, e));
            p = e;
        }

    }

    /**
     * Counts modified UTF-8 bytes: 0x0001 to 0x007F count 1, 0 and values up to 0x07FF count 2,
     * and the rest count 3. Example: 30000 three-byte characters end the chunk after 21845 of
     * them, since 21846*3 exceeds 65535.
     */
    private static int chunkEnd(String s, int start) {
        int end = Math.min(s.length(), start + 32767);
        int bytes = 0;
        for (int k = start; k < end; k++) {
            char c = s.charAt(k);
            bytes += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
            if (bytes > 65535)
                return k;
        }
        return end;
    }

    /**
     * Works exactly as ResourceKey.readBlock does: a negative length throws, and an early end of
     * stream returns fewer bytes.
     */
    private static byte[] readBlock(DataInputStream datainputstream, int length) throws IOException {
        if (length < 0)
            throw new IOException("Negative block length: " + length);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = datainputstream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0)
                break;
            bytearrayoutputstream.write(buffer, 0, n);
            remaining -= n;
        }
        return bytearrayoutputstream.toByteArray();
    }

    private static String readLongString(DataInputStream datainputstream)
            throws IOException {
        String result = "";
        // A zero or negative count reads no chunks and returns an empty string.
        short chunkCount = datainputstream.readShort();
        for (int i = 0; i < chunkCount; i++)
            result = result + datainputstream.readUTF();

        return result;
    }
}
