/*
 * Reacts to settled selection changes in the grid, for both rows and columns. It enables the five
 * edit buttons when something is selected on an editable form, remembers the last real row and
 * column in the grid, and starts editing that cell with focus in its editor.
 */
package unnamed;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionListener2 implements ListSelectionListener {
    final TableGrid table;

    protected SelectionListener2(TableGrid table) {
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (table.isUpdating()) {
            return;
        }

        if (e.getValueIsAdjusting()) {
            return;
        }

        ListSelectionModel model = (ListSelectionModel) e.getSource();
        boolean empty = model.isSelectionEmpty();

        if (!table.owner.form.isReadOnly()) {
            table.owner.cutButton.setEnabled(!empty);
            table.owner.copyButton.setEnabled(!empty);
            table.owner.insertButton.setEnabled(!empty);
            table.owner.deleteButton.setEnabled(!empty);
            table.owner.clearButton.setEnabled(!empty);
        }

        // -1 means nothing is selected; the grid then keeps its previous cell, so clearing the
        // selection still leaves a cell to edit.
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();

        if (row != -1) {
            table.selectedRow = row;
        }

        if (col != -1) {
            table.selectedColumn = col;
        }

        if (table.selectedRow != -1 && table.selectedColumn != -1) {

            if (table.editCellAt(table.selectedRow, table.selectedColumn)) {
                table.getEditorComponent().requestFocusInWindow();
            }
        }
    }
}
