/*
 * Holds a node of type code 6 with read-only, expanded and locked flags and a caption, and writes
 * them followed by the inherited name in one fixed order that readBody reads back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node type code 6. Its read-only state is set through setReadOnly and read through isReadOnly,
 * and expanded is reported by allowsChildren.
 */
public final class ToggleItem extends SceneNode {
  public ToggleItem(final PageModel owner) {
    super(owner, (byte) 6);
  }

  public ToggleItem(final ToggleItem source) {
    super(source);
    // isReadOnly also returns true when isFormReadOnly does, so a copy made inside a read-only
    // form stores readOnly as true even if the source's own flag is false.
    this.setReadOnly(source.isReadOnly());
    this.setExpanded(source.allowsChildren());
    this.setCaption(source.getCaption());
    this.setLocked(source.getLocked());
  }

  @Override
  public Object clone() {
    return new ToggleItem(this);
  }

  private boolean readOnly = false;
  private boolean expanded = false;
  private String caption = "";
  private boolean locked = false;

  /**
   * Being in a read-only form overrides the stored read-only state and reports true.
   */
  @Override
  public boolean isReadOnly() {
    if (this.isFormReadOnly()) {
      return true;
    }
    return this.readOnly;
  }

  @Override
  public void setReadOnly(final boolean value) {
    this.readOnly = value;
  }

  @Override
  public boolean allowsChildren() {
    return this.expanded;
  }

  public void setExpanded(final boolean value) {
    this.expanded = value;
  }

  public String getCaption() {
    return this.caption;
  }

  public void setCaption(final String value) {
    this.caption = value;
  }

  public boolean getLocked() {
    return this.locked;
  }

  public void setLocked(final boolean value) {
    this.locked = value;
  }

  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    // The stored flag is written, not isReadOnly, so the form's read-only state is not saved.
    output.writeBoolean(this.readOnly);
    output.writeBoolean(this.expanded);
    output.writeUTF(this.caption);
    output.writeBoolean(this.locked);
    output.writeUTF(this.name);
  };

  /**
   * An IOException is caught, leaving fields read before it updated and the rest unchanged.
   */
  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.readOnly = input.readBoolean();
      this.expanded = input.readBoolean();
      this.caption = input.readUTF();
      this.locked = input.readBoolean();
      this.name = input.readUTF();
    } catch (final IOException ex) {
    }
  };
}
