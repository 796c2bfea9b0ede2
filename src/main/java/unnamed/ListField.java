/*
 * Holds a node of type code 8 with flags, a placeholder, a selected index, a maximum count and two
 * parallel string lists, items and values, and reads and writes them in a fixed binary order. The
 * lists are copied on the way in, and the getters hand back new arrays padded to the longer list's
 * length. Serialization places each list in an early section with a one-byte count when it has
 * fewer than 250 entries, or in a later section with an int count otherwise, and readBody mirrors
 * that layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Node type code 8. Its required flag is set through setReadOnly, and autoSubmit is reported
 * by allowsChildren.
 */
public final class ListField extends SceneNode {
  public ListField(final PageModel owner) {
    super(owner, (byte) 8);
  }

  public ListField(final ListField source) {
    super(source);
    this.setMultiSelect(source.getMultiSelect());
    this.setEnabled(source.getEnabled());
    this.setSorted(source.getSorted());
    this.setEditable(source.getEditable());
    // The raw arrays are passed, not the padded getter results, so the copy keeps the source's
    // exact list lengths.
    this.setItems(source.items);
    this.setValues(source.values);
    // getRequired gives the stored flag alone, whereas isReadOnly would also return true whenever
    // isFormReadOnly does.
    this.setReadOnly(source.getRequired());
    this.setAutoSubmit(source.allowsChildren());
    this.setPlaceholder(source.getPlaceholder());
    this.setSelectedIndex(source.getSelectedIndex());
    this.setHidden(source.getHidden());
    this.setMaxCount(source.getMaxCount());
  }

  @Override
  public Object clone() {
    return new ListField(this);
  }

  private boolean multiSelect = false;
  private boolean enabled = true;
  private boolean sorted = false;
  private boolean editable = false;
  private String[] items = null;
  private String[] values = null;
  private boolean required = false;
  private boolean autoSubmit = false;
  private String placeholder = "";
  private short selectedIndex = 0;
  private short maxCount = 0;
  private boolean hidden = false;

  public boolean getMultiSelect() {
    return this.multiSelect;
  }

