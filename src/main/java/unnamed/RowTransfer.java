/*
 * Captures the selected rows of a TableDataModel's RowTable for the clipboard. It offers them
 * either as the transfer object itself, under a row flavor, or as tab-separated text. Rows are
 * cloned when captured, and getRow hands out a fresh clone on each call, so pasted rows do not
 * share cell objects with the captured ones.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;

class RowTransfer implements Transferable {

    public static final DataFlavor ROW_FLAVOR = new DataFlavor(TableRow.class,
        "QFTableDataModelRow");

    /**
     * The row flavor comes first, so it is the preferred one; isDataFlavorSupported and
     * getTransferData test positions 0 and 1 directly.
     */
    private static DataFlavor[] flavors = { RowTransfer.ROW_FLAVOR,
                                            DataFlavor.stringFlavor };

    private ArrayList rows = new ArrayList();
    private int columnCount = 0;


    public RowTransfer() {
        super();
    }


    /**
     * With no source the transfer stays empty and columnCount stays 0, so its text form is an
     * empty string.
     */
    public RowTransfer(TableDataModel model,
                       ListSelectionModel selectionModel) {
        RowTable dataSource = model.getSource();
        if (dataSource != null) {
            columnCount = dataSource.getColumnCount();
            for (int i = 0; i < dataSource.getRowCount(); i++) {
                if (selectionModel.isSelectedIndex(i)) {
                    // Selection indexes are used directly as source row indexes, so the model and
                    // source rows must line up one to one.
                    rows.add(dataSource.getRow(i).clone());
                }
            }
        }
        Object unused = null;
    }


    public RowData getRow(int index) {
        RowData result = rowAt(index);
        if (result != null) {
            return (RowData) result.clone();
        } else {
            return null;
        }
    }


    private RowData rowAt(int index) {
        // Returns null for an index at or past the number of captured rows.
        if (index < rows.size()) {
            return (RowData) rows.get(index);
        } else {
            return null;
        }

    }


    /**
     * Each row becomes one line ending in a newline, with cells separated by tabs. A null cell
     * leaves an empty field, so a row holding a, null and c gives a, tab, tab, c, newline.
     */
    private String toText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            RowData row = rowAt(i);
            for (int c = 0; c < columnCount; c++) {
                ValueNode cell = row.getItem(c);
                if (cell != null) {
                    buffer.append(cell.toString());
                }
                if (c < columnCount - 1) {
                    buffer.append("\t");
                }
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }


    public ArrayList getRows() {
        return rows;
    }


    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }


    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavors[0].equals(flavor)) {
            return true;
        }
        if (flavors[1].equals(flavor)) {
            return true;
        }
        return false;
    }


    public Object getTransferData(DataFlavor flavor) throws
        UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        if (flavors[0].equals(flavor)) {
            // Returns the transfer itself; paste then reads rows through getRow and so receives
            // clones.
            return this;
        }
        if (flavors[1].equals(flavor)) {
            return toText();
        }
        return null;
    }
}
