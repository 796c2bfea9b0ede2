package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * 
 * Contains the layout items containing data from one 'row-form-table'. Offers
 * bind/unbind methods to (re)-attach the items to a table.
 */
public final class FormTable extends JComponent implements LayoutItem, ChangeListener, TableModelListener, TableContext {

	private Theme2 theme;
	private GridNode data;
	private int selectedIndex = -1;
	private String keyName = "";
	private int columnCount;
	private String title = null;

	private double scaleX = 1.0;
	private double scaleY = 1.0;

	private Rectangle2D bounds;

	private TableDataModel tableModel;
	private JComponent container;
	private ArrayList cells = new ArrayList();
	private ArrayList groups = new ArrayList();

	/** 0 while cells are still being added, 1 once all cells are present */
	private byte state;

	/** buttons forwarding clicks to this table */
	private IconButton[] handles = null;

	private int[] columnMap = null;

	protected RowTable document;

	protected boolean compact = true;

	private ClickHandler clickHandler = new ClickHandler(this);
	private DataModule visibilityRule;

	public FormTable(final JComponent container, final Theme2 theme, final GridNode data) {
		super();
		this.container = container;
		this.theme = theme;
		this.data = data;
		this.keyName = data.getKeyName().intern();
		this.bounds = data.getBounds();
		this.columnCount = data.countLeaves();
		title = data.getLabel().intern();
		selectedIndex = data.getDepth();

		initComponents();
	}

	private void initComponents() {
		setOpaque(false);

		tableModel = new TableDataModel(1, columnCount, true);
		tableModel.addTableModelListener(this);

		state = 0;
	}

