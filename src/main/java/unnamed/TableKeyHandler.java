/*
 * Handles key presses that act on the whole table rather than one cell: Delete clears the selected
 * rows, Escape clears the selection state, the platform menu modifier with C, X or V copies, cuts
 * or pastes, and the scrolling keys move the view while the scroll bar is visible. Each recognised
 * action consumes the event and returns at once, so one press triggers at most one action.
 */
package unnamed;

import com.jgoodies.util.Utilities;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 A key handler for the QFTable. Handles deletion and copy/paste.
 */
class TableKeyHandler extends KeyAdapter {
  final FormTable2 table;

  TableKeyHandler(FormTable2 table) {
    this.table = table;
  }

  /** Checks and processes key strokes that apply to the entire table, not just
   * the cell that got the key stroke - to be exact, processes delete, escape,
   * cut/copy/paste and the scrolling keys.
   *
   * @param key The key event.
   */
  @Override
  public void keyPressed(KeyEvent key) {
    // Delete and Escape are tested before any modifier check, so they act the same with or without
    // Control or Command held.
    if (key.getKeyCode() == KeyEvent.VK_DELETE) {
      table.clearSelectedRows();
      key.consume();
      return;
    }
    if (key.getKeyCode() == KeyEvent.VK_ESCAPE) {
      table.clearSelectionState();
      table.repaint();
      key.consume();
      return;
    }
    if (isMenuModifierDown(key)) {
      if (key.getKeyCode() == KeyEvent.VK_C) {
        table.copySelection();
        table.repaint();
        key.consume();
        return;
      } else if (key.getKeyCode() == KeyEvent.VK_X) {
        table.cutSelection();
        table.repaint();
        key.consume();
        return;
      } else if (key.getKeyCode() == KeyEvent.VK_V) {
        // Paste only runs when the table model accepts the clipboard contents; otherwise the event
        // stays unconsumed and other listeners may still see it.
        Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        if (table.model.canPaste(clipboard)) {
          table.pasteTransferable(clipboard);
          table.repaint();
          key.consume();
        }
        return;
      }
    }
    // Scrolling is skipped while the scroll bar is hidden; the key code is passed through
    // table.mirrorKey before matching, and each scroll call passes false.
    if (table.scrollBar.isVisible()) {
      switch (table.mirrorKey(key.getKeyCode())) {
        // Arrow keys scroll by one step, down as +1 and up as -1.
        case KeyEvent.VK_DOWN:
          table.scrollBy(1, false);
          key.consume();
          break;
        case KeyEvent.VK_UP:
          table.scrollBy(-1, false);
          key.consume();
          break;
        case KeyEvent.VK_PAGE_UP:
          table.pageBack(false);
          key.consume();
          break;
        case KeyEvent.VK_PAGE_DOWN:
          table.pageForward(false);
          key.consume();
          break;
        case KeyEvent.VK_HOME:
          table.scrollToStart(false);
          key.consume();
          break;
        case KeyEvent.VK_END:
          table.scrollToEnd(false);
          key.consume();
          break;
      }
    }
  }

  /**
   * On macOS the menu modifier is Command (meta); on other systems it is Control.
   */
  private boolean isMenuModifierDown(KeyEvent key) {
    if (Utilities.IS_OS_MAC) {
      return key.isMetaDown();
    } else {
      return key.isControlDown();
    }
  }
}
