package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Describes a long integer value field.
 */
public final class LongItem extends ValueNode {
    /**
     * In negative mode every stored value is forced to zero or below. isNegative reports this
     * flag.
     */
    private boolean negative = false;
    private boolean zeroPadded = false;
    /**
     * Minus one means no digit count. Zero padding applies only when this is positive.
     */
    private byte digits = -1;

    private long value;

    /**
     * Creates the standard instance.
     */
    public LongItem() {
        super((byte) 1);
    }

    /**
     * Creates the standard instance.
     */
    public LongItem(String name) {
        super((byte) 1, name);
    }

    /**
     * Creates the standard instance.
     */
    public LongItem(String name, boolean negative) {
        super((byte) 1, name);
        this.negative = negative;
    }

    /**
     * Creates the standard instance.
     */
    public LongItem(String name, long value) {
        super((byte) 1, name);
        setValue(value);
    }

    /**
     * Copy constructor.
     */
    public LongItem(LongItem item) {
        super(item);
        // The sign mode is copied before the value, so setValue below applies it to the copied
        // number.
        this.negative = item.isNegative();
        this.zeroPadded = item.getZeroPadded();
        this.digits = (byte)item.getDigits();

        // A resolved source copies no value, so the field keeps its default of zero.
        if (!item.isResolved())
            setValue(item.getValue());
    }

    /**
     * Clones the entire data structure.
     */
    public Object clone() {
        return new LongItem(this);
    }

    /**
     * Creates a bare copy with the same name and sign mode.
     */
    public ValueNode copy() {
        return new LongItem(getName(), isNegative());
    }

    /**
     * Copies user attributes without changing parents and children
     * or the unique identifier.
     *
     * @param node the object to copy from
     */
    public void copyFrom(ValueNode node) {
        super.copyFrom(node);

        if (node instanceof LongItem) {
            setNegative(((LongItem)node).isNegative());
            setZeroPadded(((LongItem)node).getZeroPadded());
            setDigits(((LongItem)node).getDigits());
        }
    }

    /**
     * Indicates whether the value is kept as a negative value.
     */
    public boolean isNegative() {
        return negative;
    }

    /**
     * Sets whether we refer to a negative value.
     */
    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    /**
     * Indicates whether the node is printed in full digits, not
     * supressing leading zeroes.
     */
    public boolean getZeroPadded() {
        return zeroPadded;
    }

    /**
     * Indicates whether the node is printed with all digits,
     * not suppressing leading zeroes.
     *
     * @param zeroPadded whether the node should use all digits
     */
    public void setZeroPadded(boolean zeroPadded) {
        this.zeroPadded = zeroPadded;
    }

    /**
     * Gives the number of digits used when printing the value.
     */
    public int getDigits() {
        return digits;
    }

    /**
     * Sets the number of digits used when printing the value.
     */
    public void setDigits(int digits) {
        // Only the low eight bits are kept, so 300 becomes 44 and 200 becomes -56.
        this.digits = (byte)digits;
    }

    /**
     * Gets the parent node assuming it really is a LongItem.
     *
     * @return the parent node
     */
    private LongItem getParentItem() {
        return (LongItem)parent;
    }

    /**
     * Possibly transforms a value coming from a formula to
     * a more appropriate representation.
     */
    public Object computeValue() {
        // Resolved nodes yield null rather than a number.
        if (isResolved())
            return null;

        if (isLinked()) {
            Object result;

            // A negative-mode link turns the parent's value negative, so 7 and -7 both give -7.
            // Otherwise the parent's computed form passes through unchanged.
            if (isNegative())
                result = new Long(-Math.abs(getParentItem().getValue()));
            else
                result = getParentItem().computeValue();
            return result;
        }

        return new Long(this.value);
    }


    /**
     * Gets the value.
     */
    public long getValue() {
        // Linked nodes read through to the parent, and through each further parent in a chain of
        // links.
        if (isLinked()) {
            if (isNegative())
                return -Math.abs(getParentItem().getValue());
            else
                return getParentItem().getValue();
        } else
            return value;
    }

    /**
     * Gets the value as text, padded with leading zeros if requested.
     */
    public String getFormattedValue() {
        String result;

        // Resolved nodes give "". With padding and 5 digits, 42 gives "00042" and -42 gives
        // "-00042". Longer numbers are not cut, so 1234567 stays "1234567".
        if (isResolved())
            result = "";
        else if (getZeroPadded() && getDigits() > 0)
            result = new DecimalFormat(zeros(getDigits())).format(getValue());
        else
            result = String.valueOf(getValue());
        return result;
    }

