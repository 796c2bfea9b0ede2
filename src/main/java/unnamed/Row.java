package unnamed;

/**
 * Describes an entry in a {@link Table}.
 */
public class Row {
    private String name;
    private double value;
    private int[] indices;

    /**
     * This becomes null after detach, while name and value stay.
     */
    private ValueNode item;

    final Table owner;

    /**
     * Standard constructor for simple tables.
     *
     * @param owner the associated table instance
     * @param name the entry's name
     * @param value the entry's contents
     * @param indices {@code null} or list of table indices the node compared with
     * @param item the originating node
     */
    public Row(Table owner, String name, double value, int[] indices, ValueNode item) {
        this.owner = owner;
        this.name = name;
        this.value = value;
        this.item = item;

        // The array is copied, so later changes to the caller's array do not affect the row. Null
        // stays null.
        if (indices != null) {
            this.indices = new int[indices.length];
            System.arraycopy(indices, 0, this.indices, 0, indices.length);
        }
    }

    /**
     * Marks the entry as invalid.
     * We leave the text and value unchanged, but reset the attached item.
     */
    public void detach() {
        item = null;
    }

    /**
     * Gets the number of text lines contained in the entry's text.
     * It is one, if there are no newline char included.
     */
    public int getLineCount() {
        int lines, index;

        lines = 1;
        index = -1;

        // Each '\n' adds a line, so "a\nb\n" gives 3, counting the empty line after the last
        // newline. Requires a non-null name.
        while ((index = name.indexOf('\n', index + 1)) != -1)
            lines++;
        return lines;
    }

    /**
     * Gets the contents.
     *
     * @return the entry's contents
     */
    public String getName() { return name; }

    /**
     * Gets the entry's value used for arithmetic operations.
     *
     * @return the entry's value as a double number
     */
    public double getValue() { return value; }

    /**
     * Gets the list of item indices the row is compared with.
     *
     * @return {@code null} or the set of indices where the given tag occurs.
     */
    public int[] getIndices() { return indices; }

    /**
     * Retrieves the source node of the row which maintains the name and value.
     *
     * @return the table's source list item
     */
    public ValueNode getItem() { return item; }

    /**
     * Indicates whether the given index is among the indices of this entry.
     *
     * @param index the index to compare against
     * @return whether the index is contained in this entry's indices
     */
    public boolean containsIndex(int index) {
        // Rows built with null indices throw NullPointerException here.
        for (int j = 0; j < indices.length; j++)
            if (indices[j] == index)
                return true;
        return false;
    }
}
