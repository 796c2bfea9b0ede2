/*
 * Opens a context menu of edit commands on the table when a click is the platform's popup trigger.
 * Each menu item carries an action command (CUT, COPY, PASTE, ROW_INSERT, ROW_DELETE, ROW_CLEAR)
 * that goes to the listener given at construction. The menu is rebuilt on every trigger, so
 * enabled states are current.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ToolbarBinding extends MouseAdapter {
    private ActionListener listener;
    final TableEditorDialog owner;

    public ToolbarBinding(TableEditorDialog owner, ActionListener listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Both press and release are checked because platforms differ on which one is the popup
     * trigger. The menu is shown later on the event thread, after the current event has been
     * handled.
     */
    public void mousePressed(final MouseEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showPopup(e);
            }
        });
    }

    public void mouseReleased(final MouseEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showPopup(e);
            }
        });
    }

    protected void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            buildPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Every item is disabled on a read-only form. Paste also needs canPaste, which stores the
     * clipboard contents that the grid will paste.
     */
    protected JPopupMenu buildPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem(TableEditorDialog.localize("Cut"), TableEditorDialog.cutIcon);
        item.setActionCommand("CUT");
        item.addActionListener(listener);
        item.setEnabled(!owner.form.isReadOnly());
        menu.add(item);

        item = new JMenuItem(TableEditorDialog.localize("Copy"), TableEditorDialog.copyIcon);
        item.setActionCommand("COPY");
        item.addActionListener(listener);
        item.setEnabled(!owner.form.isReadOnly());
        menu.add(item);

        item = new JMenuItem(TableEditorDialog.localize("Paste"), TableEditorDialog.pasteIcon);
        item.setActionCommand("PASTE");
        item.addActionListener(listener);
        item.setEnabled(owner.grid.canPaste() && !owner.form.isReadOnly());
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem(TableEditorDialog.localize("rowInsert"), TableEditorDialog.rowInsertIcon);
        item.setActionCommand("ROW_INSERT");
        item.addActionListener(listener);
        item.setEnabled(!owner.form.isReadOnly());
        menu.add(item);

        item = new JMenuItem(TableEditorDialog.localize("rowDelete"), TableEditorDialog.rowDeleteIcon);
        item.setActionCommand("ROW_DELETE");
        item.addActionListener(listener);
        item.setEnabled(!owner.form.isReadOnly());
        menu.add(item);

        item = new JMenuItem(TableEditorDialog.localize("rowClear"), TableEditorDialog.rowClearIcon);
        item.setActionCommand("ROW_CLEAR");
        item.addActionListener(listener);
        item.setEnabled(!owner.form.isReadOnly());
        menu.add(item);

        return menu;
    }
}
