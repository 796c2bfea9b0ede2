package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Text link control. Depth is fixed at -1 and cannot be changed.
 */
public final class HyperlinkControl extends SceneNode {

    private byte fontSize = 10;
    private boolean underlined = true;
    private byte alignment = 0;
    private String url = "";
    private boolean wordWrap = true;

    /**
     * @param owner
     */
    public HyperlinkControl(PageModel owner) {
        super(owner, (byte) 18);
        setDescription("Hyperlink");
    }

    /**
     * Copy constructor
     * @param source
     */
    public HyperlinkControl(HyperlinkControl source) {
        super(source);
        setFontSize(source.getFontSize());
        setUnderlined(source.isUnderlined());
        setAlignment(source.getAlignment());
        setWordWrap(source.isWordWrap());
        setUrl(source.getUrl());
    }

    @Override
    public Object clone() {
        return new HyperlinkControl(this);
    }

    @Override
    public int getDepth() {
        return -1;
    }
    
    /**
     * Intentionally empty, so that getDepth stays -1.
     */
    @Override
    public void setDepth(int depth) {
    }

    /**
     * @return font size value
     */
    public byte getFontSize() {
        return fontSize;
    }

    /**
     * @param fontSize
     */
    public void setFontSize(int fontSize) {
        // Only the low 8 bits are kept, so 300 becomes 44 and 200 becomes -56.
        this.fontSize = (byte) fontSize;
    }

    /**
     * @return flag that defines if the text is underlined
     */
    public boolean isUnderlined() {
        return underlined;
    }

    /**
     * @param underlined
     */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * @return alignment value of the text
     */
    public byte getAlignment() {
        return alignment;
    }

    /**
     * @param alignment
     */
    public void setAlignment(int alignment) {
        this.alignment = (byte) alignment;
    }

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url The url to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return flag that defines if the text wraps
     */
    public boolean isWordWrap() {
        return wordWrap;
    }

    /**
     * @param wordWrap
     */
    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // The zero placeholders keep the stream layout. readBody skips the same slots in this
        // order: two ints, font size, underline, one byte, alignment, url, word wrap.
        stream.writeInt(0); // dumb
        stream.writeInt(0); // dumb
        stream.writeByte(fontSize);
        stream.writeBoolean(underlined);
        stream.writeByte(0); // dumb
        stream.writeByte(alignment);
        stream.writeUTF(url);
        stream.writeBoolean(wordWrap);
    }

    @Override
    protected void readBody(DataInputStream stream) {
        try {
            stream.readInt(); // skip dumb
            stream.readInt(); // skip dumb
            fontSize = stream.readByte();
            underlined = stream.readBoolean();
            stream.readByte(); // skip dumb
            alignment = stream.readByte();
            url = stream.readUTF();
            wordWrap = stream.readBoolean();
        } catch (IOException ex) {
        }
    }

}