  public void setMultiSelect(final boolean value) {
    this.multiSelect = value;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public void setEnabled(final boolean value) {
    this.enabled = value;
  }

  public boolean getSorted() {
    return this.sorted;
  }

  public void setSorted(final boolean value) {
    this.sorted = value;
  }

  public boolean getEditable() {
    return this.editable;
  }

  public void setEditable(final boolean value) {
    this.editable = value;
  }

  /**
   * Returns null for a null or empty list; otherwise a new array as long as the longer of items
   * and values, padded at the end with "EMPTY ITEM". With 2 items and 3 values the result has 3
   * entries, the last being the padding string.
   */
  public String[] getItems() {
    if (this.items == null) {
      return null;
    }
    if (this.items.length == 0) {
      return null;
    }

    final int count = this.maxLength();
    final String[] clone = new String[count];
    System.arraycopy(this.items, 0, clone, 0, this.items.length);

    for (int i = this.items.length; i < count; i++) {
      clone[i] = "EMPTY ITEM";
    }
    return clone;
  }

  /**
   * Keeps a shallow copy of the array, so later changes to the caller's array do not reach this
   * node; null clears the list.
   */
  public void setItems(final String[] value) {
    if (value != null) {
      this.items = new String[value.length];
      System.arraycopy(value, 0, this.items, 0, value.length);
    } else {
      this.items = null;
    }
  }

  /**
   * Same padding as getItems with "EMPTY VALUE" as the filler, so both getters return arrays of
   * equal length when both lists are non-empty.
   */
  public String[] getValues() {
    if (this.values == null) {
      return null;
    }
    if (this.values.length == 0) {
      return null;
    }

    final int count = this.maxLength();
    final String[] clone = new String[count];
    System.arraycopy(this.values, 0, clone, 0, this.values.length);

    for (int i = this.values.length; i < count; i++) {
      clone[i] = "EMPTY VALUE";
    }
    return clone;
  }

  public void setValues(final String[] value) {
    if (value != null) {
      this.values = new String[value.length];
      System.arraycopy(value, 0, this.values, 0, value.length);
    } else {
      this.values = null;
    }
  }

  /**
   * A null list counts as length 0, so with items null and 4 values the result is 4.
   */
  private int maxLength() {
    int valueCount = 0;
    int itemCount = 0;
    if (this.values != null) {
      valueCount = this.values.length;
    }
    if (this.items != null) {
      itemCount = this.items.length;
    }
    return Math.max(itemCount, valueCount);
  }

  /**
   * Being in a read-only form reports true regardless of the required flag.
   */
  @Override
  public boolean isReadOnly() {
    if (this.isFormReadOnly()) {
      return true;
    }
    return this.required;
  }

  public boolean getRequired() {
    return this.required;
  }

  @Override
  public void setReadOnly(final boolean value) {
    this.required = value;
  }

  @Override
  public boolean allowsChildren() {
    return this.autoSubmit;
  }

  public void setAutoSubmit(final boolean value) {
    this.autoSubmit = value;
  }

  public String getPlaceholder() {
    return this.placeholder;
  }

  public void setPlaceholder(final String value) {
    this.placeholder = value;
  }

  public short getSelectedIndex() {
    return this.selectedIndex;
  }

  public void setSelectedIndex(final short value) {
    this.selectedIndex = value;
  }

  public short getMaxCount() {
    return this.maxCount;
  }

  /**
   * Negative values are clamped to 0, so -5 is stored as 0.
   */
  public void setMaxCount(final short value) {
    this.maxCount = (short) Math.max(0, value);
  }

  public boolean getHidden() {
    return this.hidden;
  }

  public void setHidden(final boolean value) {
    this.hidden = value;
  }

  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeBoolean(this.multiSelect);
    output.writeBoolean(this.enabled);
    output.writeBoolean(this.sorted);
    output.writeBoolean(this.editable);
    // Lists under 250 entries go out here with a one-byte count; a null, empty or longer list
    // writes a count of 0 in this section.
    if ((this.items != null) && (this.items.length < 250)) {
      output.writeByte(this.items.length);
      for (int i = 0; i < this.items.length; i++) {
        output.writeUTF(this.items[i]);
      }
    } else {
      output.writeByte(0);
    }
    if ((this.values != null) && (this.values.length < 250)) {
      output.writeByte(this.values.length);
      for (int i = 0; i < this.values.length; i++) {
        output.writeUTF(this.values[i]);
      }
    } else {
      output.writeByte(0);
    }
    output.writeBoolean(this.required);
    output.writeBoolean(this.autoSubmit);
    output.writeUTF(this.placeholder);
    output.writeShort(this.selectedIndex);
    output.writeBoolean(this.hidden);
    // This section carries only lists of 250 or more entries, with an int count, so each list
    // appears in at most one section: 300 items write 0 above and 300 here, while 10 items write
    // 10 above and 0 here.
    if ((this.items != null) && (this.items.length >= 250)) {
      output.writeInt(this.items.length);
      for (int i = 0; i < this.items.length; i++) {
        output.writeUTF(this.items[i]);
      }
    } else {
      output.writeInt(0);
    }
    if ((this.values != null) && (this.values.length >= 250)) {
      output.writeInt(this.values.length);
      for (int i = 0; i < this.values.length; i++) {
        output.writeUTF(this.values[i]);
      }
    } else {
      output.writeInt(0);
    }
    output.writeUTF(this.name);
    output.writeShort(this.maxCount);
  };

  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.multiSelect = input.readBoolean();
      this.enabled = input.readBoolean();
      this.sorted = input.readBoolean();
      this.editable = input.readBoolean();
      // Masking with 0xFF reads the count as unsigned, 0 to 255.
      final int itemCount = input.readByte() & 0xFF;
      // A count of 0 leaves the items field unchanged, so a node whose list was null or empty when
      // written keeps its current list after reading.
      if ((itemCount > 0) && (itemCount < 250)) {
        this.items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
          this.items[i] = input.readUTF();
        }
      }
      final int valueCount = input.readByte() & 0xFF;
      if ((valueCount > 0) && (valueCount < 250)) {
        this.values = new String[valueCount];
        for (int i = 0; i < valueCount; i++) {
          this.values[i] = input.readUTF();
        }
      }
      this.required = input.readBoolean();
      this.autoSubmit = input.readBoolean();
      this.placeholder = input.readUTF();
      this.selectedIndex = input.readShort();
      this.hidden = input.readBoolean();
      // Only counts of 250 or more are taken from this section, matching writeBody, which writes 0
      // here otherwise.
      final int length0_Long = input.readInt();
      if (length0_Long >= 250) {
        this.items = readStrings(input, length0_Long);
      }
      final int length1_Long = input.readInt();
      if (length1_Long >= 250) {
        this.values = readStrings(input, length1_Long);
      }
      this.name = input.readUTF();
      this.maxCount = input.readShort();
    } catch (final IOException ex) {
    }
  };

  /**
   * Reads count strings in sequence; an IOException partway propagates to readBody, which catches
   * it, so the assignment is skipped and items or values stay as they were.
   */
  private static String[] readStrings(final DataInputStream input, final int count)
      throws IOException {
    final List<String> list = new ArrayList<String>();
    for (int i = 0; i < count; i++) {
      list.add(input.readUTF());
    }
    return list.toArray(new String[0]);
  }
}
