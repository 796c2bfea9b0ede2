package unnamed;

import javax.swing.DefaultBoundedRangeModel;

/**
 * A range model for the scroll bar that carries a dragging flag.
 */
class DraggableRangeModel extends DefaultBoundedRangeModel {
  /**
   * Only stored here. It changes neither the range values nor the change events.
   */
  private boolean dragging = false;

  /**
   * Only delegates to the superclass.
   */
  @Override
  protected void fireStateChanged() {
    super.fireStateChanged();
  }

  public void setDragging(boolean dragging) {
    this.dragging = dragging;
  }

  public boolean isDragging() {
    return dragging;
  }
}
