package unnamed;

/**
 * What the listing dialog and its column models read from the table they edit.
 */
public interface TableContext {
	public TableDataModel getTableModel();
	public RowTable getDocument();
	public int[] getColumnMap();
	public int getColumnCount();
	public LayoutItem getCell(int index);
}
