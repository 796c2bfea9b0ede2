package unnamed;

import java.util.ArrayList;

/**
 * Base class for tables of entries that reference value nodes.
 */
public abstract class Table {
    /**
     * This holds Row objects only. getEntry and detachAll cast each element.
     */
    ArrayList entries = new ArrayList();

    /** The field providing the source text. */
    private ChoiceItem source;

    /**
     * Detaches the nodes of all entries in the table.
     */
    public void detachAll() {
        // This clears each row's node but keeps the rows with their names and values.
        for (int j = 0; j < entries.size(); j++)
            ((Row)entries.get(j)).detach();
    }

    /**
     * Retrieves the index of the column that shows the listing note.
     *
     * @return the column index, -1 for none
     */
    public abstract int getStatusIndex();

    /**
     * Retrieves the number of entries in the table.
     *
     * @return the number of entries
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Sets the field providing the source text.
     */
    public void setSource(ChoiceItem node) {
        source = node;
    }

    /**
     * Returns the text of the source field or the empty string.
     */
    public String getSourceText() {
        // The result is empty both without a source and when the source is resolved.
        return (source != null ? source.getText() : "");
    }

    /**
     * Adds an entry to the table.
     */
    protected void addEntry(String name, double value, int[] indices, ValueNode node) {
        entries.add(new Row(this, name, value, indices, node));
    }

    /**
     * Retrieves the entry at the given index or {@code null}.
     */
    public Row getEntry(int index) {
        // Out-of-range indices, including negative ones, give null instead of throwing.
        if (index >= 0 && index < entries.size())
            return (Row)entries.get(index);
        return null;
    }

    /**
     * Called for a range of entries.
     * The default implementation does nothing.
     *
     * @param first the first index
     * @param last the last index
     */
    public void onChange(int first, int last) {
    }
}
