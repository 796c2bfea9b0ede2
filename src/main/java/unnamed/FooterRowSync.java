package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Provides aggregate values through direct access to the items
	of the row groups. <br>
	Text in the Footer row is updated once an item changes value
	due to a data update.
 */
class FooterRowSync extends GridRowSync implements PropertyChangeListener {
	private ValueNode items[]; // direct reference to the aggregate items
	final TableEditorDialog panel;

	public FooterRowSync(TableEditorDialog panel) {
		// Order matters: init() fills items, buildFooterRenderers() reads them to pick renderers,
		// and listeners are added last, only to non-null items.
		super(panel, true); // group rows
		this.panel = panel;
		init();
		buildFooterRenderers();
		registerListener();
	}

	public int getRowCount() {
		return 1; // only one row is needed
	}

	public boolean isCellEditable(int row, int column) {
		return false; // cannot edit values in footer
	}

	private void init() {
		items = new ValueNode[visibleColumns.length];

		// get actual fields to listen to by searching the row groups they are attached to
		// loop thru all columns in Grid
		if (rowGroups != null) {
			for (int i = 0; i < visibleColumns.length; i++) {
				// and search for columns that match
				for (int j = 0; j < rowGroups.getEntryCount(); j++) {
					// The first matching group wins. A column with no group, or with no row groups
					// at all, keeps a null item.
					if (rowGroups.getEntry(j).containsIndex(visibleColumns[i])) {
						items[i] = rowGroups.getEntry(j).getItem();
						break;
					} // found a match, store its item
				}
			}
		}
	}

	// get the value for the incoming index from the referenced item object
	public Object getValueAt(int row, int column) {
		// The row argument is ignored since there is one row. The cell value is the item object
		// itself, not its computed value.
		return items[column];
	}

	// add self as a listener for the item, will pass value to renderer listeners
	private void registerListener() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].addValueListener(this);
			}
		}
	}

	// remove listeners
	private void unregisterListener() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].removeValueListener(this);
			}
		}
	}

	// remove reference to all items
	public void dispose() {
		// This only detaches listeners; the items array stays filled.
		unregisterListener();
	}

	// tell the model that something has changed in the contents
	public void propertyChange(PropertyChangeEvent evt) {
		// the value of one of the items has changed
		// tell model to repaint content
		fireTableDataChanged();
	}

	// reset renderer components to be the correct renderer for the column
	private void buildFooterRenderers() {
		renderers = new BaseTableCellEditor[visibleColumns.length];
		byte type;
		for (int i = 0; i < renderers.length; i++) {
			// findProperty must return a property for every visible column, or this throws.
			LayoutItem prop = panel.context.getCell(visibleColumns[i]);
			type = prop.getFormNode().getType(); // check for value items
			// only chart columns with an item get a number renderer
			if (type != 2 || items[i] == null) {
				type = 1;
			}
			switch (type) {
			case 2: {
				// A type-2 property is cast to ShapePainter, so it must be one.
				ShapePainter c = (ShapePainter) prop;
				renderers[i] = new NumberCellEditor(c.isAbsolute(), c.getFormatType(), true,
						true);
				((NumberCellEditor) renderers[i]).setLabelBorder(panel.gridBorder);
				break;
			}
			default:
				renderers[i] = new TextCellEditor2(true, true);
				break;
			}
		}
	}
}
