package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * A listener that reacts on wheel turns.
 */
class TableWheelHandler implements MouseWheelListener {
  final FormTable2 table;

  TableWheelHandler(FormTable2 table) {
    this.table = table;
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    // An event already consumed is skipped, so one turn scrolls once. Position 4 turned by -2
    // notches sets 2, and the range model keeps it in bounds.
    if (!e.isConsumed()) {
      // scroll by the number of wheel notches
      table.scrollModel.setValue(table.getScrollPosition() + e.getWheelRotation());
      e.consume();
    }
  }
}
