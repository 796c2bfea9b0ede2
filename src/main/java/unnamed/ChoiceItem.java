package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Describes a choice value field.
 */
public final class ChoiceItem extends ValueNode {
    private String text = "";
    private boolean indexed = false;
    /**
     * Minus one means no index. markResolved restores it for indexed fields.
     */
    private int index = -1;

    /**
     * Both stay null until setOptions is called, and their lengths are never checked against each
     * other.
     */
    private String[] keys = null;
    private String[] labels = null;

    /**
     * Creates the standard instance.
     */
    public ChoiceItem() {
        super((byte) 3);
    }

    /**
     * Creates the standard instance.
     */
    public ChoiceItem(String name) {
        super((byte) 3, name);
    }

    /**
     * Creates the standard instance.
     */
    public ChoiceItem(String name, boolean indexed) {
        super((byte) 3, name);
        setIndexed(indexed);
    }

    /**
     * Creates the standard instance.
     */
    public ChoiceItem(String name, String text) {
        super((byte) 3, name);
        parseValue(text);
    }

    /**
     * Copy constructor.
     */
    public ChoiceItem(ChoiceItem item) {
        super(item);
        // The text is set before the index mode, so this parseValue runs its link check in text
        // mode.
        if (!item.isResolved())
            parseValue(item.getText());

        if (item.isIndexed()) {
            setIndexed(true);
            setListIndex(item.getListIndex());
        }
    }

    /**
     * Clones the entire data structure.
     */
    public Object clone() {
        ChoiceItem result = new ChoiceItem(this);

        if (isIndexed()) {
            result.setIndexed(true);
            result.setListIndex(getListIndex());
        }
        return result;
    }

    /**
     * Creates a bare copy with the same name and index mode.
     *
     * @return a copy with the same name and indexed mode
     */
    public ValueNode copy() {
        return new ChoiceItem(getName(), isIndexed());
    }

    /**
     * Copies user attributes without changing parents and children.
     *
     * @param node the object to copy from
     */
    public void copyFrom(ValueNode node) {
        super.copyFrom(node);

        if (node instanceof ChoiceItem) {
            setIndexed(((ChoiceItem)node).isIndexed());
            setListIndex(((ChoiceItem)node).getListIndex());
        }
    }

    /**
     * Indicates whether both nodes are semantically similar.
     * For choice items this is only true if both are indexed
     * or both are not indexed.
     */
    public boolean sameType(ValueNode node) {
        // The cast requires super.sameType to accept only ChoiceItem nodes. Any other type would
        // throw ClassCastException.
        if (super.sameType(node))
            return (isIndexed() == ((ChoiceItem)node).isIndexed());
        return false;
    }

    /**
     * Gets the parent node assuming it really is a ChoiceItem.
     *
     * @return the parent node
     */
    private ChoiceItem getParentItem() {
        return (ChoiceItem)parent;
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
     * Gets the text of this field.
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
        if (value instanceof String)
            parseValue(TextItem2.expandGuidMacro((String)value));
        else if (value instanceof Double)
            parseValue(String.valueOf(((Double)value).doubleValue()));
        else if (value instanceof Long)
            parseValue(String.valueOf(((Long)value).longValue()));
        else if (value instanceof Boolean)
            parseValue(String.valueOf(((Boolean)value).booleanValue()));
        else if (value instanceof Date)
            parseValue(DateFormat.getDateInstance().format((Date)value));
        else
            reset();    // illegal type
    }

