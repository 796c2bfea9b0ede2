package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Describes a general text field that keeps text information.
 */
public final class TextItem2 extends ValueNode implements ActionProperty {
    private String text;

    /**
     * Creates the standard instance.
     */
    public TextItem2() {
        super((byte) 9);
    }

    /**
     * Creates the standard instance.
     */
    public TextItem2(String name) {
        super((byte) 9, name);
    }

    /**
     * Copy constructor.
     */
    public TextItem2(TextItem2 item) {
        super(item);
        // A resolved source copies no text.
        if (!item.isResolved())
            parseValue(item.getText());
    }

    /**
     * Clones the entire data structure.
     */
    public Object clone() {
        return new TextItem2(this);
    }

    /**
     * Creates a bare copy with the same name.
     *
     * @return a copy with the same name
     */
    public ValueNode copy() {
        TextItem2 result = new TextItem2(getName());

        // getText gives "" for a resolved node, and parseValue turns that into a resolved copy.
        result.parseValue(getText());
        return result;
    }

    /**
     * Gets the parent node assuming it really is a TextItem2.
     *
     * @return the parent node
     */
    private TextItem2 getParentItem() {
        return (TextItem2)parent;
    }

    /**
     * Possibly transforms a value coming from a formula to
     * a more appropriate representation.
     */
    public Object computeValue() {
        if (isResolved())
            return null;

        Object result;

        if (isLinked())
            result = getParentItem().computeValue();
        else
            result = this.text;
        return result;
    }

    /**
     * Returns the field text.
     */
    public String getText() {
        String result;

        if (isResolved())
            result = "";
        else if (isLinked())
            result = getParentItem().getText();
        else
            result = this.text;
        return result;
    }

    /**
     * Sets a generic value, converting it to text.
     */
    public void setValue(Object value) {
        // The macro check runs before trimming, so " createGUID() " with spaces is kept as plain
        // text. Dates use the default locale's date format.
        if (value instanceof String)
            parseValue(expandGuidMacro((String)value));
        else if (value instanceof Double)
            parseValue(String.valueOf(((Double)value).doubleValue()));
        else if (value instanceof Integer)
            parseValue(String.valueOf(((Integer)value).intValue()));
        else if (value instanceof Boolean)
            parseValue(String.valueOf(((Boolean)value).booleanValue()));
        else if (value instanceof Date)
            parseValue(DateFormat.getDateInstance().format((Date)value));
        else
            reset();    // illegal type
    }

    /**
     * Sets the field text.
     *
     * @param text the field text to parse
     */
    public void parseValue(String text) {
        String oldText = this.text;
        boolean wasResolved = resolved;

        // Requires non-null text. Whitespace-only text becomes "" and marks the node resolved.
        this.text = text.trim();
        this.resolved = (this.text.trim().length() == 0);

        // This compares references. An equal but distinct String still fires, while passing the
        // very same unpadded String again does not.
        if (oldText != this.text) {
            if (wasResolved)
                super.fireValueChanged(null, this.text);
            else
                super.fireValueChanged(oldText, this.text);
        }
    }

    /**
     * Sets the value without performing assignment magic.
     * This method is intended for external changes to an object.
     *
     * @param value the new value to be set
     * @see setValue
     */
    public void applyValue(Object value) {
        if (value instanceof String) {
            setRawText(expandGuidMacro((String)value));
        } else if (value instanceof Double) {
            setRawText(String.valueOf(((Double)value).doubleValue()));
        } else if (value instanceof Integer) {
            setRawText(String.valueOf(((Integer)value).intValue()));
        } else if (value instanceof Boolean) {
            setRawText(String.valueOf(((Boolean)value).booleanValue()));
        } else if (value instanceof Date) {
            setRawText(DateFormat.getDateInstance().format((Date)value));
        } else
            reset();    // illegal type
    }

    /**
     * Sets the field text bypassing the automatic "detach" mechanism.
     *
     * @param text the field text to parse
     */
    public void setRawText(String text) {
        String oldText = this.text;
        boolean wasResolved = resolved;

        // Same rules as parseValue, but it fires an update rather than a change event.
        this.text = text.trim();
        this.resolved = (this.text.trim().length() == 0);

        if (oldText != this.text) {
            if (wasResolved)
                super.fireValueUpdated(null, this.text);
            else
                super.fireValueUpdated(oldText, this.text);
        }
    }

    /**
     * Indicates that the attribute is not automatically reset
     * when changing assignments.
     *
     * @return whether the attribute stays intact when changing assignments
     */
    protected boolean isUnresolved() {
        return true;
    }

    /**
     * Writes the user data of this node to a stream.
     */
    protected void writeData(DataOutputStream stream) throws IOException {
        // Linked nodes write the parent's text, and resolved nodes write "". writeUTF throws
        // UTFDataFormatException above 65535 encoded bytes.
        stream.writeUTF(getText());
        stream.flush();
    }

    /**
     * Reads the user data of this node from a stream.
     */
    protected void readData(DataInputStream stream) {
        try {
            // An empty string read back marks the node resolved. An I/O failure leaves the node
            // unchanged.
            setRawText(stream.readUTF());
        } catch (IOException ex) {}
    }

    /**
     * Replaces the "createGUID()" macro with a newly generated identifier.
     */
    static String expandGuidMacro(String text) {
        String result;

        if ("createGUID()".equalsIgnoreCase(text))
            result = com.beltavia.app.tool.CopyrightText.newId();
        else
            result = text;
        return result;
    }
}
