package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 A KeyAdapter that determines how an editor in a cell reacts to arrow, paging,
 Tab and Enter keys.
*/

class CellArrowKeyHandler extends KeyAdapter {
  private JComponent editor = null;
  private boolean isText = true;
  private boolean guarded = false;
  private boolean consumesArrows = false;
  private int row = -1;
  private int column = -1;
  final FormTable2 table;

  /**
   * The editor kind is fixed here. Text components keep Left and Right while the caret is inside
   * the text. A BoundTextArea keeps Enter, and keeps vertical keys unless the caret is on its
   * first or last line. A SmartComboBox, or a TextPainter2 that says so, keeps all vertical and
   * paging keys.
   */
  public CellArrowKeyHandler(FormTable2 table, JComponent c, int row, int column) {
    this.table = table;
    editor = c;
    isText = editor instanceof JTextComponent;
    guarded = editor instanceof BoundTextArea;
    if (editor instanceof TextPainter2)
      consumesArrows = ((TextPainter2) editor).isEditorEnabled();
    else if (editor instanceof SmartComboBox)
      consumesArrows = true;
    this.row = row;
    this.column = column;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // see if we have a jump command of some kind
    int clean_key = table.mirrorKey(e.getKeyCode());
    // Tab and Enter are handled for every editor, even one that consumes arrows. Shift moves
    // backward, leaving the table at its first cell.
    if (clean_key == KeyEvent.VK_TAB || clean_key == KeyEvent.VK_ENTER) {
      // A BoundTextArea keeps Enter for itself, unconsumed.
      if (guarded && clean_key == KeyEvent.VK_ENTER)
        return;
      e.consume();
      if (e.isShiftDown()) {
        if (table.isFirstCell(row, column))
          table.focusPrevious();
        else
          editor.transferFocusBackward();
      } else {
        if (table.isLastCell(row, column)) {
          if (!table.focusNext()) {
            // nothing took focus after the table, so focus a cell of the last row
            int firstColumn = table.findFirstFocusableColumn();
            if (firstColumn != -1)
              table.getLastRow().getComponent(firstColumn).requestFocusInWindow();
          }
        } else {
          // let the editor pass focus on
          editor.transferFocus();
        }
      }
    } else if (!consumesArrows && clean_key == KeyEvent.VK_UP) {
      if (guarded && !((BoundTextArea) editor).isCaretOnFirstLine())
        return;
      // At row 0, Up leaves the table. Otherwise it focuses the same column one row higher.
      if (row > 0) {
        table.getComponentAt(row - 1, column).requestFocusInWindow();
      } else {
        table.focusPrevious();
      }
      e.consume();
    } else if (!consumesArrows && clean_key == KeyEvent.VK_PAGE_UP) {
      if (guarded && !((BoundTextArea) editor).isCaretOnFirstLine())
        return;
      // When pageBack returns false, focus goes to row 0 of this column instead.
      if (!table.pageBack(true))
        table.getComponentAt(0, column).requestFocusInWindow();
      e.consume();
    } else if (!consumesArrows && clean_key == KeyEvent.VK_HOME) {
      if (guarded && !((BoundTextArea) editor).isCaretOnFirstLine())
        return;
      table.scrollToStart(true);
      table.getFirstRow().getComponent(column).requestFocusInWindow();
      e.consume();
    } else if (!consumesArrows && clean_key == KeyEvent.VK_DOWN) {
      if (guarded && !((BoundTextArea) editor).isCaretOnLastLine())
        return;
      // rowCount - 1 is the last row index. Down from there leaves the table.
      if (row < (table.rowCount - 1)) {
        table.getComponentAt(row + 1, column).requestFocusInWindow();
      } else {
        table.focusNext();
      }
      e.consume();
    } else if (!consumesArrows && clean_key == KeyEvent.VK_PAGE_DOWN) {
      if (guarded && !((BoundTextArea) editor).isCaretOnLastLine())
        return;
      if (!table.pageForward(true))
        table.getComponentAt(table.rowCount - 1, column).requestFocusInWindow();
      e.consume();
    } else if (!consumesArrows && clean_key == KeyEvent.VK_END) {
      if (guarded && !((BoundTextArea) editor).isCaretOnLastLine())
        return;
      table.scrollToEnd(true);
      table.getLastRow().getComponent(column).requestFocusInWindow();
      e.consume();
    } else {
      int key;
      // if the component explicitly consumes arrow events, we take arrow keys
      // raw, otherwise reversed if component is running reversed
      if (consumesArrows)
        key = e.getKeyCode();
      else
        key = table.mirrorKey(e.getKeyCode());
      // if we are left/right in a text component, we should not overflow
      // if caret is somewhere else than the first resp. last position
      if (key == KeyEvent.VK_LEFT) {
        // Left leaves the editor only with the caret at position 0. From row 0, column 0 it leaves
        // the table.
        if (isText && ((JTextComponent) editor).getCaretPosition() > 0)
          return;
        if (column == 0 && row == 0) {
          table.focusPrevious();
        } else {
          editor.transferFocusBackward();
        }
        e.consume();
      } else if (key == KeyEvent.VK_RIGHT) {
        if (isText) {
          String text = ((JTextComponent) editor).getText();
          // With text "abc", a caret at 2 keeps Right in the editor, and a caret at 3 lets it move
          // on.
          if (text != null && ((JTextComponent) editor).getCaretPosition() < text.length())
            return;
        }
        if (table.isLastCell(row, column))
          table.focusNext();
        else
          editor.transferFocus();
        e.consume();
      }
    }
  }
}
