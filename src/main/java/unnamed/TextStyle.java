/*
 * Holds a node of type code 13 with two float ratios, several byte settings, fill and bar colors,
 * a text string, segment numbers and two flags, with depth pinned at -1. The copy constructor
 * moves every property through its getter and setter, so the clamping in setSecurityLevel applies
 * to the copy, while readBody assigns fields directly without clamping. writeBody and readBody
 * share one field order, which must change in both places together.
 */
package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/// <summary>
///   Represents a text style.
/// </summary>
public class TextStyle extends SceneNode {
  public TextStyle(final PageModel owner) {
    super(owner, (byte) 13);
    this.depth = -1;
  }

  /**
   * Colors are copied as java.awt.Color values and rewrapped in new ArgbColor objects by the
   * setters.
   */
  public TextStyle(final TextStyle source) {
    super(source);
    this.setOffsetRatio(source.getOffsetRatio());
    this.setSizeRatio(source.getSizeRatio());
    this.setColumns(source.getColumns());
    this.setMinRows(source.getMinRows());
    this.setMaxRows(source.getMaxRows());
    this.setSecurityLevel(source.getSecurityLevel());
    this.setEncodingMode(source.getEncodingMode());
    this.setFillColor(source.getFillColor());
    this.setBarColor(source.getBarColor());
    this.setMacro(source.getMacro());
    this.setText(source.getText());
    this.setSegmentCount(source.getSegmentCount());
    this.setSegmentNumber(source.getSegmentNumber());
    this.setFilled(source.isFilled());
    this.setVisible(source.getVisible());
  }

  @Override
  public Object clone() {
    return new TextStyle(this);
  }

  @Override
  public int getDepth() {
    return -1;
  }

  @Override
  public void setDepth(final int depth) {
    // Read-only.
  }

  public boolean isFilled() {
    return this.filled;
  }

  public void setFilled(final boolean value) {
    this.filled = value;
  }

  private boolean filled = false;
  private ArgbColor fillColor = new ArgbColor(Color.WHITE);
  private ArgbColor barColor = new ArgbColor(Color.BLACK);

  public Color getFillColor() {
    return this.fillColor.toColor();
  }

  public void setFillColor(final Color value) {
    this.fillColor = new ArgbColor(value);
  }

  public Color getBarColor() {
    return this.barColor.toColor();
  }

  public void setBarColor(final Color value) {
    this.barColor = new ArgbColor(value);
  }

  private float offsetRatio = 0.03f;
  private float sizeRatio = 0.2f;
  private byte columns = 12;
  private byte minRows = 0;
  private byte maxRows = 0;
  private byte securityLevel = 0;
  private byte encodingMode = 0;
  private boolean macro = false;

  public float getOffsetRatio() {
    return this.offsetRatio;
  }

  public void setOffsetRatio(final float value) {
    this.offsetRatio = value;
  }

  public float getSizeRatio() {
    return this.sizeRatio;
  }

  public void setSizeRatio(final float value) {
    this.sizeRatio = value;
  }

  public byte getColumns() {
    return this.columns;
  }

  /**
   * The int is narrowed to its low 8 bits, as in the other int setters here, so 260 is stored as
   * 4.
   */
  public void setColumns(final int value) {
    this.columns = (byte) value;
  }

  public byte getMinRows() {
    return this.minRows;
  }

  public void setMinRows(final int value) {
    this.minRows = (byte) value;
  }

  public byte getMaxRows() {
    return this.maxRows;
  }

  public void setMaxRows(final int value) {
    this.maxRows = (byte) value;
  }

  public byte getSecurityLevel() {
    return this.securityLevel;
  }

  /**
   * The cast happens before the clamp, so the result depends on the low 8 bits: 5 stays 5, 20
   * becomes 8, 300 becomes 44 and then 8, and 250 becomes -6 and then 0.
   */
  public void setSecurityLevel(final int value) {
    this.securityLevel = (byte) value;
    if (this.securityLevel < 0) {
      this.securityLevel = 0;
    }
    if (this.securityLevel > 8) {
      this.securityLevel = 8;
    }
  }

  public byte getEncodingMode() {
    return this.encodingMode;
  }

  public void setEncodingMode(final int value) {
    this.encodingMode = (byte) value;
  }

  public boolean getMacro() {
    return this.macro;
  }

  public void setMacro(final boolean value) {
    this.macro = value;
  }

  private String text = "";

  public String getText() {
    return this.text;
  }

  /**
   * Each UTF-16 char becomes one int, so a character outside the Basic Multilingual Plane yields
   * two entries, one per surrogate; "AB" gives {65, 66} and an empty text gives an empty array.
   */
  public int[] toCharCodes() {
    final char[] chars = this.text.toCharArray();
    if (chars != null) {
      final int[] ints = new int[chars.length];
      for (int i = 0; i < chars.length; i++) {
        ints[i] = chars[i];
      }
      return ints;
    }
    return null;
  }

  public void setText(final String value) {
    this.text = value;
  }

  private byte segmentCount = 0;
  private byte segmentNumber = 0;
  private boolean visible = false;

  public byte getSegmentCount() {
    return this.segmentCount;
  }

  public void setSegmentCount(final int value) {
    this.segmentCount = (byte) value;
  }

  public byte getSegmentNumber() {
    return this.segmentNumber;
  }

  public void setSegmentNumber(final int value) {
    this.segmentNumber = (byte) value;
  }

  public boolean getVisible() {
    return this.visible;
  }

  public void setVisible(final boolean value) {
    this.visible = value;
  }

  /**
   * Fifteen fields go out: the ratios as 4-byte floats, the colors as ARGB ints, and the text with
   * writeUTF, which throws if its modified UTF-8 form exceeds 65535 bytes.
   */
  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeFloat(this.offsetRatio);
    output.writeFloat(this.sizeRatio);
    output.writeByte(this.columns);
    output.writeByte(this.minRows);
    output.writeByte(this.maxRows);
    output.writeByte(this.securityLevel);
    output.writeByte(this.encodingMode);
    output.writeInt(this.fillColor.toArgb());
    output.writeInt(this.barColor.toArgb());
    output.writeBoolean(this.macro);
    output.writeUTF(this.text);
    output.writeByte(this.segmentCount);
    output.writeByte(this.segmentNumber);
    output.writeBoolean(this.filled);
    output.writeBoolean(this.visible);
  };

  /**
   * A caught IOException leaves the fields read so far updated and the rest unchanged.
   */
  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.offsetRatio = input.readFloat();
      this.sizeRatio = input.readFloat();
      this.columns = input.readByte();
      this.minRows = input.readByte();
      this.maxRows = input.readByte();
      // The security level is stored as read, so a stream can set values outside 0 to 8 that
      // setSecurityLevel would clamp.
      this.securityLevel = input.readByte();
      this.encodingMode = input.readByte();
      // Colors are written into the existing ArgbColor objects instead of being replaced.
      this.fillColor.setArgb(input.readInt());
      this.barColor.setArgb(input.readInt());
      this.macro = input.readBoolean();
      this.text = input.readUTF();
      this.segmentCount = input.readByte();
      this.segmentNumber = input.readByte();
      this.filled = input.readBoolean();
      this.visible = input.readBoolean();
    } catch (final IOException ex) {
    }
  };
}
