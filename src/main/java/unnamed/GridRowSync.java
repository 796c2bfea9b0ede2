/*
 * Adapts the owner's data model to a Swing table that shows only visible, non-barcode cells. The
 * constructor reads the source's group metadata. init then builds, in order, the column map
 * visibleColumns, the header names and one editor per column, each sized from the map, and finally
 * subscribes to the source's row events. Every table call translates a view column index through
 * visibleColumns to a data model column, and propertyChange turns source row events into table
 * events. dispose must be called to drop the subscription.
 */
package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

class GridRowSync extends AbstractTableModel implements PropertyChangeListener {

    /**
     * Group metadata from the source, or null when there is no source; when set it decides column
     * order and names, and also widths unless ignoreGroups is set.
     */
    protected Table rowGroups = null;
    /**
     * Maps a view column index to a data column index; e.g. with [0, 2, 5] the third shown column
     * is data column 5.
     */
    protected int[] visibleColumns;
    protected String[] columnNames;
    protected BaseTableCellEditor[] renderers = null;
    private boolean ignoreGroups = false;
    final TableEditorDialog owner;

    public GridRowSync(TableEditorDialog owner) {
        this(owner, false);
    }

    /**
     * ignoreGroups affects only getColumnWidth; the groups still order and name the columns.
     */
    public GridRowSync(TableEditorDialog owner, boolean ignoreGroups) {
        super();
        this.owner = owner;
        this.ignoreGroups = ignoreGroups;

        if (owner.source != null) {
            rowGroups = owner.source.getMeta();
        }

        init();
    }

    private void init() {
        computeVisibleColumns();
        buildColumnNames();
        buildRenderers();
        registerListener();
    }

    private void registerListener() {
        if (owner.source != null) {
            owner.source.addRowListener(this);
        }
    }

    private void unregisterListener() {
        if (owner.source != null) {
            owner.source.removeRowListener(this);
        }
    }

    /**
     * Removes this model from the source's row listeners; without it the source keeps notifying
     * and referencing this model.
     */
    public void dispose() {
        unregisterListener();
    }

    /**
     * Makes two passes over the same candidates: the first counts visible columns to size the
     * array exactly, and the second fills it in the same order. With groups, order follows the
     * group entries and then each entry's indices, so an index listed in two entries appears
     * twice. Without groups it is plain ascending order.
     */
    private void computeVisibleColumns() {
        if (rowGroups != null) { // we have groups configured, so we can honor the settings.
            int count = 0;

            for (int x = 0; x < rowGroups.getEntryCount(); x++) {
                int[] elems = rowGroups.getEntry(x).getIndices();

                for (int y = 0; y < elems.length; y++) {
                    if (isVisibleColumn(elems[y])) {
                        count++;
                    }
                }
            }

            visibleColumns = new int[count];
            int j = 0;

            for (int x = 0; x < rowGroups.getEntryCount(); x++) {
                int[] elems = rowGroups.getEntry(x).getIndices();

                for (int y = 0; y < elems.length; y++) {
                    if (isVisibleColumn(elems[y])) {
                        visibleColumns[j++] = elems[y];
                    }
                }
            }
        } else { // no groups configured
            int count = 0;

            for (int x = 0; x < owner.context.getColumnCount(); x++) {
                if (isVisibleColumn(x)) {
                    count++;
                }
            }

            visibleColumns = new int[count];
            int j = 0;

            for (int x = 0; x < owner.context.getColumnCount(); x++) {
                if (isVisibleColumn(x)) {
                    visibleColumns[j++] = x;
                }
            }
        }
    }

    /**
     * Barcode cells are always hidden. Any other cell must be a Component, or the cast throws
     * ClassCastException, and it counts only if its visible flag is set.
     */
    private boolean isVisibleColumn(int x) {
        if ((owner.context.getCell(x) instanceof BarcodePainter)) {
            return false;
        }

        if (((Component) owner.context.getCell(x)).isVisible()) {
            return true;
        }

        return false;
    }

    /**
     * With groups, the name comes from the group entry at the position given by the data column
     * index; otherwise it comes from the cell's own name. Every '|' then becomes a space, so
     * "Net|Price" shows as "Net Price".
     */
    private void buildColumnNames() {
        columnNames = new String[visibleColumns.length];

        for (int x = 0; x < visibleColumns.length; x++) {
            if (rowGroups != null) {
                columnNames[x] = rowGroups.getEntry(visibleColumns[x]).getName().intern();
            } else {
                columnNames[x] = owner.context.getCell(visibleColumns[x]).getInternedName().intern();
            }
        }

        for (int x = 0; x < columnNames.length; x++) {
            columnNames[x] = columnNames[x].replace('|', ' ');
        }
    }

    public int getColumnCount() {
        return visibleColumns.length;
    }

    /**
     * The row count comes straight from the data model; rows are never filtered.
     */
    public int getRowCount() {
        return owner.dataModel.getRowCount();
    }

