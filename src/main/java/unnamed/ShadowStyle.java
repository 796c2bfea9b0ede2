/*
 * Holds a node of type code 11 with a shadow color and an on/off flag, with depth pinned at -1 and
 * setDepth ignored. The copy constructor wraps the color in a new ArgbColor, while readBody loads
 * it into the existing one; both body methods use the same order, color int then flag.
 */
package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShadowStyle extends SceneNode {
  public ShadowStyle(final PageModel owner) {
    super(owner, (byte) 11);
    this.depth = -1;
  }

  public ShadowStyle(final ShadowStyle source) {
    super(source);
    this.setShadow(source.getShadow());
    this.setShadowColor(source.getShadowColor());
  }

  @Override
  public Object clone() {
    return new ShadowStyle(this);
  }

  @Override
  public int getDepth() {
    return -1;
  }

  @Override
  public void setDepth(final int depth) {
    // Read-only.
  }

  private ArgbColor shadowColor = new ArgbColor();
  private boolean shadow = false;

  public Color getShadowColor() {
    return this.shadowColor.toColor();
  }

  public void setShadowColor(final Color value) {
    this.shadowColor = new ArgbColor(value);
  }

  public boolean getShadow() {
    return this.shadow;
  }

  public void setShadow(final boolean value) {
    this.shadow = value;
  }

  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeInt(this.shadowColor.toArgb());
    output.writeBoolean(this.shadow);
  };

  /**
   * An IOException is caught, so a short stream leaves unread fields at their previous values.
   */
  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.shadowColor.setArgb(input.readInt());
      this.shadow = input.readBoolean();
    } catch (final IOException ex) {
    }
  };
}
