package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Data storage for a single row of the table.
 * 
 * Fields and expressions
 */
public class RowData implements PropertyChangeListener {
	private ValueNode items[]; // field linkage for each table cell
	private int size = -1; // size of items array
	private int skipIndex = -1; // index in row to ignore
	private int editIndex = -1; // actual index of row in table
	private RowTable owner;

	// set the specific columns that are to be handled
	public RowData(RowTable owner, int size, int skipIndex) {
		this.owner = owner;
		this.size = size;
		this.items = new ValueNode[this.size];
		this.skipIndex = skipIndex;
	}

	/**
	 * Deep copy: every slot of the source must be non-null, since copy() and copyFrom() are called
	 * on each item. Each new item reports its changes to this row.
	 */
	public RowData(RowData id) { // deep copy
		this(id.getOwner(), id.getSize(), id.getSkipIndex());
		for (int i = 0; i < id.getSize(); i++) {
			ValueNode item = id.getItem(i);
			items[i] = item.copy();
			items[i].copyFrom(item);
			Object var = null;
			// Removing before adding leaves this row registered once, even if the copied item
			// already listed it.
			items[i].removeValueChangedListener(this);
			items[i].addValueChangedListener(this);
		}
	}

	/**
	 * The slots built by the copy constructor are then replaced by clones through setItemCopy,
	 * and the new row is registered as listener on each clone.
	 */
	public Object clone() {
		RowData rd = new RowData(this);
		for (int i = 0; i < getSize(); i++) {
			rd.setItemCopy(i, getItem(i));
			rd.getItem(i).removeValueChangedListener(rd);
			rd.getItem(i).addValueChangedListener(rd);
		}
		return rd;
	}

	/**
	 * The listener is removed before each item is disposed. Afterwards items and owner are null,
	 * so a later call that loops over the items throws NullPointerException.
	 */
	void dispose() {
		if (items != null) {
			for (int i = 0; i < getSize(); i++) {
				if (items[i] != null) {
					items[i].removeValueChangedListener(this);
					items[i].dispose();
					items[i] = null;
				}
			}
		}
		items = null;
		owner = null;
	}

	protected int getSkipIndex() {
		return this.skipIndex;
	}

	protected RowTable getOwner() {
		return this.owner;
	}

	/** Instantiates a value object from the properties, based on the value type */
	public void createItem(int index, byte valueType, String properties) {
		// An index at or beyond size is ignored and a negative one throws. An unknown type code
		// leaves the slot as it was.
		if (index < size) {
			switch (valueType) {
			case 1:
				items[index] = new LongItem(properties);
				break;
			case 2:
				items[index] = new NumberField(properties);
				break;
			case 3:
				items[index] = new ChoiceItem(properties);
				break;
			case 4:
				items[index] = new BooleanValue(properties);
				break;
			case 5:
				items[index] = new DateField2(properties);
				break;
			case 7:
				items[index] = new BinaryField(properties);
				break;
			// Codes 8 and 10 build FieldValue and ChartValue with the extra flag set, and
			// getItemType reports them as 3 and 2.
			case 8:
				items[index] = new ChoiceItem(properties, true);
				break;
			case 9:
				items[index] = new TextItem2(properties);
				break;
			case 10:
				items[index] = new NumberField(properties, true);
				break;
			default:
				break;
			}
			if (items[index] != null) {
				items[index].addValueChangedListener(this);
			}
		}
	}

	/** Sets actual index of row in table */
	public void setEditIndex(int index) {
		editIndex = index;
		// pass to items
		for (int i = 0; i < getSize(); i++) {
			// Every slot must be filled here, otherwise this throws NullPointerException.
			items[i].setIndex(editIndex);
		}
	}

	/** Returns size of items array */
	public int getSize() {
		return size;
	}

	/** Returns a reference to the item based on index in row */
	public ValueNode getItem(int index) {
		if (index < size) {
			return items[index];
		}
		return null;
	}

	/** Returns a particular item value based on its name(alias) */
	public ValueNode findItem(String alias) {
		ValueNode item;
		for (int i = 0; i < getSize(); i++) {
			item = items[i];
			// The first match wins, compared ignoring case. Every item and its name must be
			// non-null.
			if (item.getName().equalsIgnoreCase(alias)) {
				return item;
			}
		}
		return null;
	}

	/** Stores a clone of the incoming item at the index */
	protected void setItemCopy(int index, ValueNode item) {
		if (index < size) {
			items[index] = (ValueNode) item.clone();
		}
	}

	/** Copies values of current item, won't change memory address of item */
	public void setItemValue(int index, ValueNode item) {
		if (index < size) {
			// Copying into the existing object keeps this row's listener registration on it.
			items[index].copyFrom(item);
		}
	}

