package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Reacts to focus gained and lost events in order to update the selection. Each
 * cell gets one of these in order to run the appearance logic at gain and loss
 * times.
 */
class CellFocusHandler extends FocusAdapter {
  /**
   * Both -1 marks a handler with no cell position, for which focusGained does nothing.
   */
  private int row = -1;
  private int column = -1;
  final FormTable2 table;

  public CellFocusHandler(FormTable2 table, int row, int column) {
    this.table = table;
    this.row = row;
    this.column = column;
  }

  @Override
  public void focusGained(FocusEvent e) {
    if (row == -1 && column == -1) {
      // no cell position assigned
      return;
    }
    // remember the focused cell
    table.activeRow = row;
    table.activeColumn = column;
    // clear remote focus in single selection mode
    if (table.singleSelection.isSelected()) {
      Rectangle b = table.getFocusBounds();
      if (b != null) {
        table.repaint(b);
      }
    }
    // update selection range model
    table.selectRow(table.getRow(table.activeRow).getRow());
    // clear local selection if focus comes from other component
    if (e.getOppositeComponent() != null && !table.selectionModel.isSelectionEmpty()) {
      // Bounds are taken before the selection is cleared, so the formerly selected areas can still
      // be repainted afterwards.
      Rectangle[] b = table.getSelectionBounds();
      table.clearSelectionState();
      if (b != null) {
        for (int i = 0; i < b.length; i++) {
          table.repaint(b[i]);
        }
      }
    }
    table.repaint(table.getFocusBounds());

    // inform table of the focus gain
    table.setFocusState(true, (Component) null);
  }

  /**
   * Focus moving between components the table owns leaves the table's focus state unchanged.
   */
  @Override
  public void focusLost(final FocusEvent e) {
    // inform table unless focus goes to one of its own components
    if (!table.isOwnedComponent(e.getOppositeComponent()))
      table.setFocusState(false, e.getOppositeComponent());
  }

}