	@Override
	public void clearBinding() {
		// A null model means dispose already ran, so a repeated call does nothing.
		if (tableModel == null) {
			return;
		}

		data = null;

		if (tableModel != null) {
			tableModel.removeTableModelListener(this);
			tableModel.dispose();
			tableModel = null;
		}

		container = null;

		// The check boxes are taken out of their groups, which drops the group's listeners on
		// them, before the cells themselves are disposed.
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				((ToggleGroup) groups.get(i)).clearButtons();
			}
			groups.clear();
			groups = null;
		}

		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				((LayoutItem) cells.get(i)).clearBinding();
			}
			cells.clear();
			cells = null;
		}

		if (handles != null) {
			for (int i = 0; i < handles.length; i++) {
				handles[i].reset();
			}
			handles = null;
		}

		document = null;

		clickHandler = null;
	}

	/**
	 * Adds a cell if the index is below the column count, the cell is a
	 * {@link LayoutItem} and the table is not complete yet. When the last cell is
	 * added, the cells are sorted, grouped and the handles are created.
	 * 
	 * @param index - int
	 */
	public void addCell(final int index, final JComponent cell) {
		// Cells past columnCount, components that are not a LayoutItem, and any cell added after
		// the table is complete are silently ignored. The index is only checked, never used as a
		// position.
		if (index < columnCount && cell instanceof LayoutItem && state != 1) {

			final LayoutItem item = (LayoutItem) cell;
			// Each new cell starts empty and is marked as a table cell.
			item.setFieldValue(null);
			item.setTableCell(true);

			cells.add(item);
			container.add((JComponent) item);

			if (cells.size() == columnCount) {
				// Sorting must come first, because groupButtons, layoutHandles and bind all
				// address cells by their position in the list.
				sortCells();
				groupButtons();
				layoutHandles();
				tableModel.appendRow();
				// From here on, addCell is a no-op.
				state = 1;
			}
		}
	}

	/**
	 * iterate parents until it is an instance of JLayer Pane
	 * 
	 * @return {@link JComponent}
	 */
	private JComponent findLayeredPane() {
		JComponent parent = (JComponent) getParent();

		while (parent != null) {
			if (parent instanceof JLayeredPane) {
				return parent;
			}
			parent = (JComponent) parent.getParent();
		}

		// There is no JLayeredPane among the ancestors.
		return null;
	}

	public LayoutItem getCell(final int index) {
		// An out-of-range index yields null instead of throwing.
		if (index >= 0 && index < cells.size()) {
			return (LayoutItem) cells.get(index);
		}
		return null;
	}

	@SuppressWarnings("unused")
	public boolean hasCell(final LayoutItem item) {
		return cells.indexOf(item) != -1;
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public TableDataModel getTableModel() {
		return tableModel;
	}

	public RowTable getDocument() {
		return document;
	}

	/**
	 * The table's title, shown by the listing dialog.
	 */
	public String getLabel() {
		return title;
	}

	/**
	 * A table whose model is in a read-only form locks its cells, and the listing with them.
	 */
	public boolean isReadOnly() {
		return data.isFormReadOnly();
	}

	/**
	 * The model of the cell at the index.
	 */
	public SceneNode getField(final int index) {
		return getCell(index).getFormNode();
	}

	public int[] getColumnMap() {
		return columnMap;
	}

	@Override
	public Rectangle2D getRectangle() {
		return bounds;
	}

	@Override
	public void setScale(final double scaleX, final double scaleY) {
		// The component is grown by 2 px on the left and top and by 5 px in size. For example,
		// bounds (10, 20, 100, 30) at scale 2 give (18, 38, 205, 65).
		super.setBounds((int) (bounds.getX() * scaleX) - 2, (int) (bounds.getY() * scaleY) - 2,
				(int) (bounds.getWidth() * scaleX) + 5, (int) (bounds.getHeight() * scaleY) + 5);
		this.scaleX = scaleX;
		this.scaleY = scaleY;

		for (int i = 0; i < cells.size(); i++) {
			getCell(i).setScale(scaleX, scaleY);
		}

		if (handles != null) {
			for (int i = 0; i < handles.length; i++) {
				if (handles[i] != null) {
					// A handle that is not yet beside this table, including one with no parent, is
					// moved to the modal layer so it paints above the cells, once there is one.
					if (!getParent().equals(handles[i].getParent()) && findLayeredPane() != null) {
						findLayeredPane().add(handles[i], JLayeredPane.MODAL_LAYER);
					}
					handles[i].updateFromProperty(this.scaleX, this.scaleY);
				}
			}
		}
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	@Override
	public int getIndex() {
		return -1;
	}

	@Override
	public String getInternedName() {
		return keyName.intern();
	}

	@Override
	public void shiftVertical(@SuppressWarnings("unused") final float diff) {
	}

	@Override
	public void shiftHorizontal(@SuppressWarnings("unused") final float diff) {
	}

	@Override
	public Object clone() {
		return null;
	}

	@Override
	public void setIndex(final int index) {
		selectedIndex = index;
	}

	@Override
	public Object getFieldValue() {
		return null;
	}

	@Override
	public void setFieldValue(@SuppressWarnings("unused") final Object value2) {
	}

	@Override
	public void setSelectable(@SuppressWarnings("unused") final boolean active) {
	}

	@Override
	public SceneNode getFormNode() {
		return data;
	}

	/**
	 * Detaches the table model, the cells and the handles from the bound document.
	 */
	@Override
	public void unbind() {
		// This only acts while bound, so a second unbind does nothing.
		if (document != null) {

			tableModel.detach();

			for (int i = 0; i < cells.size(); i++) {
				getCell(i).unbind();
				((Component) getCell(i)).removeMouseListener(clickHandler);
			}

			final JComponent layer = findLayeredPane();
			if (layer != null) {
				for (int i = 0; i < handles.length; i++) {
					layer.remove(handles[i]);
				}
			}

			// The document is deactivated before the reference to it is dropped.
			document.setFrozen(false);
			document = null;
		}
	}

	/**
	 * Binds this table to a {@link RowTable}. Each cell is mapped to the document
	 * column matching its display name.
	 */
	@Override
	public void bind(final ValueNode node) {
		// Any other node type leaves the current binding untouched.
		if (node != null && node instanceof RowTable) {
			document = (RowTable) node;
			PropHelper.setAttachmentProps(node, this);

			// A cell whose name is not found among the document columns keeps the default entry 0.
			columnMap = new int[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				final LayoutItem cell = getCell(i);
				final String name = document.normalize(cell.getFormNode().getDisplayName());
				if (name != null) {
					final int index = document.indexOfColumn(name);
					if (index != -1) {
						columnMap[i] = index;
					}
				}
			}

			tableModel.attach(document, columnMap);
			// The table is compact with zero or one non-empty rows.
			compact = document.countNonEmptyRows() < 2;
			bindCells();
			// Handles are rebuilt from the document's meta table now that a document is set.
			layoutHandles();
		}
	}

	/**
	 * Creates the icon buttons that forward clicks to this table. Without a
	 * document one button is created per number field (or a single one for a
	 * one-column table); with a document the buttons follow the entries of its
	 * meta table.
	 */
	private void layoutHandles() {
		if (document == null) {
			// A one-column table gets a single handle on cell 0, whatever its type.
			if (getColumnCount() == 1) {
				handles = new IconButton[1];
				handles[0] = new IconButton(this);
				handles[0].setProperty(getCell(0));
				container.add(handles[0]);
			} else {
				// The first pass counts number fields so the array gets the exact size. These
				// handles get no parent here; setScale places them in the layered pane.
				int count = 0;
				for (int i = 0; i < getColumnCount(); i++) {
					if (getCell(i) instanceof ShapePainter) {
						count++;
					}
				}
				handles = new IconButton[count];
				count = 0;
				for (int i = 0; i < getColumnCount(); i++) {
					if (getCell(i) instanceof ShapePainter) {
						handles[count] = new IconButton(this);
						handles[count].setProperty(getCell(i));
						count++;
					}
				}
			}

		} else {
			final Table descriptor = document.getMeta();
			// Handles are rebuilt only when they already exist and the document has a meta table.
			if (descriptor != null && handles != null) {

				for (int i = 0; i < handles.length; i++) {
					final Container parent = handles[i].getParent();
					if (parent != null) {
						parent.remove(handles[i]);
					}
				}

				int count = 0;
				for (int i = 0; i < descriptor.getEntryCount(); i++) {
					if (descriptor.getEntry(i).getItem() != null) {
						count++;
					}
				}

				IconButton button;
				// When no entry carries a node, one handle goes on the cell at the meta table's
				// status index.
				if (count == 0) {
					final int row = descriptor.getStatusIndex();
					handles = new IconButton[1];
					button = new IconButton(this);
					button.setProperty(getCell(row));
					handles[0] = button;
				} else {
					handles = new IconButton[count];
					count = 0;
					for (int i = 0; i < descriptor.getEntryCount(); i++) {
						if (descriptor.getEntry(i).getItem() != null) {
							button = new IconButton(this);
							// Each handle sits on the first column of its entry.
							button.setProperty(getCell(descriptor.getEntry(i).getIndices()[0]));
							handles[count] = button;
							count++;
						}
					}
				}
			}
		}
	}

	/**
	 * The display name of the underlying model.
	 */
	@Override
	public String getControlId() {
		return getFormNode().getDisplayName();
	}

	@Override
	public boolean isValueValid() {
		return true;
	}

	@Override
	public void addChangeListener(@SuppressWarnings("unused") final ChangeListener listener) {
	}

	@Override
	public int getIndex2() {
		return -1;
	}

	@Override
	public void setIndex2(@SuppressWarnings("unused") final int index2) {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void setClickable(@SuppressWarnings("unused") final boolean click, @SuppressWarnings("unused") final MouseListener l) {
	}

	@Override
	public void setReadOnly(@SuppressWarnings("unused") final boolean readOnly) {
	}

	@Override
	public boolean isTableCell() {
		return false;
	}

	@Override
	public void setTableCell(@SuppressWarnings("unused") final boolean tableCell) {
	}

	@Override
	public void tableChanged(@SuppressWarnings("unused") final TableModelEvent source) {
		refreshState();
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// Only clicks forwarded by a handle open the editor.
		if (e.getSource() instanceof IconButton) {
			showListing();
			return;
		}
	}

	/**
	 * Recomputes the compact state and rebinds the cells if a document is bound.
	 */
	private void refreshState() {
		if (document != null) {
			compact = document.countNonEmptyRows() < 2;
			bindCells();
		}
	}

	/** sort the item list from left to right. */
	public void sortCells() {
		// Collections.sort is stable, so cells sharing an x keep the order they were added in.
		Collections.sort(cells, new LeftToRightComparator(this));
	}

	/**
	 * group choice check boxes.
	 */
	public void groupButtons() {

		final ArrayList groupList = new ArrayList();
		int group;
		ButtonGroup src;
		// map[i] holds a 1-based group number, where 0 means ungrouped. Groups A, -, B, -, A give
		// [1, 0, 2, 0, 1].
		final int[] map = new int[getColumnCount()];

		for (int i = 0; i < getColumnCount(); i++) {
			final LayoutItem item = getCell(i);
			if (item instanceof ChoiceCheckBox) {
				src = ((ChoiceCheckBox) item).getButtonGroup();
				if (src != null) {
					group = groupList.indexOf(src) + 1;
					if (group == 0) {
						groupList.add(src);
						group = groupList.size();
					}
					map[i] = group;
				}
			}
		}

		for (int i = 0; i < map.length; i++) {
			group = map[i];
			if (group > 0) {
				// Group numbers first appear in ascending order, so on an empty list each new
				// ToggleGroup lands at index group - 1.
				if (group > groups.size()) {
					// Independent groups never install the delete-key handler.
					groups.add(new ToggleGroup(true));
				}
				((ToggleGroup) groups.get(group - 1)).add((ChoiceCheckBox) getCell(i));
			}

		}

	}

	/**
	 * Opens the table editor dialog and refreshes the cells afterwards.
	 */
	public void showListing() {
		((JComponent) getCell(0)).requestFocusInWindow();
		new TableEditorDialog(this).open();
		// The cells are rebound after the dialog's open call returns.
		refreshState();

	}

	/**
	 * Unbinds all cells and binds them again to the current document: in compact
	 * mode each mapped cell shows the first row, otherwise the cells follow the
	 * meta table of the document.
	 */
	private void bindCells() {

		// Every cell is fully unbound first. Removing the listener here keeps the later
		// addMouseListener from registering it twice.
		for (int i = 0; i < cells.size(); i++) {
			getCell(i).unbind();
			getCell(i).setFieldValue(null);
			((Component) getCell(i)).removeMouseListener(clickHandler);
		}

		if (document != null) {

			// In compact mode only row 0 of the document is shown.
			if (compact) {
				for (int index = 0; index < columnMap.length; index++) {
					getCell(index).bind(document.getCell(0, columnMap[index]));
				}
			} else {
				final Table descriptor = document.getMeta();
				if (descriptor != null) {
					final int row = descriptor.getStatusIndex();
					if (row >= 0) {
						// The cell at the meta table's status index shows the localized "see listing"
						// text if it renders text, and is cleared otherwise.
						if (getCell(row) instanceof TextPainter2) {
							getCell(row).setFieldValue(localize("SeeListing"));
						} else {
							getCell(row).setFieldValue(null);
						}
					}
					for (int i = 0; i < descriptor.getEntryCount(); i++) {
						// Entries with zero weight clear the cell of the same index.
						if (descriptor.getEntry(i).getValue() == 0.0) {
							getCell(i).setFieldValue(null);
						}

						final ValueNode node = descriptor.getEntry(i).getItem();
						if (node != null) {
							final LayoutItem item = getCell(descriptor.getEntry(i).getIndices()[0]);
							item.bind(node);
							node.setRequired(true);
						}
					}
				}
			}

			for (int i = 0; i < cells.size(); i++) {
				// In a read-only form, cells are always read-only; otherwise only outside
				// compact mode.
				if (data.isFormReadOnly()) {
					getCell(i).setReadOnly(true);
				} else {
					getCell(i).setReadOnly(!compact);
				}
				((Component) getCell(i)).addMouseListener(clickHandler);
			}

			// notify the values of the first row
			for (int i = 0; i < document.getColumnCount(); i++) {
				if (document.getCell(0, i) != null) {
					document.getCell(0, i).fireChanged();
				}
			}
		}

	}

	/**
	 * localize
	 * 
	 * @param key - String
	 * @return String
	 */
	protected static String localize(final String key) {
		// The key "SeeListing" is looked up as "QFFantomTable.SeeListing.text".
		return Resources.getString("VectorForms", "QFFantomTable." + key + ".text");
	}

	/**
	 * Collects the model of each cell followed by its value in the first row of
	 * the document.
	 * 
	 * @return {@link List}
	 */
	public List collectItems() {
		// Entries come in pairs (cell model, document value at row 0 in the column mapped to cell i), so the list
		// holds two entries per non-null cell.
		final ArrayList resultList = new ArrayList();

		for (int i = 0; i < cells.size(); i++) {
			if (cells.get(i) != null) {
				resultList.add(getCell(i).getFormNode());
				resultList.add(document.getCell(0, columnMap[i]));
			}
		}

		return resultList;
	}

	@Override
	public void setVisible(boolean visible) {
		// The visibility rule can only force hiding, never showing.
		if (!isVisibleAllowed()) {
			visible = false;
		}
		// The cells are added to the container rather than to this component, so they must follow
		// the table's visibility explicitly.
		for (int i = 0; i < cells.size(); ++i) {
			if (cells.get(i) != null) {
				((JComponent) cells.get(i)).setVisible(visible);
			}
		}
		super.setVisible(visible);
	}

	// checks whether the visibility rule allows showing this table
	private boolean isVisibleAllowed() {
		// Without a rule or a model, the table may be shown.
		if (visibilityRule != null && getFormNode() != null) {
			return visibilityRule.matchesVisible(getFormNode().getPriority());
		}
		return true;
	}

	@Override
	public void setStyle(final DataModule visibilityRule) {
		this.visibilityRule = visibilityRule;

	}
}
