/*
 * Shows a context menu for the table when a mouse event is the platform's popup trigger, and
 * routes the chosen item to the table's cut, copy, paste, insert, delete and clear operations.
 * Both press and release are checked, each deferred with invokeLater, so the trigger is found
 * whichever of the two events reports it. The clipboard is read while the menu is built and kept
 * in clipboardContents, so Paste later uses the same contents that enabled it. While the menu is
 * showing, table.ignoreFocus is held true.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu for the QFTable.
 */
class TablePopupHandler extends MouseAdapter implements ActionListener, PopupMenuListener {
  /**
   * Set by refreshClipboard on each menu build; null whenever the model cannot paste what the
   * clipboard holds.
   */
  private Transferable clipboardContents;
  final FormTable2 table;

  TablePopupHandler(FormTable2 table) {
    this.table = table;
  }

  /**
   * Get the clipboard and check if it can be pasted.
   */
  private boolean refreshClipboard() {
    clipboardContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    if (table.model.canPaste(clipboardContents)) {
      return true;
    }
    // Dropping refused contents means a later Paste never receives data the model rejected.
    clipboardContents = null;
    return false;
  }

  /**
   * Shows the popup menu, if triggered, once pending events are processed.
   */
  @Override
  public void mousePressed(final MouseEvent e) {
    // Deferring the check lets events already queued be processed before the popup is shown.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        showPopupIfTriggered(e);
      }
    });
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        showPopupIfTriggered(e);
      }
    });
  }

  void showPopupIfTriggered(MouseEvent evt) {
    if (evt.isPopupTrigger()) {
      JPopupMenu popup = createPopupMenu();
      popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }

  /**
   * Creates the popup menu with the table's edit actions.
   */
  protected JPopupMenu createPopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    JMenuItem m1 = new JMenuItem(table.bundle.getString("QFTable.menu.Cut"), FormTable2.cutIcon);
    m1.addActionListener(this);
    popup.add(m1);

    JMenuItem m2 = new JMenuItem(table.bundle.getString("QFTable.menu.Copy"), FormTable2.copyIcon);
    m2.addActionListener(this);
    popup.add(m2);

    JMenuItem m3 = new JMenuItem(table.bundle.getString("QFTable.menu.Paste"), FormTable2.pasteIcon);
    m3.addActionListener(this);
    // Paste is disabled when the clipboard cannot be pasted, so actionPerformed only reaches the
    // paste branch with non-null contents.
    if (!refreshClipboard()) {
      m3.setEnabled(false);
    }
    popup.add(m3);

    popup.addSeparator();

    // Insert and Delete row items appear only when the form spec is wrapping, so those actions are
    // unreachable otherwise.
    if (table.formSpec.isWrapping()) {
      JMenuItem m4 = new JMenuItem(table.bundle.getString("QFTable.menu.Insert"), FormTable2.addRowIcon);
      m4.addActionListener(this);
      popup.add(m4);
      JMenuItem m5 = new JMenuItem(table.bundle.getString("QFTable.menu.Delete"), FormTable2.deleteRowIcon);
      m5.addActionListener(this);
      popup.add(m5);
    }

    JMenuItem m6 = new JMenuItem(table.bundle.getString("QFTable.menu.Clear"), FormTable2.clearRowIcon);
    m6.addActionListener(this);
    popup.add(m6);

    popup.addPopupMenuListener(this);
    // Escape hides the popup directly through this listener on the menu.
    popup.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
          popup.setVisible(false);
        }
      }
    });
    return popup;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Items are told apart by their action command, which for a JMenuItem defaults to its label
    // text, so each comparison uses the same bundle key as the item; if two labels were equal, the
    // earlier branch would win.
    if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Cut"))) {
      table.cutSelection();
    } else if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Copy"))) {
      table.copySelection();
    } else if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Paste"))) {
      table.pasteTransferable(clipboardContents);
    } else if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Insert"))) {
      table.insertRowsAtSelection();
    } else if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Delete"))) {
      table.deleteSelectedRows();
    } else if (evt.getActionCommand().equals(table.bundle.getString("QFTable.menu.Clear"))) {
      table.clearSelectedRows();
    }
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    // ignoreFocus is set while the menu shows and reset by both the invisible and canceled
    // callbacks, so any way of closing the menu clears it.
    table.ignoreFocus = true;
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    table.ignoreFocus = false;
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
    table.ignoreFocus = false;
  }
}
