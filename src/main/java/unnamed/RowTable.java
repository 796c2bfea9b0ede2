package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>Collection of the rows.  Each row has same number of columns</p>
 * 
 */
final public class RowTable extends ValueNode {

	private static final Logger logger = Logger.getLogger(RowTable.class.getName());

	//~ Instance fields ////////////////////////////////////////////////////////
	private int columnCount = 0;
	private ArrayList rows = new ArrayList();
	private byte[] columnTypes = null; 
	private String[] columnNames = null;

	private RowData templateRow = null;	// row used as template for cloning
	private int keyIndex = -1;				// column index of table key field
	private int minRows = -1;

	private PropertyChangeListener[][] columnListeners = null;
	private PropertyChangeListener[] rowListeners = null;	
	private PropertyChangeListener[] cellListeners = null;
	private PropertyChangeListener tableListener = null;

	private boolean[] editable = null;
	private boolean[] visible = null;
	private boolean[] required = null;

	private Table meta = null;

	//	integers stored by row position
	private ArrayList integerValues = new ArrayList();

	//	set when a row insertion is fired
	private boolean inserting = false;

	private boolean dirty = false;	

	//~ Constructors ///////////////////////////////////////////////////////////

	/**
	 * Constructor for RowTable
	 */
	public RowTable() {
		super((byte) 6);
	}

	public RowTable( String name ) {
		super( (byte) 6, name );
	}
	
	/**
	 * Constructor for RowTable
	 *
	 * @param   name  table name
	 * @param columnTypes type values for column
	 * @param columnNames column names
	 *
	 */
	public RowTable(String name, byte[] columnTypes, String[] columnNames) {
		this(name, columnTypes, columnNames, -1);
	}

	public RowTable(String name, byte[] columnTypes, String[] columnNames, int keyIndex) {
		super((byte) 6, name);
		this.keyIndex = keyIndex;
		this.initialize(columnTypes, columnNames);
	}

	/**
	 * Clone constructor for RowTable
	 *
	 * @param cloneSource table source to clone
	 */
	public RowTable(RowTable cloneSource) {
		super(cloneSource);
		this.keyIndex = cloneSource.getKeyIndex();
		this.initialize(cloneSource.getColumnTypes(), cloneSource.getColumnNames());
	}

	@Override
	public Object clone() {
		return new RowTable(this);
	}

