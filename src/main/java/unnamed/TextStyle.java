package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/// <summary>
///   Represents a text style.
/// </summary>
public class TextStyle extends SceneNode {
  /**
   * Node type code 13. Depth is pinned at -1, and getDepth and setDepth below keep it there.
   */
  public TextStyle(final PageModel owner) {
    super(owner, (byte) 13);
    this.depth = -1;
  }

  /**
   * Copies every style field through its setter, so the depth level is clamped again on the way
   * in. Colors are rewrapped in new ArgbColor objects rather than shared.
   */
  public TextStyle(final TextStyle source) {
    super(source);
    this.setOffsetRatio(source.getOffsetRatio());
    this.setSizeRatio(source.getSizeRatio());
    this.setFontSize(source.getFontSize());
    this.setAlignX(source.getAlignX());
    this.setAlignY(source.getAlignY());
    this.setDepthLevel(source.getDepthLevel());
    this.setLineStyle(source.getLineStyle());
    this.setFillColor(source.getFillColor());
    this.setBorderColor(source.getBorderColor());
    this.setUnderlined(source.getUnderlined());
    this.setText(source.getText());
    this.setMarginLeft(source.getMarginLeft());
    this.setMarginTop(source.getMarginTop());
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
  private ArgbColor borderColor = new ArgbColor(Color.BLACK);

  public Color getFillColor() {
    return this.fillColor.toColor();
  }

  public void setFillColor(final Color value) {
    this.fillColor = new ArgbColor(value);
  }

  public Color getBorderColor() {
    return this.borderColor.toColor();
  }

  public void setBorderColor(final Color value) {
    this.borderColor = new ArgbColor(value);
  }

  private float offsetRatio = 0.03f;
  private float sizeRatio = 0.2f;
  private byte fontSize = 12;
  private byte alignX = 0;
  private byte alignY = 0;
  private byte depthLevel = 0;
  private byte lineStyle = 0;
  private boolean underlined = false;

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

  public byte getFontSize() {
    return this.fontSize;
  }

  /**
   * The cast keeps only the low 8 bits, so values above 127 wrap: 200 is stored as -56.
   */
  public void setFontSize(final int value) {
    this.fontSize = (byte) value;
  }

  public byte getAlignX() {
    return this.alignX;
  }

  public void setAlignX(final int value) {
    this.alignX = (byte) value;
  }

  public byte getAlignY() {
    return this.alignY;
  }

  public void setAlignY(final int value) {
    this.alignY = (byte) value;
  }

  public byte getDepthLevel() {
    return this.depthLevel;
  }

  /**
   * The int is cut to a byte first, then clamped to 0..8. For example, 5 stays 5, -3 becomes 0,
   * and 300 becomes 44 after the cast and then 8.
   */
  public void setDepthLevel(final int value) {
    this.depthLevel = (byte) value;
    if (this.depthLevel < 0) {
      this.depthLevel = 0;
    }
    if (this.depthLevel > 8) {
      this.depthLevel = 8;
    }
  }

  public byte getLineStyle() {
    return this.lineStyle;
  }

  public void setLineStyle(final int value) {
    this.lineStyle = (byte) value;
  }

  public boolean getUnderlined() {
    return this.underlined;
  }

  public void setUnderlined(final boolean value) {
    this.underlined = value;
  }

  private String text = "";

  public String getText() {
    return this.text;
  }

  /**
   * Returns one entry per UTF-16 char, so a character outside the Basic Multilingual Plane gives
   * two entries.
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

  private byte marginLeft = 0;
  private byte marginTop = 0;
  private boolean visible = false;

  public byte getMarginLeft() {
    return this.marginLeft;
  }

  public void setMarginLeft(final int value) {
    this.marginLeft = (byte) value;
  }

  public byte getMarginTop() {
    return this.marginTop;
  }

  public void setMarginTop(final int value) {
    this.marginTop = (byte) value;
  }

  public boolean getVisible() {
    return this.visible;
  }

  public void setVisible(final boolean value) {
    this.visible = value;
  }

  /**
   * Field order here is the wire format and must match readBody step for step. Colors go as 32-bit
   * ARGB ints.
   */
  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeFloat(this.offsetRatio);
    output.writeFloat(this.sizeRatio);
    output.writeByte(this.fontSize);
    output.writeByte(this.alignX);
    output.writeByte(this.alignY);
    output.writeByte(this.depthLevel);
    output.writeByte(this.lineStyle);
    output.writeInt(this.fillColor.toArgb());
    output.writeInt(this.borderColor.toArgb());
    output.writeBoolean(this.underlined);
    // writeUTF throws when the encoded text exceeds 65535 bytes.
    output.writeUTF(this.text);
    output.writeByte(this.marginLeft);
    output.writeByte(this.marginTop);
    output.writeBoolean(this.filled);
    output.writeBoolean(this.visible);
  };

  /**
   * Values are stored as read, without the setters' casts or the 0..8 clamp on the depth level.
   * Colors are updated in place.
   */
  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.offsetRatio = input.readFloat();
      this.sizeRatio = input.readFloat();
      this.fontSize = input.readByte();
      this.alignX = input.readByte();
      this.alignY = input.readByte();
      this.depthLevel = input.readByte();
      this.lineStyle = input.readByte();
      this.fillColor.setArgb(input.readInt());
      this.borderColor.setArgb(input.readInt());
      this.underlined = input.readBoolean();
      this.text = input.readUTF();
      this.marginLeft = input.readByte();
      this.marginTop = input.readByte();
      this.filled = input.readBoolean();
      this.visible = input.readBoolean();
    } catch (final IOException ex) {
    }
  };
}