    /**
     * colIndex is a view index; e.g. with visibleColumns [0, 2, 5], column 2 reads data column 5.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        return owner.dataModel.getCell(rowIndex, visibleColumns[colIndex]);
    }

    public void setValueAt(Object aValue, int rowIndex, int colIndex) {
        owner.dataModel.setValueAt(aValue, rowIndex, visibleColumns[colIndex]);
    }

    public String getColumnName(int x) {
        return columnNames[x];
    }

    /**
     * With groups in use, the width is ten times the entry's value, and a value of 0 counts as 10:
     * a value of 2.5 gives 25 and 0 gives 100. Otherwise the form field's width is truncated to an
     * int.
     */
    public int getColumnWidth(int x) {
        if (!ignoreGroups && rowGroups != null) {
            double w = rowGroups.getEntry(visibleColumns[x]).getValue();

            if (w == 0) {
                w = 10.0;
            }

            return (int) (10.0 * w);
        } else {
            return (int) owner.form.getField(visibleColumns[x]).getWidth();
        }
    }

    /**
     * The painter's form-node type code chooses the editor. The listed codes cast the painter or
     * its node to the matching class and copy its settings, so a painter of another class with one
     * of these codes throws ClassCastException. Any other code gets TextCellEditor2. TableGrid
     * later uses the same object as both renderer and editor for the column.
     */
    private void buildRenderers() {
        renderers = new BaseTableCellEditor[visibleColumns.length];

        for (int x = 0; x < renderers.length; x++) {
            LayoutItem painter = owner.context.getCell(visibleColumns[x]);

            switch (painter.getFormNode().getType()) {
                case 6:
                    renderers[x] = new CheckBoxCellEditor(true);
                    break;
                case 8:
                    SmartComboBox comboPainter = (SmartComboBox) painter;
                    renderers[x] = new ComboCellEditor(comboPainter.getValues(), comboPainter.getLabels(),
                            comboPainter.isSorted(), true);
                    break;
                case 4:
                    DateField datePainter = (DateField) painter;
                    renderers[x] = new FormattedCellEditor(datePainter.getDateFormatter(), true);
                    break;
                case 2:
                    ShapePainter numberPainter = (ShapePainter) painter;
                    renderers[x] = new NumberCellEditor(numberPainter.isAbsolute(), numberPainter.getFormatType(), true, false);
                    break;
                case 10:
                    TextCellEditor tb;
                    tb = new TextCellEditor(true, ((TextStyleControl) painter.getFormNode()).getFontSize());
                    renderers[x] = tb;
                    break;
                case 18:
                    renderers[x] = new TextCellEditor(true, ((HyperlinkControl) painter.getFormNode()).getFontSize());
                    break;
                default:
                    renderers[x] = new TextCellEditor2(true, false);
            }
        }
    }

    public BaseTableCellEditor getRenderer(int column) {
        return renderers[column];
    }

    /**
     * Read-only forms allow no edits. An empty (null) cell is editable, and a non-empty one is
     * editable only when it is not marked required.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (owner.form.isReadOnly()) {
            return false;
        }

        if (owner.dataModel.getCell(rowIndex, visibleColumns[columnIndex]) == null) {
            return true;
        }

        boolean result = true;

        if (result) {
            return !owner.dataModel.getCell(rowIndex, visibleColumns[columnIndex]).isRequired();
        }

        return result;
    }

    /**
     * Ignored on read-only forms; otherwise one row is added and the whole table is told to
     * reload.
     */
    public void appendRow() {
        if (owner.form.isReadOnly()) {
            return;
        }

        owner.dataModel.appendRow();
        fireTableDataChanged();
    }

    /**
     * Returns true as soon as any group entry has a non-null item, and false when there are no
     * groups.
     */
    public boolean hasLinkedRows() {
        if (rowGroups != null) {
            for (int x = 0; x < rowGroups.getEntryCount(); x++) {
                if (rowGroups.getEntry(x).getItem() != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Event names are matched ignoring case. A deletion reports its row index as the old value,
     * and an addition or insertion reports it as the new value; both are Integers and each becomes
     * a one-row event. "row_changed" reloads everything, and other names are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        if ("row_changed".equalsIgnoreCase(e.getPropertyName())) {
            fireTableDataChanged();
        } else if ("row_deleted".equalsIgnoreCase(e.getPropertyName())) {
            fireTableRowsDeleted(((Integer) e.getOldValue()).intValue(), ((Integer) e.getOldValue()).intValue());
        } else if ("row_added".equalsIgnoreCase(e.getPropertyName()) ||
                "row_inserted".equalsIgnoreCase(e.getPropertyName())) {
            fireTableRowsInserted(((Integer) e.getNewValue()).intValue(), ((Integer) e.getNewValue()).intValue());
        }
    }
}
