/*
 * Holds a node of type code 22 that carries a label string, two colors, an italic flag and a set
 * of small numeric and boolean settings, and reads and writes them in a fixed binary order. Its
 * depth is pinned at -1 and its bounds are kept square, so any change of width, height or bounds
 * sets both sides to one value. The copy constructor goes through the public getters and setters,
 * while readBody and writeBody work on the fields directly and must list them in the same order.
 */
package unnamed;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LabelStyle extends SceneNode {
  public LabelStyle(final PageModel owner) {
    super(owner, (byte) 22);
    // Sets the stored depth to -1 so the field matches what getDepth returns.
    this.depth = -1;
  }

  /**
   * Colors pass through the getters as java.awt.Color values and the setters wrap them in fresh
   * ArgbColor objects, so the copy shares no ArgbColor with the source.
   */
  public LabelStyle(final LabelStyle source) {
    super(source);
    this.setLabel(source.getLabel());
    this.setItalic(source.getItalic());
    this.setBackgroundColor(source.getBackgroundColor());
    this.setForegroundColor(source.getForegroundColor());
    this.setBorderWidth(source.getBorderWidth());
    this.setErrorCorrection(source.getErrorCorrection());
    this.setModuleSize(source.getModuleSize());
    this.setEnabled(source.getEnabled());
    this.setFocusable(source.getFocusable());
    this.setIndent(source.getIndent());
    this.setQuietZone(source.getQuietZone());
    this.setOrientation(source.getOrientation());
    this.setTransparent(source.getTransparent());
    this.setColumnSpan(source.getColumnSpan());
    this.setRowSpan(source.getRowSpan());
  }

  @Override
  public Object clone() {
    return new LabelStyle(this);
  }

  /**
   * Returns -1 whatever the depth field holds, and setDepth ignores its argument, so the value
   * cannot be changed through these methods.
   */
  @Override
  public int getDepth() {
    return -1;
  }

  @Override
  public void setDepth(final int depth) {
    // Read-only.
  }

  private String label = "";
  private boolean italic = false;
  private ArgbColor backgroundColor = new ArgbColor(255, 255, 255);
  private ArgbColor foregroundColor = new ArgbColor();
  private byte borderWidth = 4;
  /**
   * The default error correction level comes from LabelRenderer and is narrowed to a byte.
   */
  private byte errorCorrection = (byte) LabelRenderer.DEFAULT_ERROR_CORRECTION;
  private byte moduleSize = 1;
  private boolean enabled = true;
  private boolean focusable = true;
  private byte indent = 0;
  private byte quietZone = 0;
  private byte orientation = 1;
  private boolean transparent = false;
  private byte columnSpan = 1;
  private byte rowSpan = 1;

  public String getLabel() {
    return this.label;
  }

  public void setLabel(final String value) {
    this.label = value;
  }

  public boolean getItalic() {
    return this.italic;
  }

  public void setItalic(final boolean value) {
    this.italic = value;
  }

  public Color getBackgroundColor() {
    return this.backgroundColor.toColor();
  }

  public void setBackgroundColor(final Color value) {
    this.backgroundColor = new ArgbColor(value);
  }

  public Color getForegroundColor() {
    return this.foregroundColor.toColor();
  }

  public void setForegroundColor(final Color value) {
    this.foregroundColor = new ArgbColor(value);
  }

  public byte getBorderWidth() {
    return this.borderWidth;
  }

  /**
   * The int is narrowed with a cast that keeps the low 8 bits, so 300 is stored as 44 and 200 as
   * -56; every int setter in this class narrows the same way.
   */
  public void setBorderWidth(final int value) {
    this.borderWidth = (byte) value;
  }

  public byte getErrorCorrection() {
    return this.errorCorrection;
  }

  public void setErrorCorrection(final int value) {
    this.errorCorrection = (byte) value;
  }

  public byte getModuleSize() {
    return this.moduleSize;
  }

  public void setModuleSize(final int value) {
    this.moduleSize = (byte) value;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public void setEnabled(final boolean value) {
    this.enabled = value;
  }

  public boolean getFocusable() {
    return this.focusable;
  }

  public void setFocusable(final boolean value) {
    this.focusable = value;
  }

  public byte getIndent() {
    return this.indent;
  }

  public void setIndent(final int value) {
    this.indent = (byte) value;
  }

  public byte getQuietZone() {
    return this.quietZone;
  }

  public void setQuietZone(final int value) {
    this.quietZone = (byte) value;
  }

  /**
   * Returns the byte widened to int, so a value stored from 200 comes back as -56.
   */
  public int getOrientation() {
    return this.orientation;
  }

  public void setOrientation(final int value) {
    this.orientation = (byte) value;
  }

  public boolean getTransparent() {
    return this.transparent;
  }

  public void setTransparent(final boolean value) {
    this.transparent = value;
  }

  public byte getColumnSpan() {
    return this.columnSpan;
  }

  public void setColumnSpan(final int value) {
    this.columnSpan = (byte) value;
  }

  public byte getRowSpan() {
    return this.rowSpan;
  }

  public void setRowSpan(final int value) {
    this.rowSpan = (byte) value;
  }

  /**
   * Both sides take the larger of the two extents, so a 10 by 4 rectangle becomes 10 by 10 at the
   * same x and y.
   */
  @Override
  public void setBounds(final Rectangle2D bounds) {
    this.x = (float) bounds.getX();
    this.y = (float) bounds.getY();
    this.width = (float) Math.max(bounds.getWidth(), bounds.getHeight());
    this.height = (float) Math.max(bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Width and height are set together so the node stays square; setHeight does the same.
   */
  @Override
  public void setWidth(final float value) {
    this.height = value;
    this.width = value;
  }

  @Override
  public void setHeight(final float value) {
    this.width = value;
    this.height = value;
  }

  /**
   * Writes fifteen fields in a fixed order that readBody reads back one for one; the label goes
   * out with writeUTF, which throws if its modified UTF-8 form exceeds 65535 bytes, and each color
   * goes out as one int from toArgb.
   */
  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeUTF(this.label);
    output.writeBoolean(this.italic);
    output.writeInt(this.backgroundColor.toArgb());
    output.writeInt(this.foregroundColor.toArgb());
    output.writeByte(this.borderWidth);
    output.writeByte(this.errorCorrection);
    output.writeByte(this.moduleSize);
    output.writeBoolean(this.enabled);
    output.writeBoolean(this.focusable);
    output.writeByte(this.indent);
    output.writeByte(this.quietZone);
    output.writeByte(this.orientation);
    output.writeBoolean(this.transparent);
    output.writeByte(this.columnSpan);
    output.writeByte(this.rowSpan);
  };

  /**
   * If the stream fails partway, the IOException is caught here, so fields read before the failure
   * keep their new values while the rest keep their previous ones.
   */
  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.label = input.readUTF();
      this.italic = input.readBoolean();
      // Colors are loaded into the existing ArgbColor objects with setArgb rather than replaced as
      // the setters do.
      this.backgroundColor.setArgb(input.readInt());
      this.foregroundColor.setArgb(input.readInt());
      this.borderWidth = input.readByte();
      this.errorCorrection = input.readByte();
      this.moduleSize = input.readByte();
      this.enabled = input.readBoolean();
      this.focusable = input.readBoolean();
      this.indent = input.readByte();
      this.quietZone = input.readByte();
      this.orientation = input.readByte();
      this.transparent = input.readBoolean();
      this.columnSpan = input.readByte();
      this.rowSpan = input.readByte();
    } catch (final IOException ex) {
    }
  };
}