	@Override
	public void dispose() {

		if (null != rowListeners) {
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i] = null;
			}
		}

		if (null != cellListeners) {
			for (int i = 0; i < cellListeners.length; i++) {
				cellListeners[i] = null;
			}
		}

		clearColumnListeners();

		if (null != this.templateRow) {
			templateRow.dispose();
		}

		if (null != rows) {
			for (int i = 0; i < rows.size(); i++) {
				((RowData)rows.get(i)).dispose();
			}
		}

		if (null != meta) {
			meta.detachAll();
			meta = null;
		}

	    if(integerValues != null){
	        integerValues.clear();
	        integerValues = null;
	    }
	}

	@Override
	public ValueNode copy() {
		//						----------NAME----------------TYPES-------------NAMES---------KEY INDEX--------
		return new RowTable(getName(), columnTypes, columnNames, this.keyIndex);
	}

	protected int getKeyIndex() {
		return keyIndex;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public byte[] getColumnTypes() {
		byte[] retVal = new byte[columnTypes.length];
		System.arraycopy(columnTypes, 0, retVal, 0, retVal.length);
		return retVal;
	}

	public String[] getColumnNames() {
		String[] retVal = new String[columnNames.length];
		System.arraycopy(columnNames, 0, retVal, 0, retVal.length);
		return retVal;
	}

	/**
	 * Initializes the table with columns given by columnTypes and columnNames.
	 */
	private void initialize( byte[] columnTypes, String[] columnNames ){

		if( columnTypes == null || columnNames == null )
			return;

		// Copy columnTypes
		this.columnTypes = new byte[ columnTypes.length ];
		System.arraycopy( columnTypes, 0,
							this.columnTypes, 0, this.columnTypes.length );

		// Copy columnNames
		this.columnNames = new String[ columnNames.length ];
		System.arraycopy( columnNames, 0,
							this.columnNames, 0, this.columnNames.length );

		// Create template row
		columnCount = Math.min( columnTypes.length, columnNames.length );
		templateRow = new RowData( this, columnCount, keyIndex );
		for( int i = 0; i < columnCount; i++ ){
			templateRow.createItem( i, this.columnTypes[i], this.columnNames[i] );
		}
		columnListeners = new PropertyChangeListener[columnCount][];

		allocateFlags( columnCount );
	}

	/** Allocates flag array of the given dimensions */
	private void allocateFlags( int columnCount ){
		editable = new boolean[ columnCount ];
		visible = new boolean[ columnCount ];
		required = new boolean[ columnCount ];
	}

	public void setStringAt(int column, String value) {

		//	set the string value at the specified column
		//	of the template row
		if ((null != this.templateRow) && (column < columnCount)) {

			if (templateRow.getItem(column) instanceof TextItem2) {
				((TextItem2) templateRow.getItem(column)).setRawText(value);
			}
		}
	}

	/**
	 * Returns the given name in lower case.
	 */
	public String normalize( String name ){
		return name.toLowerCase();
	}

	public int indexOfColumn(String name) {

		for (int i = 0; i < columnNames.length; i++) {
			if (name.equalsIgnoreCase(columnNames[i])) {
				return i;
			}
		}

		return -1;
	}

	public int getRowCount() {
		return this.rows.size();
	}

	/**
	 * Return the used row count.
	 * The used row count is equal to the index of the bottom most non-empty row plus 1.
	 * We are making the assumption that there are no empty rows between a non-empty row.
	 */
	public int getUsedRowCount() {
		int nRows = rows.size();
		for (int i = nRows - 1; i >= 0 && getRow( i ).isComplete( false ); i-- ) {
			nRows--;
		}
		return nRows;
	}

	/**
	 * Count the number of non-blank rows.
	 */
	public int countNonEmptyRows() {
		
		int nRows = 0;
		
		for( int i = 0; i < rows.size(); i++ ) {
			if( !getRow( i ).isComplete( false ) ) {
				nRows++;
			}
		}
		
		return nRows;
	}
	
	public RowData getRow(int row) {
		if ((row < 0) || (row >= rows.size())) {
			return null;
		} else {
			return (RowData) rows.get(row);
		}
	}

	/**
	 * Attach column listeners to new row.
	 */
	private void attachListeners( RowData row ){
		for (int i = 0; i < columnCount; i++) {
			if( columnListeners[i] != null ){
				PropertyChangeListener[] list = columnListeners[i];
				if( list != null ){
					for (int j = 0; j < list.length; j++) {
						if( list[j] != null ){
							//first remove it and then add it.
							row.getItem(i).removeValueListener(list[j]);
							row.getItem(i).removeConnectionListener(list[j]);
							row.getItem(i).addValueListener(list[j]);
							row.getItem(i).addConnectionListener(list[j]);
						}
					}
					
				}
			}
		}
	}

	/**
	 * Remove the specified listener from the given row.
	 */
	private void addListenerToRow( RowData row, PropertyChangeListener pcl ){
		for (int i = 0; i < columnCount; i++) {
			row.getItem(i).removeListener(pcl);
		}
	}

	private RowData createRow(){
		RowData row = new RowData(templateRow);
		attachListeners( row );
		return row;
	}

	public void addRow() {
		appendRow(false);
	}

	public void appendRow(boolean quiet) {
		if (templateRow != null) {
			rows.add(createRow());
			renumberRows();
			if (!quiet) {
				fireRowAdded();
			}
		}
	}

	public void addRows(int count) {
		if (templateRow != null) {
			for (int i = 0; i < count; i++) {
				rows.add( createRow() );
			}
			renumberRows();
			fireRowsAddedBulk();
		}
	}

	public void insertRow(int row) {
		insertRowAt(row, false);
	}

	public void insertRowAt(int row, boolean quiet) {
		if (templateRow != null) {
			rows.add( row, createRow() );
			renumberRows();
			if (!quiet) {
				fireRowInserted(row);
			}
		}
	}

	public void removeRow(int row) {
		removeRowAt(row, false);
	}

	public void removeRowAt(int row, boolean quiet) {
		if ((row < 0) || (row >= rows.size())) {
			return;
		}

		//	remove the column listeners before
		//	deleting this row...we do not want
		//	to initiate a cascade of value changes
		RowData ps = (RowData) rows.get(row);
		PropertyChangeListener[][] cpcl = new PropertyChangeListener[ columnCount ][];

		for (int i = 0; i < columnCount; i++) {
			ValueNode vn = ps.getItem(i);
			cpcl[i] = vn.getValueChangedListeners();

			for (int j = 0; j < cpcl[i].length; j++) {
				vn.removeValueChangedListener(cpcl[i][j]);
			}
		}

		//	remove this row from the rows collection
		rows.remove(row);
		renumberRows();
		fireValueChanged();
		if (!quiet) {
			fireRowDeleted(row);
		}
	}

	public void copyRow(int dest, RowData sourceRow, int[] colMapping) {
		if ((sourceRow == null) || (colMapping == null)) {
			return;
		}

		//	make sure the destination and source tables
		//	have the same column count
		if (this.getColumnCount() != sourceRow.getSize()) {
			return;
		}

		//	make sure the destination and source tables
		//	have the same column types
		for (int i = 0; i < this.getColumnCount(); i++) {
			if (templateRow.getItemType(i) != sourceRow.getItemType(i)) {
				return;
			}
		}

		for (int i = 0; i < this.getColumnCount(); i++) {

			int column = i;	//	default to a 1-to-1 column mapping

			//	determine what column we should use as our source
			if (i < colMapping.length) {
				column = colMapping[ i ];
			}

			if( !getCell( dest, column ).isLinked() ) {
				setCell(dest, column, 
				        (ValueNode) sourceRow.getItem(column).clone() );
			}
		}
	}

	public ValueNode getCell(int row, int col) {
		if ((col < columnCount) && (row < rows.size())) {
			return ((RowData) rows.get(row)).getItem(col);
		} else {
			return null;
		}
	}

	public void setCell(int row, int col, ValueNode cv) {
		
		if ((col < columnCount) && (row < rows.size())) {
			((RowData) rows.get(row)).setItemValue(col, cv);
		}
	}

	@Override
	public boolean isResolved() {
	    return checkAll(false);
	}

	public boolean checkAll(boolean justReset){
	    for(int i = 0; i < getRowCount(); i++){
	        if(!checkRow(i, justReset)) return false;
	    }
	    
	    return true;
	}
	
	public boolean isRowValid( int row ){
	    return checkRow( row, false );
	}
	
	//	checks the given row; rows past the end count as valid
	public boolean checkRow(int row, boolean justReset){
	    if(row < rows.size()){
	        return getRow(row).isComplete(justReset);
	    }
	    
	    return true;
	}

	//	gives every row its current index
	private void renumberRows() {
		for (int i = 0; i < rows.size(); i++) {
			((RowData) rows.get(i)).setEditIndex( i );
		}
	}

	@Override
	public void markResolved(boolean silent) {
		//	mark all the rows in the table as resolved
		if (rows != null) {
			for (int i = getRowCount() - 1; i >= 0; i--) {
				//	get a specific row
				getRow(i).refreshItems(false);
				fireRowChangedAll(i);
			}

			//	remove any extra rows if they exist
			if( getMinRows() != -1 ) {
				for (int i = getRowCount() - 1; i >= getMinRows(); i--) {
					removeRow( i );
				}			    
			}
			
			//	Only fire this once!
			fireValueChanged();
		}
	}

	/**
	 * Writes the table to the given stream
	 */
	@Override
	public void save(DataOutputStream stream) throws IOException {
		stream.writeByte(getType());

		//	write out the header information
		ByteArrayOutputStream headerbs = new ByteArrayOutputStream();
		DataOutputStream headerdos = new DataOutputStream(headerbs);
		headerdos.writeUTF(getName());

		//	write the column type information
		headerdos.writeInt(columnTypes.length);
		for (int i = 0; i < columnTypes.length; i++) {
			headerdos.writeByte(columnTypes[i]);
		}

		//	write the column name information
		headerdos.writeInt(columnNames.length);
		for (int i = 0; i < columnNames.length; i++) {
			headerdos.writeUTF(columnNames[i]);
		}

		headerdos.writeInt(getKeyIndex());
		headerdos.writeBoolean(isResolved());

		headerdos.flush();
		headerdos.close();
		headerdos = null;

		//	Now write out the header information
		byte[] headerBytes = headerbs.toByteArray();
		stream.writeInt(headerBytes.length);
		stream.write(headerBytes);
		stream.flush();

		//	write out the data information only if the table is "unresolved"
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bs);
		//	for resolved tables there is no data to save
		//	just the resolved flag
		if (!isResolved()) {
			//	get the data to persist
			this.writeData(dos);
		}
		dos.flush();
		dos.close();
		dos = null;

		//	Now write out the data information
		byte[] dataBytes = bs.toByteArray();
		stream.writeInt(dataBytes.length);
		stream.write(dataBytes);
		stream.flush();
	}

	@Override
	protected void writeData( DataOutputStream stream )
		throws IOException {
		stream.writeInt(getColumnCount());

		int rowCount = getRowCount();

		// trim trailing blank rows
		while((rowCount > 0) && getRow( rowCount - 1 ).isComplete( false )){
			rowCount--;
		}
		
		//	write out the number of rows
		stream.writeInt(rowCount);

		//	persist each row
		for (int i = 0; i < rowCount; i++) {
			( (RowData) rows.get(i)).write(stream);
		}
	}

	@Override
	public void load(DataInputStream stream) throws IOException {
		//	read in the length of the header information
		int headerLength = stream.readInt();
		byte[] headerBytes = readBlock(stream, headerLength);

		DataInputStream headerdis = new DataInputStream(new ByteArrayInputStream(headerBytes));
		try {
			name = headerdis.readUTF();

			//	read the column type information
			int length = headerdis.readInt();
			if (length < 0 || length > headerdis.available()) {
				throw new IOException("Invalid column type count: " + length);
			}
			columnTypes = new byte[length];
			for (int i = 0; i < length; i++) {
				columnTypes[i] = headerdis.readByte();
			}

			//	read the column name information
			length = headerdis.readInt();
			if (length < 0 || length > headerdis.available()) {
				throw new IOException("Invalid column name count: " + length);
			}
			columnNames = new String[length];
			for (int i = 0; i < length; i++) {
				columnNames[i] = headerdis.readUTF();
			}

			keyIndex = headerdis.readInt();
			resolved = headerdis.readBoolean();

			initialize(columnTypes, columnNames);
		}
		catch (IOException ex) {
			throw ex;
		}

		headerdis.close();
		headerdis = null;

		//	read in the length of the data information
		int dataLength = stream.readInt();
		byte[] dataBytes = readBlock(stream, dataLength);

		DataInputStream datadis = new DataInputStream(new ByteArrayInputStream(dataBytes));

		//	for resolved tables there is no data to save
		//	just the resolved flag so there is no row
		//	data information in this case
		if (!resolved) {
			this.readData(datadis);
		}

		datadis.close();
		datadis = null;
	}

	/**
	 * Reads a block of the given length, growing the buffer only as data arrives.
	 */
	private static byte[] readBlock(DataInputStream stream, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid block length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = stream.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	protected void readData( DataInputStream stream ){
		try {
			int storedColumnCount = stream.readInt();
			if (storedColumnCount < 0
					|| (columnTypes != null && storedColumnCount > columnTypes.length)) {
				throw new IOException("Invalid column count: " + storedColumnCount);
			}
			columnCount = storedColumnCount;

			//	read in the row data information
			int rowCount = stream.readInt();
			for (int i = 0; i < rowCount; i++) {
				RowData newRow = new RowData( this, columnCount, keyIndex );
				newRow.read(stream);
				rows.add(newRow);
			}

			//	number the rows
			renumberRows();
			if(!isResolved())
				//	copy the first row's text of type 9 columns into the template row
				for (int j=0; j<columnTypes.length; j++) {

					if (columnTypes[j]==9) {

						String text = ((TextItem2)getCell(0, j)).getText();
						setStringAt(j, text);
					}
				}
		}
		catch (IOException ex) {
		}
	}

	@Override
	public synchronized void removeListener(PropertyChangeListener pcl) {
		removeCellListener(pcl);
		removeRowListener( pcl );

		//	remove the listener from the items of every row
		for (int i = 0; i < getRowCount(); i++) {
			addListenerToRow( getRow(i), pcl );
		}

		//removes column listener remainders from table
		removeColumnListener(pcl);
	}

	public void addColumnListener( int col, PropertyChangeListener pcl ) {

		if (columnListeners == null) {
			columnListeners = new PropertyChangeListener[ columnCount ][];
		}

		if ((col >= 0) && (col < columnCount)) {

			PropertyChangeListener[] list = columnListeners[ col ];

			if (list == null) {

				list = new PropertyChangeListener[ 1 ];
			} else {

				PropertyChangeListener[] newlist = new PropertyChangeListener[ list.length + 1 ];
				System.arraycopy(list, 0, newlist, 0, list.length);
				list = newlist;
			}
			list[ list.length - 1 ] = pcl;
			columnListeners[ col ] = list;
			for (int i = 0; i < getRowCount(); i++) {
				this.attachListeners( getRow(i) );
			}
		}
	}

	public void removeColumnListener(PropertyChangeListener pcl) {

		for (int i = 0; i < columnCount; i++) {
			columnListeners[i] = removeListenerFrom(columnListeners[i], pcl);
		}
	}

	public PropertyChangeListener[] removeListenerFrom(PropertyChangeListener[] listeners, PropertyChangeListener pcl) {
		if ((listeners == null) || (listeners.length <= 0)) {
			return listeners;
		}

		boolean hasListener = false;
		for (int i = 0; i < listeners.length; i++) {
			if ((listeners[i] != null) && listeners[i].equals(pcl)){
				hasListener = true;
				break;
			}
		}

		if (!hasListener) {
			return listeners;
		}

		List copylist = new ArrayList();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] == null) {
				continue;
			}
			if (!listeners[i].equals(pcl)) {
				copylist.add(listeners[i]);
			}
		}
		listeners = (PropertyChangeListener[]) copylist.toArray(new PropertyChangeListener[0]);
		return listeners;
	}

	public void addRowListener(PropertyChangeListener pcl) {
		if (rowListeners == null) {
			rowListeners = new PropertyChangeListener[1];
		} else {
			PropertyChangeListener[] newlisteners = new PropertyChangeListener[rowListeners.length + 1];
			System.arraycopy(rowListeners, 0, newlisteners, 0, rowListeners.length);
			rowListeners = newlisteners;
		}
		rowListeners[rowListeners.length - 1] = pcl;
	}

	public void removeRowListener(PropertyChangeListener pcl) {
		if (rowListeners == null) {
			return;
		}

		boolean hasListener = false;
		for (int i = 0; i < rowListeners.length; i++) {
			if ((rowListeners[i] != null) && rowListeners[i].equals(pcl)) {
				hasListener = true;
				break;
			}
		}

		if (!hasListener) {
			return;
		}

		List difflist = new ArrayList();
		for (int i = 0; i < rowListeners.length; i++) {
			if (rowListeners[i] == null) {
				continue;
			}
			if (!rowListeners[i].equals(pcl)) {
				difflist.add(rowListeners[i]);
			}
		}
		rowListeners = (PropertyChangeListener[]) difflist.toArray(new PropertyChangeListener[ 0 ]);
	}

	public void addCellListener(PropertyChangeListener pcl) {
		if (pcl == null) {
			System.err.println("Table: " + this.getName() + "; PropertyChangeListener is null");
		}

		if (cellListeners == null) {
			cellListeners = new PropertyChangeListener[1];
		} else {
			PropertyChangeListener[] newlisteners = new PropertyChangeListener[cellListeners.length + 1];
			System.arraycopy(cellListeners, 0, newlisteners, 0, cellListeners.length);
			cellListeners = newlisteners;
		}
		cellListeners[cellListeners.length - 1] = pcl;
	}

	public void removeCellListener(PropertyChangeListener pcl) {
		if (cellListeners == null) {
			return;
		}

		boolean hasThis = false;
		for (int i = 0; i < cellListeners.length; i++) {
			if ((cellListeners[i] != null) && cellListeners[i].equals(pcl)) {
				hasThis = true;
				break;
			}
		}

		if (!hasThis) {
			return;
		}

		List difflist = new ArrayList();
		for (int i = 0; i < cellListeners.length; i++) {
			if (cellListeners[i] == null) {
				continue;
			}
			if (!cellListeners[i].equals(pcl)) {
				difflist.add(cellListeners[i]);
			}
		}
		cellListeners = (PropertyChangeListener[]) difflist.toArray(new PropertyChangeListener[ 0 ]);
	}

	public void setTableListener(PropertyChangeListener pcl) {
		this.tableListener = pcl;
	}

	public void setMeta(Table meta) {
		this.meta = meta;
	}

	public Table getMeta() {
		return this.meta;
	}

	/**
	 * Fires a value change for this table.
	 */
	public void refresh() {
		fireValueChanged();
	}

	private void fireValueChanged() {

		//	value changed for this
		//	table...notify all registered column listeners
		if (columnListeners != null) {

			for (int i = 0; i < columnListeners.length; i++) {
				if (columnListeners[i] != null) {
					PropertyChangeListener[] listeners = columnListeners[i];
					for (int j = 0; j < listeners.length; j++) {
						listeners[j].propertyChange(new PropertyChangeEvent(this,
																			"value_changed",
																			null, null));
					}
				}
			}
		}

		fireTableChanged();
	}

	private void clearColumnListeners() {
		//	clear all registered column listeners
		if (columnListeners != null) {

			for (int i = 0; i < columnListeners.length; i++) {
				if (columnListeners[i] != null) {
					PropertyChangeListener[] listeners = columnListeners[i];
					for (int j = 0; j < listeners.length; j++) {
						listeners[j] = null;
					}

					columnListeners[i] = null;
				}
			}
		}
	}

	public void fireRowAdded() {
		//	notify all registered row listeners
		if (rowListeners != null) {
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i].propertyChange( new PropertyChangeEvent( this, "row_added", null, new Integer( rows.size() - 1 )));
			}
		}
		fireValueChanged();
	}

	//	method used to only update once
	//	rather then for every added row
	public void fireRowsAddedBulk() {
		//	notify all registered row listeners
		if (rowListeners != null) {
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i].propertyChange( new PropertyChangeEvent( this, "row_added_bulk", null, new Integer( rows.size() - 1 )));
			}
		}

		fireValueChanged();
	}

	public void fireRowInserted(int row) {
		this.fireRowInsertedAt(row, false);
	}

	public void fireRowInsertedAt( int row, boolean insert ) {
		//	notify all registered row listeners
		inserting = insert;
		if (rowListeners != null) {
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i].propertyChange( new PropertyChangeEvent( this, "row_inserted", null, new Integer( row )));
			}
		}
		fireValueChanged();
	}

	public void fireRowDeleted(int row) {
		//	notify all registered row listeners
		if (rowListeners != null) {
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i].propertyChange( new PropertyChangeEvent( this, "row_deleted", new Integer( row ), null));
			}

		}

		fireValueChanged();
	}

	public void refreshView() {

		fireValueChanged();
	}

	public void firePrepareClipboard(int row) {

		if( rowListeners != null ){
			for (int i = 0; i < rowListeners.length; i++) {
				rowListeners[i].propertyChange( new PropertyChangeEvent( this,
					"row_prepare_to_clipboard", new Integer( row ), null ));
			}
		}

		fireValueChanged();
	}

	protected void fireRowChanged(int row, int col) {
		if (cellListeners != null) {
			for (int i = 0; i < cellListeners.length; i++) {
				cellListeners[i].propertyChange( new PropertyChangeEvent( this,
					"row_changed", new Integer( row ), new Integer( col )));
			}
		}

		fireTableChanged();
	}

	public void fireRowChangedAll(int row) {
		//	fire a change for every column of the row
		for (int col = 0; col < columnCount; col++) {
			fireRowChanged(row, col);
		}
	}

	protected void fireTableChanged() {
		if (tableListener != null) {
			tableListener.propertyChange(new PropertyChangeEvent(this,
																 "table_changed", null,
																 null));

		}
	}

	public void addIntValue(int row, int value) {
		if (row == integerValues.size()) {
			integerValues.add( new Integer( value ));
		}
	}

	public int getIntValue(int row) {
		
		if ((row >= 0) && (row < integerValues.size())) {
			return ((Integer) integerValues.get( row )).intValue();			
		}
		
		return 0;
	}

	/**
	 * Copy data from given object into this table.
	 */
	public void copyFrom(Object source){

		if( !(source instanceof RowTable) ){
			return;
		}
		RowTable sourceTable = (RowTable) source;

		//Refresh the existing rows to reflect their cleared state.
		for( RowData row : (ArrayList<RowData>) rows ){
			row.refreshItems( false );
		}
		
		//Append the additional rows necessary.
		if( sourceTable.getRowCount() - getRowCount() > 0 ){
			this.addRows( sourceTable.getRowCount() - this.getRowCount() );
		}

		ValueNode currentCell, toCopyCell;
		RowData row;

		for( int i = 0; i < sourceTable.getRowCount(); i++ ){

			for( int j = 0; j < sourceTable.getColumnCount(); j++ ){

				toCopyCell = sourceTable.getCell(i, j);
				row = this.getRow(i);
				currentCell = row.findItem( toCopyCell.getName() );

				if( toCopyCell != null && currentCell != null ){
					currentCell.assignFrom( toCopyCell );
				}
			}
			this.fireRowChangedAll(i);
		}
	}

	/*
	 * make a column required
	 */
	public void setRequired(int col, boolean required ){
	    
		if ((col < 0) || (col >= columnCount)) return;

		if( templateRow != null ){
			ValueNode vn = templateRow.getItem(col);
			if( vn != null ){
				vn.setRequired( required );
			}
			vn = null;
		}
		this.required[col] = required;
	}

	/**
	 * Use this method to set a column to editable or uneditable.
	 */
	public void setEditable( int col, boolean editable ){

		if ((col < 0) || (col >= columnCount)) return;

		if( templateRow != null ){
			ValueNode vn = templateRow.getItem(col);
			if( vn != null ){
				vn.setEnabled( editable );
			}
			vn = null;
		}

		this.editable[col] = editable;
	}

	public void setVisible( int col, boolean visible ){

		if ((col < 0) || (col >= columnCount)) return;

		if( templateRow != null ){
			ValueNode vn = templateRow.getItem( col );
			if( vn != null ){
				vn.setVisibleSilently( visible );
			}
			vn = null;
		}

		this.visible[col] = visible;
	}

	@Override
	public String toString() {
		return getName();
	}

	public int getMinRows() {
		return minRows;
	}
	public void setMinRows(int i){
		minRows = i;
	}
	
	/**
	 * Adds all items contained within this object to the given collection.
	 */
	@Override
	public void collectInto( List coll, Filter filter ){
		for( int i = 0; i < this.getRowCount(); i++ ){
			this.getRow(i).collectItems( coll, filter );
		}
	}
	
	@Override
	public void addPageIndex( int index ){
		if( templateRow != null ){
			templateRow.addPageIndex( index );
		}
		super.addPageIndex( index );
	}
	
	@Override
	public void updateActivePage(Project project) {
		super.updateActivePage( project );
		int level = getActivePage();
		
		if( templateRow != null ){
			templateRow.setActivePage( level );
		}
		
		for( RowData row : (ArrayList<RowData>) rows ){
			row.setActivePage( level );
		}
	}

}
