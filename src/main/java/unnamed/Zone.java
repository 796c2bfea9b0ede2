/*
 * Named zone that holds Item2 objects in a map keyed by item id, plus position, level, flags and
 * count. write and writeSorted emit the same layout: two UTF strings, the kind byte, flags, level,
 * position, count, the item count, then each item's record. They differ only in item order. read
 * parses that layout and merges the items into the map. Equality and hash derive from the toString
 * text, not from the items or the position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Zone holding items by their id.
 *
 */
public final class Zone {

    private Map items;
    private String name = "";
    private String label = "";
    private byte kind = 0x00;
    private int level;
    private int flags;
    private float posX;
    private float posY;
    private int count;
    private double scale = 1.0d;

    public Zone() {
        items = new HashMap(50);
        flags = 0x0;
        level = 0;
    }

    public boolean isFlagged() {
        // Only bit 0 of flags counts: flags 3 is flagged, flags 2 is not.
        return (flags & 0x1) != 0;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void putItem(final Item2 newItem) {
        // Item2.hashCode returns the id, so an item whose id is already present replaces the
        // earlier one.
        items.put(new Integer(newItem.hashCode()), newItem);
    }

    public Item2 getItem(final int idx) {
        Integer id = new Integer(idx);
        if (items.containsKey(id)) {
            return (Item2) items.get(id);
        }
        return null;
    }

    public boolean containsItem(final int idx) {
        return items.containsKey(new Integer(idx));
    }

    public int size() {
        return items.size();
    }

    public Iterator entries() {
        return items.entrySet().iterator();
    }

    @Override
    public String toString() {
        StringBuffer which = new StringBuffer();
        which.append(label);
        which.append("+");
        which.append(name);
        which.append("+");
        // Example: label "a", name "b", kind 2, flags 1, level 3 and scale 1.0 yield
        // "a+b+2+1+3+1.0"; items, position and count play no part.
        which.append(kind);
        which.append("+");
        which.append(flags);
        which.append("+");
        which.append(level);
        which.append("+");
        which.append(scale);
        return which.toString();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Zone)) {
            return false;
        }
        Zone other = (Zone) obj;
        return (this.hashCode() == other.hashCode());
    }

    public void write(final DataOutputStream d) throws IOException {
        Iterator it;

        d.writeUTF(name);
        d.writeUTF(label);
        d.writeByte(kind);
        d.writeInt(flags);
        d.writeInt(level);
        d.writeFloat(posX);
        d.writeFloat(posY);
        d.writeInt(count);

        d.writeInt(size());
        it = entries();
        // HashMap iteration order is unspecified, so the item order in the stream may vary between
        // runs; writeSorted fixes the order.
        while (it.hasNext()) {
            ((Item2) ((Map.Entry) it.next()).getValue()).write(d);
        }

        d.flush();
    }

    public void read(final DataInputStream d) throws IOException {
        int numItems;
        name = d.readUTF();
        label = d.readUTF();
        kind = d.readByte();
        flags = d.readInt();
        level = d.readInt();
        posX = d.readFloat();
        posY = d.readFloat();
        count = d.readInt();

        numItems = d.readInt();
        // Items are added to whatever the map already holds; the map is not cleared first.
        for (int i = 0; i < numItems; i++) {
            Item2 item2;
            item2 = new Item2();
            item2.read(d);
            putItem(item2);
        }
    }

    /**
     * Writes this Zone with all items in sorted key order.
     * @param d DataOutputStream
     * @throws IOException IOException
     */
    public void writeSorted(final DataOutputStream d) throws IOException {

        d.writeUTF(name);
        d.writeUTF(label);
        d.writeByte(kind);
        d.writeInt(flags);
        d.writeInt(level);
        d.writeFloat(posX);
        d.writeFloat(posY);
        d.writeInt(count);

        d.writeInt(size());
        Integer[] keys;
        // Sorting the id keys ascending makes the stream depend only on the content, e.g. ids 7,
        // -2 and 5 are written as -2, 5, 7.
        keys = (Integer[]) items.keySet().toArray(new Integer[0]);
        Arrays.sort(keys);

        int zero = 0;
        while (zero < keys.length) {
            Item2 obj;
            obj = (Item2) items.get(keys[zero]);
            obj.write(d);
            obj = null;
            zero++;
        }
        d.flush();
    }
}
