package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Styled text box with colors, font size, alignment, wrapping, spacing and a border flag. The
 * border flag is reported through allowsChildren.
 */
public class TextStyleControl extends SceneNode {

    private ArgbColor backColor = new ArgbColor(); 
    private ArgbColor foreColor = new ArgbColor();
    private byte fontSize = 10;
    private byte alignment = 0;
    private boolean wordWrap = true;
    private byte spacing = 0;
    private String text = "";
    private boolean bordered = false;

    public TextStyleControl(PageModel owner) {
        super(owner, (byte) 10);
        this.depth = -1;
    }

    /**
     * A free-standing text box with the given text and no page, as the caption of a component.
     */
    public TextStyleControl(String text) {
        this((PageModel) null);
        setText(text);
    }

    /**
     * Copy constructor
     * @param source
     */
    public TextStyleControl(TextStyleControl source) {
        super(source);
        setBackColor(source.getBackColor());
        setForeColor(source.getForeColor());
        setFontSize(source.getFontSize());
        setAlignment(source.getAlignment());
        setWordWrap(source.isWordWrap());
        setSpacing(source.getSpacing());
        setText(source.getText());
        // The border flag is read back through allowsChildren, which returns it.
        setBordered(source.allowsChildren());
    }

    @Override
    public Object clone() {
        return new TextStyleControl(this);
    }

    @Override
    public int getDepth() {
        return -1;
    }

    @Override
    public void setDepth(int depth) {
    }

    /**
     * @return background color value of the text box
     */
    public Color getBackColor() {
        return backColor.toColor();
    }

    /**
     * @param backColor
     */
    public void setBackColor(Color backColor) {
        // Colors are held as ArgbColor and stored on the stream as ARGB ints.
        this.backColor = new ArgbColor(backColor);
    }

    /**
     * @return text color value of the text box
     */
    public Color getForeColor() {
        return foreColor.toColor();
    }

    /**
     * @param foreColor
     */
    public void setForeColor(Color foreColor) {
        this.foreColor = new ArgbColor(foreColor);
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
        this.fontSize = (byte) fontSize;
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
     * @return flag that defines if the text is word-wrapped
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

    /**
     * @return Returns the spacing.
     */
    public byte getSpacing() {
        return spacing;
    }

    /**
     * @param spacing The spacing to set.
     */
    public void setSpacing(int spacing) {
        // Only the low 8 bits are kept, as with font size and alignment.
        this.spacing = (byte) spacing;
    }

    /**
     * @return Returns the text.
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean allowsChildren() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // On the stream, word wrap comes before alignment, unlike the field order. readBody must
        // follow the stream order.
        stream.writeInt(backColor.toArgb());
        stream.writeInt(foreColor.toArgb());
        stream.writeByte(fontSize);
        stream.writeBoolean(wordWrap);
        stream.writeByte(alignment);
        stream.writeByte(spacing);
        stream.writeUTF(text);
        stream.writeBoolean(bordered);
    }

    @Override
    protected void readBody(DataInputStream stream) {
        try {
            // readBody updates the existing color objects instead of replacing them.
            backColor.setArgb(stream.readInt());
            foreColor.setArgb(stream.readInt());
            fontSize = stream.readByte();
            wordWrap = stream.readBoolean();
            alignment = stream.readByte();
            spacing = stream.readByte();
            text = stream.readUTF();
            bordered = stream.readBoolean();
        } catch (IOException ex) {
        }
    }

    /**
     * Tells if this text is HTML
     * @param text text to check
     * @return true if the text is enclosed with '&lt;html&gt;' and '&lt;/html&gt;'
     */
    public static boolean isHtmlText(String text) {
        // The match ignores case at both ends, but any surrounding whitespace makes it false. For
        // example, "<HTML>Hi</Html>" is true and " <html>x</html>" is false.
        return (text.toLowerCase().startsWith("<html>") && text.toLowerCase()
                .endsWith("</html>"));
    }
}
