package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListSelectionModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.ListSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Implements a table of data entry components.
 * <p>
 * This class represents one or more adjacent instances of {@link FormRow} and
 * performs scrolling, selection, focus and border drawing for the set.
 */
public final class FormTable2 extends JComponent
	implements LayoutItem, ChangeListener, ListSelectionListener,
		TableModelListener
{
	// Static Fields ----------------------------------------------------------
	static final ImageIcon copyIcon =
		Resources2.getIcon("edit_copy.icon");
	static final ImageIcon cutIcon =
		Resources2.getIcon("edit_cut.icon");
	static final ImageIcon pasteIcon =
		Resources2.getIcon("edit_paste.icon");
	static final ImageIcon addRowIcon =
		Resources2.getIcon("table_row_add.icon");
	static final ImageIcon deleteRowIcon =
		Resources2.getIcon("table_row_delete.icon");
	static final ImageIcon clearRowIcon =
		Resources2.getIcon("table_row_clear.icon");

	// Fields -----------------------------------------------------------------
	/** Style Set to retrieve colors and font info */
	Theme2 styleSet;

	/** The set of components and geometry to construct this container */
	GridNode formSpec;

	/** The focus index of this table */
	private int focusedIndex = - 1;
	/** The name of this table */
	private String tableName = "";
	/** Does this table flow vertically? i.e. a single column */
	private boolean vertical = true;
	/** Number of entry components in each row */
	private int columnCount;
	/** Number of visible rows in this table */
	int rowCount;
	/** Size of a row as multiplied by the font size in this table */
	private float rowHeight;
	/** Conveyed description, if horizontal table */
	private String description = null;
	/** Space between scroll bar and the table */
	private float edgeGap = 0.5f;
	/** Spacing multiplier for component height vs. font size */
	private float scale = 0.5f;
	/** The most recently modified row */
	int activeRow;
	/** The most recently modified column */
	int activeColumn;
	/** Horizontal scale multiplier */
	private double scaleX = 1;
	/** Vertical scale multiplier */
	private double scaleY = 1;
	/** All of the rows */
	private FormRow[] rowsArray;
	/** The data model backing the rows */
	TableDataModel model;
	/** The parent form */
	private JComponent container;

	/** Fill for the focused row */
	private Color highlightFill;
	/** Border for the focused row */
	private Color highlightBorder;
	/** Fill for a selected row */
	private Color rowFill;
	/** Border for a selected row */
	private Color rowBorder;
	/** Allows current table position to be changed */
	JScrollBar scrollBar;
	/** Manages current table position in the scroll bar */
	DraggableRangeModel scrollModel = new DraggableRangeModel();
	/** Geometry of the scroll bar */
	private Rectangle2D scrollBounds;

	private TableWheelHandler wheelListener = new TableWheelHandler(this);
	private boolean focused = false;
	private Rectangle2D tableBounds;

	// 0 = not initialized or dispose()-ed
	// 1 = Active and first row only
	// 2 = Active and all rows
	private byte stage;
	DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	DefaultSingleSelectionModel singleSelection =
		new DefaultSingleSelectionModel();
	private TableKeyHandler keyListener = new TableKeyHandler(this);
	private TablePopupHandler mouseListener = new TablePopupHandler(this);
	// Under certain conditions, focus loss can be triggered by things other
	// than the user.  Use this flag to prevent certain events.
	boolean ignoreFocus = false;
	// When true, restrict behavior in ListSelectionListener to prevent
	// endless recursion
	boolean updatingSelection = false;
	/** The i18n string table */
	ResourceBundle bundle = Resources.getBundle("VectorForms");
	/** The structured data binding */
	protected RowTable dataSource;
	/** Displays a button to append another row */
	ExpandButton overlay;
	// Decides whether this table may be shown, null if not set
	private DataModule dataModule;
	/** Creates a table of one or more adjacent entry rows
	 * @param component  Used to bound the internal component
	 * @param style      The visual style to be used
	 * @param node       The table instructions and data
	 */
	public FormTable2(JComponent component, Theme2 style, GridNode node) {
		container = component;
		styleSet = style;
		formSpec = node;
		// retrieve settings from row variables
		tableName = formSpec.getKeyName().intern();
		tableBounds = formSpec.getBounds();
		vertical = formSpec.isHorizontal();
		columnCount = formSpec.countLeaves();
		rowCount = formSpec.getGridSize();
		rowHeight = formSpec.getRowHeight();
		scale = formSpec.getSpacingX();
		edgeGap = formSpec.getSpacingY();
		description = formSpec.getLabel().intern();
		focusedIndex = formSpec.getDepth();
		initialize();
	}
	private boolean disposed = false;
	//------------------------------------------------------------------------
	@Override
	public void clearBinding() {
		// A repeated call only prints a warning; every release step is null-guarded, so running it
		// again does no harm.
		if(disposed)
			System.err.println("WARN: QFTable.dispose() being called more than once, table " +
				tableName);
		else
			disposed = true;
		// release all external references
		styleSet = null;
		formSpec = null;
		if(rowsArray != null) {
			for(int i = 0; i < rowsArray.length; i++) {
				if(rowsArray[i] != null)
					rowsArray[i].dispose();
				rowsArray[i] = null;
			}
			rowsArray = null;
		}
		if(model != null) {
			model.removeTableModelListener(this);
			model.dispose();
			model = null;
		}
		if(scrollBar != null) {
			scrollBar.removeKeyListener(keyListener);
			scrollBar.removeMouseWheelListener(wheelListener);
			scrollBar = null;
		}
		if(scrollModel != null) {
			scrollModel.removeChangeListener(this);
			scrollModel = null;
		}
		if(overlay != null) {
			overlay.release();
			overlay = null;
		}
		wheelListener = null;
	}
	/** Creates the data model, the scroll bar and the first row */
	private void initialize() {
		setOpaque(false);
		// rowCount must be at least 1, since the first row is stored at index 0.
		rowsArray = new FormRow[rowCount];
		model = new TableDataModel(rowCount, columnCount,
			formSpec.isWrapping());
		// set border colors
		styleSet.getAccentColor();
		// An alpha of 32 out of 255 gives about 13% opacity.
		highlightFill = new Color(247, 159, 1, 32);		// Yellow, Transparent
		highlightBorder = styleSet.getFocusedRowBorderColor();
		rowFill = styleSet.getSelectedRowColor();
		rowBorder = styleSet.getSelectedRowBorderColor();
		// set the spin button settings
		scrollBar = new JScrollBar(vertical ?
			JScrollBar.VERTICAL : JScrollBar.HORIZONTAL);
		scrollModel.addChangeListener(this);
		model.addTableModelListener(this);
		// Track selection changes
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectionModel.addListSelectionListener(this);
		selectionModel.clearSelection();
		// Create first row
		rowsArray[0] = new FormRow(this, rowHeight, -1, 0, vertical);
		activeRow = 0;
		activeColumn = 0;
		// Put off creating others till surrounding bounds are known
		overlay = new ExpandButton(this);
		// Stage 0 means only rowsArray[0] exists. Until linkRows reaches stage 2, the other
		// entries are null, and the methods guarded by stage return early.
		stage = 0;
	}
	// Accessors --------------------------------------------------------------
	/** the top-level JComponent on which this is contained */
	public JComponent getContainer() { return container; }

	/** True when the container is the page's layered pane, which takes the row number cells. */
	public boolean isLayered() { return getContainer() instanceof JLayeredPane; }

	public Theme2 getStyleSet() { return styleSet; }

	public TableDataModel getModel() { return model; }

	public ListSelectionModel getSelectionModel() { return selectionModel; }

	public SingleSelectionModel getSingleSelection() { return singleSelection; }

	/**
	 * Indices past the array return null, but a negative index throws. Before linkRows, slots
	 * after 0 also hold null.
	 */
	public FormRow getRow(int rowNum) {
		if(rowNum < rowsArray.length)
			return rowsArray[rowNum];
		else
			return null;
	}

	/** Gets the first row of this table */
	public FormRow getFirstRow() { return rowsArray[0]; }

	/** Gets the last row of this table */
	public FormRow getLastRow() { return rowsArray[rowsArray.length - 1]; }

	/** @return the spacing multiplier of this table */
	public float getScale() { return scale; }

	public int getColumnCount() { return model.getColumnCount(); }

	public int getRowCount() {
		return model.getRowCount();
	}

	public boolean isSingleRow() { return rowCount == 1; }

	@Override
	public boolean hasFocus() { return focused; }

	// Methods ----------------------------------------------------------------
	/** Adds the next component in the first row
	 * @param componentIndex zero based for first component newly added
	 * @param component component to be bound
	 */
	public void registerComponent(int componentIndex, JComponent component) {
		// Components are accepted only while stage is 0, only LayoutItems, and only up to
		// columnCount. When the last column arrives, the first row is laid out, gets one model
		// row, and stage moves to 1.
		if(componentIndex < columnCount && component instanceof LayoutItem && stage < 1) {
			// Add components to the first row
			getFirstRow().addItem((LayoutItem)component);
			// If all components added, lay out this row
			if(getFirstRow().getCount() == columnCount) {
				getFirstRow().sortComponents();
				getFirstRow().groupRadioButtons();
				getFirstRow().layoutSelector(scale);
				getFirstRow().getSelector().addFocusListener(new CellFocusHandler(this, -1, -1));
				getFirstRow().getSelector().addKeyListener(keyListener);
				model.appendRow();
				stage = 1;
			}
		}
	}

	/** Creates and links all rows after the first, assuming all rows have the same
	 * structure and relative geometry */
	public void linkRows() {
		int i;
		// This runs only once, after the first row is complete. Each later row is derived from the
		// one before it and adds a model row, so afterwards the model holds rowCount rows.
		if(stage == 1) {
			for(i = 1; i < rowCount; i++) {
				rowsArray[i] = getRow(i - 1).deriveGroup(i);
				rowsArray[i].groupRadioButtons();
				rowsArray[i].getSelector().addFocusListener(new
					CellFocusHandler(this, -1, -1));
				rowsArray[i].getSelector().addKeyListener(keyListener);
				model.appendRow();
			}
			// tableBounds is widened before setupScrollBar because the bar's position and length
			// are taken from it.
			if(getScale() >= 0)
				tableBounds = getFirstRow().getSelectorBounds()
					.createUnion(tableBounds);
			setupScrollBar();
			addComponentListeners();
			stage = 2;
		}
	}

	/** Attach listeners to each component */
	private void addComponentListeners() {
		JComponent component;
		for(int i = 0; i < rowCount; i++) {
			// Editable SmartComboBoxes get their listeners on the editor, which receives the keys.
			// updateScrollVisibility makes the same substitution, so wheel listeners end up on the
			// same component.
			rowsArray[i].getSelector().addMouseListener(mouseListener);
			for(int j = 0; j < columnCount; j++) {
				component = getComponentAt(i, j);
				if(component != null) {
					// only for combo boxes hosting a combo list
					if(component instanceof SmartComboBox &&
						((SmartComboBox)component).isEditable()) {
						// use a real combo editor for key navigation
						component = (JComponent)((SmartComboBox)component).getEditor();
					}
					// Disable implicit focus traversal when using component
					component.setFocusTraversalKeysEnabled(false);
					component.addKeyListener(new CellArrowKeyHandler(this,
						component, i, j));
					component.addFocusListener(new CellFocusHandler(this,
						i, j));
				}
			}
		}
		scrollBar.addKeyListener(keyListener);
	}

	/**
	 * Places the scroll bar beside the table: to the right when vertical, below when horizontal,
	 * edgeGap away from it. For example, with maxX 110 and edgeGap 0.5 the bar starts at x 110.5.
	 * The look and feel must supply "ScrollBar.width" as an Integer for the cast and unboxing to
	 * work.
	 */
	private void setupScrollBar() {
		// get width of native scroll bar
		double scrollWidth = (Integer)UIManager.get("ScrollBar.width");
		if(vertical) {
			scrollBounds = new Rectangle2D.Double(
				tableBounds.getMaxX() + edgeGap,
				tableBounds.getY(),
				scrollWidth, tableBounds.getMaxY() - tableBounds.getY());
		} else {
			scrollBounds = new Rectangle2D.Double(tableBounds.getX(),
				tableBounds.getMaxY() + edgeGap,
				tableBounds.getWidth(), scrollWidth);
		}
		scrollBar.setUnitIncrement(1);
		scrollBar.setBlockIncrement(rowCount);
		scrollModel.setMinimum(0);
		// Maximum is the larger of the model rows and the visible rows, and extent is the visible
		// row count. For example, 10 data rows shown 3 at a time give maximum 10 and extent 3.
		scrollModel.setMaximum(Math.max(getRowCount(), rowCount));
		scrollModel.setValue(0);
		scrollModel.setExtent(rowCount);
		scrollBar.setModel(scrollModel);
		// Set initial visibility based on default data
		scrollBar.setVisible(false);
		// The bar starts hidden and is added to the parent form rather than to this component;
		// updateScrollVisibility shows it once the data has more rows than fit.
		container.add(scrollBar);
	}
	//------------------------------------------------------------------------
	/** @return Zero extent based position in total row range */
	int getScrollPosition() { return scrollModel.getValue(); }
	//------------------------------------------------------------------------
	private void onRowCountChanged() {
		// only update extents, don't change position since multiple events are possible
		scrollModel.setMaximum(getRowCount());
		updateScrollVisibility();
	}
	//------------------------------------------------------------------------
	/** Shows the scroll bar and mouse wheel handling when this table is shown
	 * and there are more rows than fit in the table, hides them otherwise */
	private void updateScrollVisibility() {
		if(stage != 2)
			return;
		boolean needScroll = isVisible() && getRowCount() > rowCount;
		// The scroll bar's visibility also records whether the wheel listener is attached.
		// Returning when nothing changed keeps the listener from being added twice to the same
		// component.
		if(needScroll == scrollBar.isVisible())
			return;
		if(needScroll) {
			scrollBar.setVisible(true);
			scrollBar.addMouseWheelListener(wheelListener);
		} else {
			scrollBar.setVisible(false);
			scrollBar.removeMouseWheelListener(wheelListener);
		}
		for(int i = 0; i < rowCount; i++) {
			if(needScroll)
				rowsArray[i].getSelector().addMouseWheelListener(wheelListener);
			else
				rowsArray[i].getSelector().removeMouseWheelListener(wheelListener);
			for(int j = 0; j < columnCount; j++) {
				JComponent component = getComponentAt(i, j);
				if(component != null) {
					// only for combo boxes hosting a combo list
					if(component instanceof SmartComboBox &&
						((SmartComboBox)component).isEditable()) {
						// use a real combo editor for key navigation
						component = (JComponent)((SmartComboBox)component).getEditor();
					}
					if(needScroll)
						component.addMouseWheelListener(wheelListener);
					else
						component.removeMouseWheelListener(wheelListener);
				}
			}
		}
	}
	//------------------------------------------------------------------------
	public int getSelectedIndex() {
		return singleSelection.getSelectedIndex();
	}
	//------------------------------------------------------------------------
	private int findFocusedRowIndex() {
		// This reads every slot, so it must not run before linkRows has filled rowsArray.
		for(int i = 0; i < rowsArray.length; i++) {
			if(rowsArray[i].isFocusedRow())
				return i;
		}
		return -1;
	}
	//------------------------------------------------------------------------
	/** @return bounding rectangle of focused row in coordinates of this panel,
	 * null if no focused row */
	protected Rectangle getFocusBounds() {
		// The row is converted into this panel's coordinates and widened by 1 pixel on each side.
		// For example, panel y 58 and row y 90 with height 20 give y 31 and height 22, spanning
		// the full width.
		int index = findFocusedRowIndex();
		if(index != -1) {
			Rectangle position = getBounds();
			Rectangle r = getRow(index).getBounds();
			if(vertical)
				return new Rectangle(0, r.y - position.y - 1,
					position.width, r.height + 2);
			else
				return new Rectangle(r.x - position.x - 1, 0,
					r.width + 2, position.height);
		} else
			return null;
	}
	//------------------------------------------------------------------------
	/** @return bounding rectangle array of all selected rows in coordinates
	 * of this panel, or null if no selected rows */
	protected Rectangle[] getSelectionBounds() {
		int selectCount = 0;
		for(int i = 0; i < rowsArray.length; i++) {
			if(rowsArray[i].isSelectedRow())
				selectCount++;
		}
		if(selectCount > 0) {
			Rectangle[] selectArray = new Rectangle[selectCount];
			Rectangle position = getBounds();
			int j = 0;
			for(int i = 0; i < rowsArray.length; i++) {
				if(rowsArray[i].isSelectedRow()) {
					Rectangle r = getRow(i).getBounds();
					if(vertical)
						selectArray[j] = new Rectangle(0, r.y - position.y - 1,
							position.width, r.height + 2);
					else
						selectArray[j] = new Rectangle(r.x - position.x - 1, 0,
							r.width + 2, position.height);
					j++;
				}
			}
			return selectArray;
		} else
			return null;
	}
	//------------------------------------------------------------------------
	/** Draws a translucent border around the focused row */
	private void paintFocus(Graphics2D oldGraphics) {
		// draw a color background, as necessary
		Graphics2D g2d = (Graphics2D)oldGraphics.create();
		Rectangle bounds = getFocusBounds();
		if(bounds != null) {
			// The translucent fill is drawn only for multi-row tables; the border is always drawn.
			// Width and height are reduced by 1 to keep the 1-pixel stroke inside the rectangle.
			if(rowCount > 1) {
				g2d.setColor(highlightFill);
				g2d.fillRoundRect(bounds.x, bounds.y, bounds.width,
					bounds.height, 6, 4);
			}
			g2d.setColor(highlightBorder);
			g2d.setStroke(new BasicStroke(1));
			g2d.drawRoundRect(bounds.x, bounds.y, bounds.width - 1,
				bounds.height - 1, 6, 4);
		}
		g2d.dispose();
	}
	//------------------------------------------------------------------------
	/** Draws a translucent border around all selected rows */
	private void paintSelection(Graphics2D oldGraphics) {
		// draw a color background, as necessary
		Graphics2D g2d = (Graphics2D)oldGraphics.create();
		Rectangle[] bounds = getSelectionBounds();
		if(bounds != null) {
			for(int i = 0; i < bounds.length; i++) {
				if(rowCount > 1) {
					g2d.setColor(rowFill);
					g2d.fillRoundRect(bounds[i].x, bounds[i].y, bounds[i].width,
						bounds[i].height, 6, 4);
				}
				g2d.setColor(rowBorder);
				g2d.setStroke(new BasicStroke(1));
				g2d.drawRoundRect(bounds[i].x, bounds[i].y,
					bounds[i].width - 1, bounds[i].height - 1, 6, 4);
			}
		}
		g2d.dispose();
	}
	//------------------------------------------------------------------------
	/** Paints the focus and selection highlights while focused */
	@Override
	public void paintComponent(Graphics g) {
		if(focused && isWritable()) {
			Graphics2D g2d = (Graphics2D)g.create();
			paintFocus(g2d);
			paintSelection(g2d);
			g2d.dispose();
		}
	}
	//------------------------------------------------------------------------
	/** @param rowIndex Row index used by array of rows
	 * @param columnIndex Zero based column used by each row
	 * @return Component including label at that index, null
	 *         if index invalid */
	public JComponent getComponentAt(int rowIndex, int columnIndex) {
		if(rowIndex >= 0 && rowIndex < rowCount)
			return getRow(rowIndex).getComponent(columnIndex);
		else
			return null;
	}
	//------------------------------------------------------------------------
	/** @return index into rows array, -1 if not found */
	private int indexOfRow(int row) {
		// Maps a model row to its visible slot.
		for(int i = 0; i < rowsArray.length; i++) {
			if(rowsArray[i].getRow() == row)
				return i;
		}
		return -1;
	}
	//------------------------------------------------------------------------
	/** Adjust all rows to match scrollbar-specified indices */
	private void shiftRows(int position) {
		if(stage != 2)	// Verify initialization
			return;
		// Unbind current data
		int focused = findFocusedRowIndex();
		// The focused row's edits are committed before the rows are rebound to other model rows,
		// so unsaved values stay with their own row.
		if(focused != -1)
			rowsArray[focused].commitValues();
		for(int i = 0; i < rowsArray.length; i++)
			getRow(i).setRow(i + position);
	}
	//------------------------------------------------------------------------
	/** Appends another row only if the last row is not empty */
	private boolean tryAppendRow() {
		return appendRow(false);
	}
	/** @return true if successful, false if data already empty or table not dynamic */
	private boolean appendRow(boolean force) {
		// Appending works only for wrapping tables. The last row is committed first, so the
		// emptiness check sees its current edits.
		if(!isDynamic())
			return false;
		// make sure row's data is committed
		getLastRow().commitValues();
		// Do not create new blank rows
		if(getLastRow().hasNoValues() && !force)
			return false;
		model.appendRow();
		// The new last model row becomes the selected row. Forced appends scroll to the end;
		// normal appends advance the view by one row.
		selectRow(model.getRowCount() - 1);
		if(force)
			scrollToEnd(true);
		else
			scrollModel.setValue(scrollModel.getValue() + 1);
		getLastRow().resetGroups();	// Update groups to new row title
		// Give focus to last components
		getLastRow().getComponent(activeColumn).requestFocusInWindow();
		return true;
	}
	//------------------------------------------------------------------------
	/** @return true if the table can scroll back one row */
	private boolean canScrollBack() {
		// No scrolling if not a dynamic table
		if(!formSpec.isWrapping())
			return false;
		else
			return getScrollPosition() > 0;
	}
	//------------------------------------------------------------------------
	/** @return true if the table can scroll forward one row */
	private boolean canScrollForward() {
		// No scrolling if not a dynamic table
		if(!formSpec.isWrapping())
			return false;
		else
			return getRowCount() > rowCount && getSelectedIndex() < getRowCount() - 1;
	}
	//------------------------------------------------------------------------
	/** Change the row at the top of this table.  Updates display.
	 * @param pos New scroll position
	 * @param updateFocused true if the focused row needs to be updated
	 */
	private void scrollTo(int pos, boolean updateFocused) {
		// Dragging is set so stateChanged skips its own refresh for this value change. The single
		// refresh below runs with focus restoring turned off, and the focused row is then chosen
		// through selectRow.
		scrollModel.setDragging(true);
		scrollModel.setValue(pos);
		scrollModel.setDragging(false);
		// Update display for the position the model accepted
		refreshAfterScroll(scrollModel.getValue(), false);
		if(updateFocused)
			selectRow(rowsArray[activeRow].getRow());
	}
	//------------------------------------------------------------------------
	void scrollBy(int delta, boolean updateFocused) {
		// A zero delta returns without a refresh or a selection change.
		if(delta == 0)
			return;
		scrollTo(getScrollPosition() + delta, updateFocused);
	}
	//------------------------------------------------------------------------
	void scrollToStart(boolean updateFocused) {
		scrollTo(scrollModel.getMinimum(), updateFocused);
	}
	//------------------------------------------------------------------------
	void scrollToEnd(boolean updateFocused) {
		scrollTo(scrollModel.getMaximum(), updateFocused);
	}
	//------------------------------------------------------------------------
	/** Scroll back one extent.
	 * @return true if the position was more than one extent from the start */
	boolean pageBack(boolean updateFocused) {
		// The test uses the position before scrolling. For example, value 7 with extent 3 gives
		// true and moves to 4.
		boolean fullPageBefore = scrollModel.getValue() > scrollModel.getExtent();
		scrollTo(scrollModel.getValue() - scrollModel.getExtent(), updateFocused);
		return fullPageBefore;
	}
	//------------------------------------------------------------------------
	/** Scroll forward one extent.
	 * @return true if more than one extent remained after the position */
	boolean pageForward(boolean updateFocused) {
		// For example, maximum 10, value 4 and extent 3 leave 6 rows, which is more than 3, so
		// this returns true and moves to 7.
		boolean fullPageAfter = (scrollModel.getMaximum() - scrollModel.getValue()) >
			scrollModel.getExtent();
		scrollTo(scrollModel.getValue() + scrollModel.getExtent(), updateFocused);
		return fullPageAfter;
	}
	//------------------------------------------------------------------------
	/** @return the first enterable cell, or null if none available */
	private JComponent firstFocusable() {
		int colCount = getFirstRow().getCount();
		for(int i = 0; i < colCount; i++)
			if(getFirstRow().getIndex(i) != -1)
				return getFirstRow().getComponent(i);
		return null;
	}
	//------------------------------------------------------------------------
	/** @return the last enterable cell, or null if none available */
	private JComponent lastFocusable() {
		for(int i = getLastRow().getCount() - 1; i >= 0; i--)
			if(getLastRow().getIndex(i) != -1)
				return getLastRow().getComponent(i);
		return null;
	}
	//------------------------------------------------------------------------
	/** If not scrolling to previous row, focus the component before the table.
	 * @return true if focus was transferred backward from the first enterable cell
	 */
	boolean focusPrevious() {
		// Scroll back one row if available
		if(canScrollBack())
			scrollBy(-1, true);
		else {
			// Focus will not change at top, give to first
			// available component, if exists
			JComponent comp = firstFocusable();
			if(comp != null) {
				comp.transferFocusBackward();
				return true;
			}
		}
		// This returns false both when the view scrolled back a row and when there is no focusable
		// cell.
		return false;
	}
	//------------------------------------------------------------------------
	/** If not scrolling to next row, focus the component after the table.
	 * @return true if focus was transferred from the last enterable cell
	 */
	boolean focusNext() {
		// This returns true only when focus leaves the table. Scrolling forward or appending a row
		// returns false.
		if(canScrollForward())
			scrollBy(1, true);
		else {
			if(!tryAppendRow()) {
				// Focus will not change at bottom, give to last
				// available component if exists, otherwise signal
				// previous component
				JComponent comp = lastFocusable();
				if(comp != null) {
					comp.transferFocus();
					return true;
				}
			}
		}
		return false;
	}
	//------------------------------------------------------------------------
	/** Updates focused row and clears selections when focus lost */
	void setFocusState(boolean gained, Component originator) {
		// A repeated gain is ignored. Selections are cleared on focus loss only when an originator
		// is given, so a loss with a null originator keeps them.
		if(focused && gained)
			return;
		repaint();
		focused = gained;
		updateScrollVisibility();
		if(! focused && originator != null) {
			clearSelectionState();
			clearFocusSelection();
			repaint();
		}
	}
	//------------------------------------------------------------------------
	/** @return true if focus gain on this component should not modify focus status */
	boolean isOwnedComponent(Component originator) {
		// A null originator is never owned, even when ignoreFocus is set. Otherwise, anything
		// inside tableBounds, a row number cell or this scroll bar counts as owned.
		if(originator != null) {
			if(tableBounds.contains(originator.getBounds()))
				return true;
			if((originator instanceof RowNumberCell ||
				scrollBar.equals(originator)) || ignoreFocus)
				return true;
		}
		return false;
	}
	//------------------------------------------------------------------------
	void selectRow(int selectedIndex) {
		singleSelection.setSelectedIndex(selectedIndex);
	}
	//------------------------------------------------------------------------
	/** Clears the display on the current table row */
	protected void clearFocusSelection() {
		// Clear focused state
		if(singleSelection.isSelected()) {
			// The ring bounds are taken before the selection is cleared, because getFocusBounds
			// finds nothing once no row is focused.
			Rectangle bounds = getFocusBounds();
			singleSelection.clearSelection();
			if(bounds != null)
				repaint(bounds);
		}
	}
	//------------------------------------------------------------------------
	/** Restore previous focus using actual table row */
	private void restoreFocus() {
		int index = findFocusedRowIndex();
		// Only when no rows are selected
		if(selectionModel.isSelectionEmpty()) {
			// Focus is restored only when no rows are multi-selected. If no row is focused, the
			// scroll bar takes focus instead.
			if(index == -1)
				scrollBar.requestFocusInWindow();
			else {
				// Leave focus on the scroll bar if it has it
				Component old = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if(!(old instanceof JScrollBar))
					getComponentAt(index, activeColumn).requestFocusInWindow();
			}
		}
	}
	//------------------------------------------------------------------------
	/** Clears row background colors of all rows */
	private void clearRowSelections() {
		for(int i = 0; i < rowCount; i++)
			rowsArray[i].showRowSelection();
	}
	//------------------------------------------------------------------------
	/** Clears both focused and selected row backgrounds */
	void clearSelectionState() {
		selectionModel.clearSelection();
		clearRowSelections();
	}
	//------------------------------------------------------------------------
	public boolean isUpdating() {
		return updatingSelection;
	}
	//------------------------------------------------------------------------
	void clearSelectedRows() {
		for(int i = 0; i < getRowCount(); i++)
			if(selectionModel.isSelectedIndex(i))
				model.clearRow(i);
		refreshRows();
	}
	//------------------------------------------------------------------------
	void deleteSelectedRows() {
		// updatingSelection is set while the model rewrites rows, so listeners checking isUpdating
		// can skip the intermediate selection changes.
		updatingSelection = true;
		model.removeSelectedRows(selectionModel);
		refreshRows();
		clearSelectionState();
		updatingSelection = false;
	}
	//------------------------------------------------------------------------
	void insertRowsAtSelection() {
		// Auto calculation is off while the model changes and on again afterwards; this needs a
		// module supplied through setStyle.
		dataModule.setAutoCalc(false);
		updatingSelection = true;
		model.insertRowsAtSelection(selectionModel);
		refreshRows();
		updatingSelection = false;
		dataModule.setAutoCalc(true);
	}
	//------------------------------------------------------------------------
	void cutSelection() {
		dataModule.setAutoCalc(false);
		updatingSelection = true;
		Transferable e = model.cutSelection(selectionModel);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(e, null);
		refreshRows();
		updatingSelection = false;
		dataModule.setAutoCalc(true);
	}
	//------------------------------------------------------------------------
	void copySelection() {
		updatingSelection = true;
		Transferable e = model.copySelection(selectionModel);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(e, null);
		refreshRows();
		updatingSelection = false;
	}
	//------------------------------------------------------------------------
	void pasteTransferable(Transferable t) {
		dataModule.setAutoCalc(false);
		updatingSelection = true;
		model.paste(t, selectionModel);
		refreshRows();
		updatingSelection = false;
		dataModule.setAutoCalc(true);
	}
	//------------------------------------------------------------------------
	private void refreshRows() {
		if(stage != 2)	// Verify initialization
			return;
		for(int i = 0; i < rowCount; i++)
			rowsArray[i].refreshValues();
	}
	//------------------------------------------------------------------------
	int mirrorKey(int key) {
		// A horizontal table swaps the arrow keys, so Left and Right step between rows as Up and
		// Down do in a vertical table.
		if(vertical) return key;
		switch(key) {
			case KeyEvent.VK_LEFT  : return KeyEvent.VK_UP;
			case KeyEvent.VK_UP    : return KeyEvent.VK_LEFT;
			case KeyEvent.VK_RIGHT : return KeyEvent.VK_DOWN;
			case KeyEvent.VK_DOWN  : return KeyEvent.VK_RIGHT;
			default                : return key;
		}
	}
	//------------------------------------------------------------------------
	/** Gets description for drawing along scroll bar */
	public String getDescription() {
		if(vertical)
			return "";
		else
			return description;
	}
	//------------------------------------------------------------------------
	/** Possible optimization of drawing routine */
	@Override
	public boolean isOptimizedDrawingEnabled() { return true; }
	//------------------------------------------------------------------------
	/** Adjusts screen to reflect scrolled text */
	private void refreshAfterScroll(int position, boolean bUpdateFocused) {
		if(stage != 2)	// Verify initialization
			return;
		// Highlight bounds are captured both before and after the rows shift, and all of them are
		// repainted, so old rings are erased and new ones drawn.
		Rectangle oldFocused = null;
		Rectangle newFocused = null;
		Rectangle[] oldSelected = null;
		Rectangle[] newSelected = null;
		// Remove possible focus highlight
		if(singleSelection.isSelected()) {
			oldFocused = getFocusBounds();
		}
		// Remove selection highlights
		if(!selectionModel.isSelectionEmpty()) {
			oldSelected = getSelectionBounds();
		}
		updateScrollVisibility();
		// Visible slot i is rebound to model row position + i. For example, at position 5 the
		// first slot shows model row 5.
		shiftRows(position);
		if(bUpdateFocused)
			restoreFocus();
		if(singleSelection.isSelected())
			newFocused = getFocusBounds();
		if(!selectionModel.isSelectionEmpty())
			newSelected = getSelectionBounds();
		// Erase possible old focus ring
		if(oldFocused != null) repaint(oldFocused);
		// Draw possible new focus ring
		if(newFocused != null) repaint(newFocused);
		// Erase possible old row selections
		if(oldSelected != null) {
			for(int i = 0; i < oldSelected.length; i++)
				repaint(oldSelected[i]);
		}
		// Draw possible new row selections
		if(newSelected != null) {
			for(int i = 0; i < newSelected.length; i++)
				repaint(newSelected[i]);
		}
	}
	public void refresh() {
		if(model != null)
			model.refresh();
		refreshRows();
		onRowCountChanged();
	}

	public boolean isLastCell(int row, int col) {
		// A cell is last if it is in the last visible row and no visible, focusable child follows
		// its column in formSpec.
		if(row == rowCount - 1) {
			if(col == columnCount - 1)
			   return true;
			// Check for empty cells following
			for(int j = col + 1; j < formSpec.getChildCount(); j++) {
				SceneNode cell = formSpec.getChild(j);
				if(cell != null && cell.isVisible() && cell.getIndex() != -1)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean isFirstCell(int row, int col) {
		if(row == 0) {
			if(col == 0)
				return true;
			for(int j = col - 1; j >= 0; j--) {
				SceneNode cell = formSpec.getChild(j);
				if(cell != null && cell.isVisible() && cell.getIndex() != -1)
					return false;
			}
			return true;
		} else
			return false;
	}

	public int getRowNumberOffset() {
		return formSpec.getRowNumberOffset();
	}

	int findFirstFocusableColumn() {
		// Returns the first visible formSpec child with a focused index other than -1, or -1 if
		// there is none.
		for(int j = 0; j < formSpec.getChildCount(); j++) {
			SceneNode cell = formSpec.getChild(j);
			if(cell != null && cell.isVisible() && cell.getIndex() != -1)
				return j;
		}
		return -1; // All blank
	}
	// LayoutItem -------------------------------------------------------------
	@Override
	public Rectangle2D getRectangle() {
		return tableBounds;
	}

	@Override
	public void setScale(double widthMult, double heightMult) {
		int tempX = (int)(tableBounds.getX() * widthMult), tempY =
			(int)(tableBounds.getY() * heightMult), tempW =
			(int)(tableBounds.getWidth() * widthMult), tempH =
			(int)(tableBounds.getHeight() * heightMult);
		if(! vertical)
			tempH++; // add bottom border
		// expose first and last row borders
		super.setBounds(tempX - 2, tempY - 2, tempW + 5, tempH + 5);
		scaleX = widthMult;
		scaleY = heightMult;
		// A table without columns has no laid-out rows or scroll bounds to scale.
		if(columnCount == 0)
			return;
		for(int i = 0; i < rowsArray.length; i++)
			getRow(i).updateBounds(widthMult, heightMult);
		// update scroll
		int scrollX = (int)(scrollBounds.getX() * widthMult);
		int scrollY = (int)(scrollBounds.getY() * heightMult);
		if(vertical) {
			// In vertical mode only the scroll bar's length is scaled; its width stays the native
			// width.
			int scrollW = (int)scrollBounds.getWidth();
			int scrollH = (int)(scrollBounds.getHeight() * heightMult);
			// add top border
			scrollBar.setBounds(scrollX, scrollY - 1, scrollW, scrollH + 1);
		} else {
			int scrollW = (int)(scrollBounds.getWidth() * widthMult);
			int scrollH = (int)scrollBounds.getHeight();
			scrollBar.setBounds(scrollX - 1, scrollY, scrollW + 1, scrollH);
		}
		// reposition overlay (outside this component)
		if(overlay != null) {
			// The overlay is moved into the nearest JLayeredPane at the modal layer so it paints
			// above the form's other components.
			if(!getParent().equals(overlay.getParent()))
				(findLayeredPane()).add(overlay, JLayeredPane.MODAL_LAYER);
			overlay.updateBounds(widthMult, heightMult);
		}
	}
	/**
	 * Tables are never cloned; callers get null.
	 */
	@Override
	public Object clone() { return null; } // no valid buttons to clone
	@Override
	public Object getFieldValue() { return null; }
	@Override
	public void setFieldValue(Object value) { }
	@Override
	public void setSelectable(boolean selectable) { }
	@Override
	public SceneNode getFormNode() { return formSpec; }
	@Override
	public void setIndex2(int index) { }
	@Override
	public int getIndex2() { return - 1; }

	@Override
	public int getMaxLength() { return 0; }

	@Override
	public int getIndex() {
		return - 1;
	}

	@Override
	public void setIndex(int index) {
		focusedIndex = index;
	}

	@Override
	public String getInternedName() { return tableName.intern(); }

	@Override
	public void shiftVertical(float size) { }
	@Override
	public void shiftHorizontal(float height) { }

	@Override
	public void setTableCell(boolean tableCell) { }
	@Override
	public boolean isLocked() { return false; }
	@Override
	public void setClickable(boolean clickable, MouseListener listener) { }
	@Override
	public boolean isTableCell() { return false; }
	@Override
	public void setReadOnly(boolean readOnly) { }

	@Override
	public void addChangeListener(ChangeListener listener) { }

	// Data binding -----------------------------------------------------------
	// Remove any bound data
	@Override
	public void unbind() {
		// Unbinding does nothing unless data is bound; rows are reset only when columns exist.
		if(dataSource != null) {
			model.detach();
			if(columnCount > 0)
				for(int i = 0; i < rowCount; i++)
					rowsArray[i].resetAll();
			dataSource.setFrozen(false);
			dataSource = null;
		}
	}
	@Override
	public void bind(ValueNode node) {
		if(node != null && node instanceof RowTable) {
			this.dataSource = (RowTable)node;
			PropHelper.setAttachmentProps(node, this);
			// This asks for at least as many data rows as visible rows.
			dataSource.setMinRows(rowCount);
			// get columns needed to attach
			int[] columnMap = new int[getColumnCount()];
			// Any column whose display name cannot be resolved stays 0 in the array and so maps to
			// the first data column.
			for(int i = 0; i < getColumnCount(); i++) {
				LayoutItem item = (LayoutItem)getFirstRow().getComponent(i);
				// get actual item from row table
				String name = dataSource.normalize(item.getFormNode().getDisplayName());
				if(name != null) {
					int col = dataSource.indexOfColumn(name);
					if(col != - 1)
						columnMap[i] = col;
				}
			}
			model.attach(dataSource, columnMap);
			refreshRows();
			onRowCountChanged();
		}
	}

	@Override
	public String getControlId() { return getFormNode().getDisplayName(); }

	// valid until disposed
	@Override
	public boolean isValueValid() {
		if(dataSource != null)
			return dataSource.isFrozen();
		else
			return true;
	}

	public boolean isWritable() { return !formSpec.isFormReadOnly(); }

	// TableModelListener------------------------------------------------------
	@Override
	public void tableChanged(TableModelEvent e) {
		onRowCountChanged();
	}
	// ChangeListener---------------------------------------------------------
	/** Handle table navigation events, when not dragging scroll button */
	@Override
	public void stateChanged(ChangeEvent e) {
		if(e.getSource().equals(overlay)) {
			// Select row of new field
			appendRow(true);
		} else if(!scrollModel.isDragging())
			refreshAfterScroll(scrollModel.getValue(), true);
	}

	// ListSelectionListener--------------------------------------------------
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// if selection has stopped changing
		if(event.getValueIsAdjusting())
			return;
		if(selectionModel.getMinSelectionIndex() == - 1 &&
			selectionModel.getMaxSelectionIndex() == - 1)
			return;
		// The highest selected model row is mapped to its visible slot; -1 means that row is
		// scrolled out of view, and then neither branch changes focus or selection.
		int index = selectionModel.getMaxSelectionIndex(),
			newIndex = indexOfRow(index);
		// While the table is unfocused, a selection that includes a visible row gives the table
		// focus. The null originator keeps setFocusState from clearing the selection.
		if((! focused) && !selectionModel.isSelectionEmpty()) {
			// Add focused state
			if(newIndex != - 1)
				setFocusState(true, null);
		} else {
			// Do not allow multiple selection when focused
			// Cannot remove all selection or unfocus on selection clear
			if(focused && (selectionModel.getMinSelectionIndex() ==
				selectionModel.getMaxSelectionIndex()) && newIndex != - 1 &&
				newIndex != getSelectedIndex()) {
				// Re-narrowing the selection fires another event; marking it adjusting makes the
				// first check in this method ignore that nested event, so it cannot recurse.
				selectionModel.setValueIsAdjusting(true);
				selectionModel.setSelectionInterval(index, index);
				selectionModel.setValueIsAdjusting(false);
			}
		}
		clearRowSelections();
		clearFocusSelection();
		repaint();
	}
	@Override
	public void setVisible(boolean visible) {
		// A failed visibility check forces the table hidden, whatever was requested.
		if(! isVisibleAllowed())
			visible = false;
		super.setVisible(visible);
		// Slots are null-checked here because only the first row exists before linkRows.
		for(int i = 0; i < rowsArray.length; i++)
			if(rowsArray[i] != null)
				rowsArray[i].setAllVisible(visible);
		if(visible)
			updateScrollVisibility();
		else {
			clearFocusSelection();
			updateScrollVisibility();
		}
		if(overlay != null) overlay.setVisible(visible);
	}

	/**
	 * Returns null when no ancestor is a JLayeredPane.
	 */
	private JComponent findLayeredPane() {
		JComponent current = (JComponent)getParent();
		while(current != null) {
			if(current instanceof JLayeredPane)
				return current;
			else
				current = (JComponent)current.getParent();
		}
		return null;
	}

	public boolean isVerticalMode() {
		return vertical;
	}

	public boolean isDynamic() {
		return formSpec.isWrapping();
	}

	public List getRowList() {
		ArrayList list = new ArrayList();
		// Returns alternating pairs for the first row: a component's model, then its data cell. A
		// data source must be bound.
		for(int i = 0; i < columnCount; i++) {
			// Get model of each components
			list.add(((LayoutItem)getComponentAt(0, i)).getFormNode());
			// Get table cells associated
			list.add(dataSource.getCell(0, i));
		}
		return list;
	}

    /** @return true if this table may be shown, or no check is set */
    private boolean isVisibleAllowed() {
    	// Without a module or a model, the table may always be shown.
    	if(dataModule != null && getFormNode() != null)
    		return dataModule.matchesVisible(getFormNode().getPriority());
    	else
    		return true;
    }

    @Override
    public void setStyle(DataModule dataModule) {
    	this.dataModule = dataModule;
    }
}