    /**
     * Gets a string of zeros of specified length.
     */
    private static String zeros(int len) {
        char[] chars = new char[len];

        for (int j = 0; j < chars.length; j++)
            chars[j] = '0';

        return new String(chars);
    }

    /**
     * Sets a generic value, trying to transform it to a long
     * if possible.
     */
    public void setValue(Object value) {
        if (value instanceof Number) {
            setNumber((Number)value);
        } else if (value instanceof String) {
            try {
                setValue(Long.parseLong((String)value));
            } catch (NumberFormatException ex) {
                reset(); // not a number
            }
        } else
            reset();    // illegal type
    }

    /**
     * Sets the value from the given number.
     */
    public void setNumber(Number value) {
        if (value == null) {
            reset();
            return;
        }
        setValue(value.longValue());
    }

    /**
     * Sets the current value.
     */
    public void setValue(long newValue) {
        long oldValue = this.value;
        boolean wasResolved = resolved;

        this.value = newValue;
        this.resolved = false;
        // This runs after storing, so the sign mode overrides the argument and 12 becomes -12.
        // Math.abs(Long.MIN_VALUE) is still negative, so that value stays as it is.
        if (isNegative())
            this.value = -Math.abs(this.value);

        // A value that no longer matches the parent ends the link. An equal value keeps it.
        if (isLinked()) {
            LongItem node = getParentItem();

            if (node != null && this.value != (isNegative() ? -Math.abs(node.getValue()) : node.getValue()))
                detach();
        }

        // After a resolved state there is no meaningful old value, so listeners get null.
        if (wasResolved)
            super.fireValueChanged(null, new Long(this.value));
        else
            super.fireValueChanged(new Long(oldValue), new Long(this.value));
    }

    /**
     * Parses a long value from the given string.
     */
    public void parseValue(String text) {
        try {
            setValue(Long.parseLong(text));
        } catch (NumberFormatException ex) {
            reset();
        }
    }

    /**
     * Sets the value bypassing the automatic "detach" mechanism.
     * This method is intended for external changes to an object.
     *
     * @param value the new value to be set
     * @see setValue
     */
    public void applyValue(Object value) {
        if (value instanceof Number) {
            setRawNumber((Number)value);
        } else if (value instanceof String) {
            try {
                setRawValue(Long.parseLong((String)value));
            } catch (NumberFormatException ex) {
                reset(); // not a number
            }
        } else
            reset();    // illegal type
    }

    /**
     * Sets the value from the given number bypassing the
     * automatic "detach" mechanism.
     */
    public void setRawNumber(Number value) {
        if (value == null) {
            reset();
            return;
        }
        setRawValue(value.longValue());
    }

    /**
     * Sets the current value bypassing the automatic "detach" mechanism.
     */
    public void setRawValue(long newValue) {
        // Same rules as setValue(long), but it never detaches and it fires an update rather than a
        // change event.
        long oldValue = this.value;
        boolean wasResolved = resolved;

        this.value = newValue;
        this.resolved = false;
        if (isNegative())
            this.value = -Math.abs(this.value);

        if (wasResolved)
            super.fireValueUpdated(null, new Long(this.value));
        else
            super.fireValueUpdated(new Long(oldValue), new Long(this.value));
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
        // The layout is sign flag, then the value only when not resolved, then padding flag, then
        // digit byte. readData must be in the same resolved state, or the later fields are read
        // from the wrong bytes.
        stream.writeBoolean(isNegative());

        if (!isResolved())
            stream.writeLong(getValue());

        stream.writeBoolean(getZeroPadded());
        stream.writeByte(getDigits());
        stream.flush();
    }

    /**
     * Reads the user data of this node from a stream.
     */
    protected void readData(DataInputStream stream) {
        // An I/O failure is dropped, leaving the fields read so far and the old values of the
        // rest.
        try {
            // The sign flag is read first so that setRawValue applies it to the value.
            this.negative = stream.readBoolean();
            if (!isResolved())
                setRawValue(stream.readLong());
            this.zeroPadded = stream.readBoolean();
            this.digits = stream.readByte();
        } catch (IOException ex) {}
    }

    /**
     * Compares a node with another one, indicating equality
     * if both items have the same name, value and sign mode.
     */
    public boolean equals(Object node) {
        if (this == node)
            return true;
        if (!(node instanceof LongItem))
            return false;

        LongItem item = (LongItem)node;

        // Names match ignoring case. Values are compared through getValue, so linked nodes compare
        // their parent's value.
        if (!getName().equalsIgnoreCase(item.getName()))
            return false;
        if (getValue() != item.getValue())
            return false;
        if (isNegative() != item.isNegative())
            return false;
        return true;
    }
}