	/** Returns the value type of the item in the incoming index in row */
	public byte getItemType(int index) {
		if (index < size) {
			// Types are tested in this order, so an object matching several types gets the first
			// code. A null or unknown item gives 0.
			if (items[index] instanceof LongItem) {
				return 1;
			} else if (items[index] instanceof NumberField) {
				return 2;
			} else if (items[index] instanceof BooleanValue) {
				return 4;
			} else if (items[index] instanceof ChoiceItem) {
				return 3;
			} else if (items[index] instanceof DateField2) {
				return 5;
			} else if (items[index] instanceof TextItem2) {
				return 9;
			}

		}
		return 0;
	}

	/** Write this object to a stream */
	public void write(DataOutputStream out) throws IOException {
		// read() takes a type byte before each item's data, so each save() output has to start
		// with that byte.
		out.writeInt(getSize()); // never write skip index
		for (int i = 0; i < getSize(); i++) {
			items[i].save(out);
		}
		out.flush();
	}

	/** Read this object from a stream */
	public void read(DataInputStream in) throws IOException {
		// The array is not reallocated, so the stored count must not exceed the length given at
		// construction.
		size = in.readInt();
		for (int i = 0; i < size; i++) {
			ValueNode item = null;
			byte type = in.readByte();
			switch (type) {
			case 1:
				item = new LongItem();
				break;
			case 2:
				item = new NumberField();
				break;
			case 3:
				item = new ChoiceItem();
				break;
			case 4:
				item = new BooleanValue();
				break;
			case 5:
				item = new DateField2();
				break;
			case 7:
				item = new BinaryField();
				break;
			case 9:
				item = new TextItem2();
				break;
			default:
				break;
			}
			// An unknown type byte leaves the slot unchanged and reads none of that item's data.
			if (item != null) {
				item.load(in);
				items[i] = item;
				if (items[i] != null) {
					items[i].removeValueChangedListener(this);
					items[i].addValueChangedListener(this);
				}
			}
		}
	}

	/** Indicates if all items in row have been resolved */
	public boolean isComplete(boolean tablePageOnly) {
		// The skip index and ActionProperty items are passed over. Marked items and items linked
		// with a parent count as complete. An empty row is complete.
		for (int i = 0; i < getSize(); i++) {
			if ((skipIndex == -1 || skipIndex != i)
					&& !(items[i] instanceof ActionProperty)) {
				if (!items[i].isMarked()) {
					if (items[i].isLinkedWithParent()) { // does have parent
						// this is OK, not resolved but has some linkage
					} else {
						if (!(tablePageOnly) || !(items[i] instanceof BooleanValue))
							// if this an image on the table page, don't consider it
							// incomplete
						{
							if (!items[i].isResolved()) {
								return false; // something is marked unresolved
							}
						} else if (((BooleanValue) items[i]).getValue()) {
							if (!items[i].isResolved()) {
								return false; // something is marked unresolved
							}
						}
					}
				}
			}
		}
		return true;
	}

	/** Returns all items to the resolved state, quietly when silent is set */
	public void refreshItems(boolean silent) {
		for (int i = 0; i < getSize(); i++) {
			// ExpressionValue items are left alone. Pending items are linked before the parent
			// check, and items with a parent keep their resolved state.
			if ((skipIndex == -1 || skipIndex != i)
					&& !(items[i] instanceof TextItem2)) {
				if (items[i].isPending()) {
					items[i].link();
				}
				if (!items[i].hasParent()) {
					items[i].markResolved(silent);
				}
			}
		}
	}

	/** Notify app of change */
	public void propertyChange(PropertyChangeEvent evt) {
		int index = -1;
		if (evt.getSource() != null) {
			// The index stays -1 when the source is null or is not one of the items; the owner is
			// notified either way.
			for (int i = 0; i < items.length; i++) {
				if (evt.getSource().equals(items[i])) {
					index = i;
					break;
				}
			}
		}
		this.owner.fireRowChanged(editIndex, index);
	}

	/**
	 * Fills in a list with references to the items accepted by the incoming
	 * filter.
	 */
	void collectItems(List list, Filter filter) {
		// This uses the array length, not size, and needs every slot filled; addPageIndex and
		// setActivePage rely on the same.
		int len = items.length;
		for (int i = 0; i < len; i++) {
			items[i].collectInto(list, filter);
		}
	}

	// Propagates the page index to each item
	void addPageIndex(int index) {
		int len = items.length;
		for (int i = 0; i < len; i++) {
			items[i].addPageIndex(index);
		}
	}

	// Propagates the active page to each item
	void setActivePage(int activePage) {
		int len = items.length;
		for (int i = 0; i < len; i++) {
			items[i].setActivePage(activePage);
		}
	}
}
