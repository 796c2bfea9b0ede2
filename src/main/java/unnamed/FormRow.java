/*
 * Manages one rendered row of a FormTable2: a set of cloned LayoutItem components plus a
 * RowNumberCell selector, all bound to one model row. Items are added through addItem, and
 * layoutSelector must then create the selector before setRow, updateBounds, getBounds or the
 * selection queries are used, since they all dereference it. Values go out to the model through
 * pushValue when an item loses focus or fires an action, and in bulk through commitValues. They
 * come back in through refreshValues, which unbinds the items, pulls the model cells and reapplies
 * radio group state. dispose detaches listeners and groups and releases the selector.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class FormRow implements ActionListener, FocusListener {
	/**
	 * The owning table, supplying the container, model and selection; null after dispose.
	 */
	private FormTable2 context;

	/**
	 * spacing is the shift applied to the items of rows after row 0; offset is the gap between the
	 * selector and the items, kept so that deriveGroup can lay out its copy the same way.
	 */
	private float spacing, offset;
	private boolean vertical;
	/**
	 * The next value handed to setIndex2 for grouped items; -1 leaves item indices alone in
	 * addItem.
	 */
	private int groupIndex;

	private RowNumberCell cell;
	/**
	 * Cloned items; list position i is also model column i in pushValue and pullValue, and
	 * sortComponents may reorder them.
	 */
	private ArrayList components;

	/**
	 * One ToggleGroup per distinct ButtonGroup, stored at its group number minus one.
	 */
	private ArrayList radioGroups;
	private int row;

	private Rectangle bounds;

	public FormRow(FormTable2 context, float spacing, int index, int row,
			boolean vertical) {
		this.spacing = 0;
		this.groupIndex = -1;
		this.components = new ArrayList();
		this.radioGroups = new ArrayList();
		this.vertical = true;
		this.bounds = null;
		this.context = context;
		this.spacing = spacing;
		this.groupIndex = index;
		this.row = row;
		this.vertical = vertical;
	}

	/**
	 * Groups are cleared before listeners are removed; the cell is released only if layoutSelector
	 * created one.
	 */
	public void dispose() {
		for (int i = 0; i < radioGroups.size(); i++)
			((ToggleGroup) radioGroups.get(i)).clearButtons();

		for (int j = 0; j < components.size(); j++)
			removeListeners((JComponent) components.get(j));

		context = null;
		if (cell != null)
			cell.release();
		cell = null;
	}

	private void removeListeners(JComponent component) {
		FocusListener afocuslistener[] = component.getFocusListeners();
		for (int i = 0; i < afocuslistener.length; i++)
			component.removeFocusListener(afocuslistener[i]);

		KeyListener akeylistener[] = component.getKeyListeners();
		for (int j = 0; j < akeylistener.length; j++)
			component.removeKeyListener(akeylistener[j]);

		MouseListener amouselistener[] = component.getMouseListeners();
		for (int k = 0; k < amouselistener.length; k++)
			component.removeMouseListener(amouselistener[k]);

		if (component instanceof JComboBox)
			((JComboBox) component).removeActionListener(this);
		else if (component instanceof AbstractButton)
			((AbstractButton) component).removeActionListener(this);

		if (component instanceof LayoutItem)
			((LayoutItem) component).clearBinding();
	}

	/**
	 * Order matters: values are pushed to the old row before the index changes, then the cell
	 * label, values and selection highlight follow the new row. Passing the current index does
	 * nothing.
	 */
	public void setRow(int i) {
		if (row != i) {
			commitValues();
			row = i;
			cell.setIndex(row);
			refreshValues();
			showRowSelection();
		}
	}

	public int getRow() {
		return row;
	}

	/**
	 * Each row gets its own clone of the template item, and only the clone is added. Items whose
	 * index is -1 keep it; others receive successive group indices. Rows after row 0 shift the
	 * clone by spacing along the layout axis.
	 */
	public void addItem(LayoutItem component2d) {
		LayoutItem item = (LayoutItem) component2d.clone();
		if (groupIndex != -1 && item.getIndex() != -1)
			item.setIndex2(groupIndex++);
		if (row > 0)
			if (vertical)
				item.shiftVertical(spacing);
			else
				item.shiftHorizontal(spacing);
		// Clears the value so the clone does not start with the template's content.
		item.setFieldValue((Object) null);
		// Combo boxes and buttons push their value on each action, and other items push when they
		// lose focus; removeListeners detaches the same two kinds.
		if (component2d instanceof JComboBox) {
			((JComboBox) item).addActionListener(this);
		} else if (component2d instanceof AbstractButton)
			((AbstractButton) item).addActionListener(this);
		else
			((JComponent) item).addFocusListener(this);
		components.add((JComponent) item);
		// Added straight to the table container, because the row itself is not a component.
		context.getContainer().add((JComponent) item);
	}

	/**
	 * Builds a new row for model row i from this row's items, with grouped indices continuing
	 * after the largest index found here; items with indices 0, 3 and -1 give the new row a
	 * starting groupIndex of 4. This row's own groupIndex is overwritten along the way.
	 */
	public FormRow deriveGroup(int i) {
		groupIndex = 0;
		for (int j = 0; j < getCount(); j++)
			groupIndex = Math.max(groupIndex, ((LayoutItem) getComponent(j)).getIndex());

		groupIndex++;
		FormRow other = new FormRow(context, spacing, groupIndex, i, vertical);
		for (int k = 0; k < components.size(); k++)
			other.addItem((LayoutItem) components.get(k));

		other.layoutSelector(offset);
		return other;
	}

	/**
	 * Needs at least one item. In vertical mode the selector is 1.25 times the first item's height
	 * wide and ends f units left of that item, or of the table when it has a single row; otherwise
	 * it is item-sized and f units above. For example, vertical mode with an item at x 100, height
	 * 16 and f 4 gives w 20 and x 76.
	 */
	public void layoutSelector(float f) {
		offset = f;
		Rectangle2D rectangle2d = ((LayoutItem) components.get(0))
				.getRectangle();
		float x, y, w, h;
		if (vertical) {
			w = h = (float) rectangle2d.getHeight();
			w *= 1.25F;
			if (context.isSingleRow())
				x = (float) context.getRectangle().getX() - f - w;
			else
				x = (float) rectangle2d.getX() - f - w;
			y = (float) rectangle2d.getY();
		} else {
			w = (float) rectangle2d.getWidth();
			h = (float) rectangle2d.getHeight();
			x = (float) rectangle2d.getX();
			y = (float) rectangle2d.getY() - f - h;
		}
		cell = new RowNumberCell(context, x, y, w, h, row);
		cell.setOffset(context.getRowNumberOffset());
		// The cell joins the modal layer only in a layered container; otherwise it is not added
		// here, and its paint draws nothing.
		if (context.isLayered())
			((JLayeredPane) context.getContainer()).add(cell,
					JLayeredPane.MODAL_LAYER);
	}

	/**
	 * groupNumbers holds a 1-based group number per item, with 0 meaning no group. Numbers first appear in
	 * ascending order, so a single add suffices when radioGroups starts empty.
	 */
	public void groupRadioButtons() {
		ArrayList buttonGroups = new ArrayList();
		int groupNumbers[] = new int[getCount()];
		for (int i = 0; i < getCount(); i++) {
			JComponent component = getComponent(i);
			if (component instanceof ChoiceCheckBox) {
				ButtonGroup buttongroup = ((ChoiceCheckBox) component)
						.getButtonGroup();
				if (buttongroup != null) {
					// indexOf gives -1 for a group not seen yet, so groupNumber 0 marks its first
					// appearance.
					int groupNumber = buttonGroups.indexOf(buttongroup) + 1;
					if (groupNumber == 0) {
						buttonGroups.add(buttongroup);
						groupNumber = buttonGroups.size();
					}
					groupNumbers[i] = groupNumber;
				}
			}
		}

		for (int k = 0; k < groupNumbers.length; k++) {
			int groupNumber = groupNumbers[k];
			if (groupNumber > 0) {
				if (groupNumber > radioGroups.size())
					radioGroups.add(new ToggleGroup());
				((ToggleGroup) radioGroups.get(groupNumber - 1))
						.add((ChoiceCheckBox) getComponent(k));
			}
		}

		// Runs checkAll on every group once all buttons are in place.
		syncGroups();
	}

	public void resetGroups() {
		for (int i = 0; i < radioGroups.size(); i++)
			((ToggleGroup) radioGroups.get(i)).syncSelection();
	}

	private void syncGroups() {
		for (int i = 0; i < radioGroups.size(); i++)
			((ToggleGroup) radioGroups.get(i)).checkAll();
	}

	/**
	 * Items and selector are rescaled from their own stored geometry, and the cached bounds are
	 * dropped because the rectangles change.
	 */
	public void updateBounds(double scaleX, double scaleY) {
		for (int i = 0; i < components.size(); i++)
			((LayoutItem) components.get(i)).setScale(scaleX, scaleY);

		cell.updateBounds(scaleX, scaleY);
		bounds = null;
	}

	/**
	 * Index -1 returns the selector cell; any other out-of-range index returns null.
	 */
	public JComponent getComponent(int i) {
		if (i >= 0 && i < components.size())
			return (JComponent) components.get(i);
		if (i == -1)
			return cell;
		else
			return null;
	}

	public int getCount() {
		return components.size();
	}

	/**
	 * Skipped while the table reports an update in progress, so values being loaded are not
	 * written back. An index of -1, which indexOf gives for a source not in this row, is ignored.
	 */
	private void pushValue(int i) {
		if (context.isUpdating())
			return;

		if (i != -1) {
			LayoutItem item = (LayoutItem) components.get(i);
			context.getModel().setValueAt(item.getFieldValue(), row, i);
		}
	}

	private void pullValue(int i) {
		if (i != -1) {
			LayoutItem component2d = (LayoutItem) components.get(i);
			ValueNode valuenode = context.getModel().getCell(row, i);
			// A ValueNode takes precedence and is bound after a reset. Otherwise the plain cell
			// value is used.
			if (valuenode != null) {
				component2d.unbind();
				component2d.bind(valuenode);
			} else {
				component2d.setFieldValue(context.getModel()
						.getValueAt(row, i));
			}
			// After binding or setting the value, the item's index is set to the model row.
			component2d.setIndex2(row);
			repaintLater((Component) component2d);
		}
	}

	/**
	 * Defers the repaint to the event queue, so the current event finishes before the component is
	 * redrawn.
	 */
	private void repaintLater(final Component component) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				component.invalidate();
				component.repaint();
			}
		});
	}

	public void commitValues() {
		for (int i = 0; i < components.size(); i++)
			pushValue(i);

	}

	/**
	 * Order: unbind all items, resync the groups, pull each column, then check the groups again so
	 * group state reflects the newly loaded values.
	 */
	public void refreshValues() {
		resetAll();
		resetGroups();
		for (int i = 0; i < components.size(); i++)
			pullValue(i);

		syncGroups();
	}

	/**
	 * Items are selectable only while this row is selected.
	 */
	public void showRowSelection() {
		for (int i = 0; i < components.size(); i++)
			((LayoutItem) components.get(i)).setSelectable(isSelectedRow());

	}

	public boolean isFocusedRow() {
		return cell.isFocusedRow();
	}

	public boolean isSelectedRow() {
		return cell.isRowSelected();
	}

	public Rectangle2D getSelectorBounds() {
		return cell.getFloatBounds();
	}

	public JComponent getSelector() {
		return cell;
	}

	public void sortComponents() {
		Collections.sort(components, new PositionComparator2(this, vertical));
	}

	/**
	 * Returns the cache when it is set; otherwise it is the union of the selector's bounds and
	 * every item's bounds.
	 */
	public Rectangle getBounds() {
		if (bounds != null)
			return bounds;
		Rectangle rectangle = cell.getBounds();
		for (int i = 0; i < components.size(); i++) {
			JComponent component = (JComponent) components.get(i);
			rectangle.add(component.getBounds());
		}

		return rectangle;
	}

	/**
	 * Items with index -1 are skipped. The row counts as empty only when every other item holds
	 * null, an empty string or Boolean false; any other value makes it non-empty.
	 */
	public boolean hasNoValues() {
		for (int i = 0; i < components.size(); i++) {
			LayoutItem component2d = (LayoutItem) components.get(i);
			if (component2d.getIndex() != -1) {
				Object value = component2d.getFieldValue();
				if (value != null)
					if (value instanceof String) {
						if (value.toString().length() != 0)
							return false;
					} else {
						if (!(value instanceof Boolean))
							return false;
						if (((Boolean) value).booleanValue())
							return false;
					}
			}
		}

		return true;
	}

	// 隐藏字段后不影响 cell.setVisible(visible);
	public void setAllVisible(boolean visible) {
		try {
			Object content = null;
			for (int i = 0; i < components.size(); i++) {
				// An item is shown only when visible is true and the item reports a valid value;
				// the selector follows visible alone. Exceptions are swallowed.
				LayoutItem item = (LayoutItem) components.get(i);
				((JComponent) item).setVisible(visible && item.isValueValid());
			}

			Object selectionModel = null;
			cell.setVisible(visible);
		} catch (Exception e) {
		}
	}

	public void focusGained(FocusEvent focusevent) {
	}

	public void focusLost(FocusEvent focusevent) {
		pushValue(components.indexOf(focusevent.getSource()));
	}

	/**
	 * A SmartComboBox gets the event forwarded first, so its own handling runs before its value is
	 * pushed.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getSource() instanceof SmartComboBox)
			((SmartComboBox) actionevent.getSource())
					.actionPerformed(actionevent);
		pushValue(components.indexOf(actionevent.getSource()));
	}

	public void resetAll() {
		for (int i = 0; i < components.size(); i++)
			((LayoutItem) components.get(i)).unbind();
	}

	/**
	 * Returns -1 for an out-of-range position, the same value used for items outside any group.
	 */
	public int getIndex(int i) {
		if (i >= 0 && i < components.size())
			return ((LayoutItem) components.get(i)).getIndex();
		else
			return -1;
	}
}