    /**
     * Sets the field text from the given argument.
     * Linked fields are detached if the index or text differs from the parent.
     *
     * @param text the field text to parse
     */
    public void parseValue(String text) {
        String oldText = this.text;
        boolean wasResolved = resolved;

        // Unlike setRawText, null is accepted here and leaves the text null and the node resolved.
        this.text = (text == null ? null : text.trim());
        this.resolved = (this.text == null || this.text.trim().length() == 0);

        if (isLinked()) {
            ChoiceItem node = getParentItem();

            // Only the index is compared, and this method never changes it. Set the index before
            // calling this if it should count.
            if (isIndexed()) {
                if (node != null && getListIndex() != node.getListIndex())
                    detach();
            } else {
                // An equal text keeps the link, and a null text always detaches.
                if (node != null && !node.getText().equals(this.text))
                    detach();
            }
        }

        // This fires on every call, even when the text is unchanged.
        if (wasResolved)
            super.fireValueChanged(null, this.text);
        else
            super.fireValueChanged(oldText, this.text);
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
            setRawText(TextItem2.expandGuidMacro((String)value));
        } else if (value instanceof Double) {
            setRawText(String.valueOf(((Double)value).doubleValue()));
        } else if (value instanceof Long) {
            setRawText(String.valueOf(((Long)value).longValue()));
        } else if (value instanceof Boolean) {
            setRawText(String.valueOf(((Boolean)value).booleanValue()));
        } else if (value instanceof Date) {
            setRawText(DateFormat.getDateInstance().format((Date)value));
        } else
            reset();    // illegal type
    }

    /**
     * Sets the field text without performing assignment magic.
     *
     * @param text the field text that is not modified
     */
    public void setRawText(String text) {
        String oldText = this.text;
        boolean wasResolved = resolved;

        // Requires non-null text. Text that is empty after trimming marks the node resolved.
        this.text = text.trim();
        this.resolved = (this.text.trim().length() == 0);

        // This compares references, so an equal but distinct String still fires.
        if (oldText != this.text) {
            if (wasResolved)
                super.fireValueUpdated(null, this.text);
            else
                super.fireValueUpdated(oldText, this.text);
        }
    }

    /**
     * Resets the choice item's value.
     */
    public void reset() {
        // For indexed fields this also clears the index to minus one.
        markResolved(false);
    }

    /**
     * Sets the resolved state of the value, clearing the index
     * of indexed fields first.
     *
     * @param silent whether to skip the value-changed event
     */
    public void markResolved(boolean silent) {
        // The index is cleared whatever silent is, so both reset and markResolved drop it.
        if (isIndexed())
            setListIndex(-1);

        super.markResolved(silent);
    }

    /**
     * Indicates whether this field is an indexed field.
     * Indexed fields reference a field in a table by index,
     * independently of the field text.
     *
     * @return whether the field is indexed
     */
    public boolean isIndexed() {
        return indexed;
    }

    /**
     * Marks this field as an index field.
     * This flag enables or disables change detection when linked fields
     * need to consider the current index.
     *
     * @param indexed pass {@code true} to mark it as index field
     */
    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    /**
     * Gets the current index number or {@code -1} if none index
     * has been set.
     */
    public int getListIndex() {
        return index;
    }

    /**
     * Sets the index number.
     */
    public void setListIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the list options of this field.
     *
     * @param keys the keys that are mapped to the given labels
     * @param labels the strings shown in the popup
     */
    public void setOptions(String[] keys, String[] labels) {
        this.keys = null;
        this.labels = null;

        // The arrays are copied, so later changes to the caller's arrays do not show here. A null
        // argument stays null.
        if (keys != null) {
            this.keys = new String[keys.length];
            System.arraycopy(keys, 0, this.keys, 0, this.keys.length);
        }

        if (labels != null) {
            this.labels = new String[labels.length];
            System.arraycopy(labels, 0, this.labels, 0, this.labels.length);
        }

        // Listeners are told only after both arrays are replaced.
        fireListUpdated();
    }

    /**
     * Gets the list item keys in the popup window.
     */
    public String[] getKeys() {
        // This returns the internal array, so changes to it alter the options without any event.
        return keys;
    }

    /**
     * Gets the list item strings that are actually displayed.
     */
    public String[] getLabels() {
        return labels;
    }

    /**
     * Indicates that the attribute is not automatically reset
     * when changing assignments.
     *
     * @return whether the attribute stays intact when changing assignments.
     */
    protected boolean isUnresolved() {
        return true;
    }

    /**
     * Writes the user data of this node to a stream.
     */
    protected void writeData(DataOutputStream stream) throws IOException {
        // The layout is text, indexed flag, then the index only when indexed. The flag comes
        // first, so readData can decide from the stream itself.
        stream.writeUTF(getText());
        stream.writeBoolean(isIndexed());

        if (isIndexed())
            stream.writeInt(getListIndex());
        stream.flush();
    }

    /**
     * Reads the user data of this node from a stream.
     */
    protected void readData(DataInputStream stream) {
        // An I/O failure is dropped, leaving whatever was read so far.
        try {
            setRawText(stream.readUTF());
            setIndexed(stream.readBoolean());

            if (isIndexed())
                setListIndex(stream.readInt());
        } catch (IOException ex) {}
    }

    /**
     * Copies user attributes, the identifier, and parent/child
     * relationship from another object.
     *
     * @param node the object to copy from
     */
    public void assignFrom(ValueNode node) {
        if (node instanceof ChoiceItem) {
            ChoiceItem source = (ChoiceItem)node;

            // Options are copied only when the source has some. Otherwise the existing options
            // stay.
            if (source.getKeys() != null || source.getLabels() != null)
                setOptions(source.getKeys(), source.getLabels());
            // The index mode and index are set before the base class copies the rest.
            setIndexed(source.isIndexed());
            setListIndex(source.getListIndex());
        }
        super.assignFrom(node);
    }
}
