package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node type code 6. Its selected state is set through onSelectedChanged and read through isGroup,
 * and expanded is reported by allowsChildren.
 */
public final class ToggleItem extends SceneNode {
  public ToggleItem(final PageModel owner) {
    super(owner, (byte) 6);
  }

  public ToggleItem(final ToggleItem source) {
    super(source);
    this.onSelectedChanged(source.isGroup());
    this.setExpanded(source.allowsChildren());
    this.setCaption(source.getCaption());
    this.setLocked(source.getLocked());
  }

  @Override
  public Object clone() {
    return new ToggleItem(this);
  }

  private boolean selected = false;
  private boolean expanded = false;
  private String caption = "";
  private boolean locked = false;

  /**
   * Being in a read-only form overrides the stored selection and reports true.
   */
  @Override
  public boolean isGroup() {
    if (this.isFormReadOnly()) {
      return true;
    }
    return this.selected;
  }

  @Override
  public void onSelectedChanged(final boolean value) {
    this.selected = value;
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

  /**
   * The base node name is written last, after the toggle fields, and readBody reads in the same
   * order.
   */
  @Override
  protected void writeBody(final DataOutputStream output) throws IOException {
    output.writeBoolean(this.selected);
    output.writeBoolean(this.expanded);
    output.writeUTF(this.caption);
    output.writeBoolean(this.locked);
    output.writeUTF(this.name);
  };

  @Override
  protected void readBody(final DataInputStream input) {
    try {
      this.selected = input.readBoolean();
      this.expanded = input.readBoolean();
      this.caption = input.readUTF();
      this.locked = input.readBoolean();
      this.name = input.readUTF();
    } catch (final IOException ex) {
    }
  };
}
