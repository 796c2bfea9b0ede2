/*
 * Holds a form's named values in a case-insensitive map and keeps them in step with layout
 * controls, expressions and several stored forms. applyControls first creates a value for each
 * control that lacks one. It then binds the values and links each control's expression through
 * linkFormula, which registers listeners under a key so the same expression is wired once;
 * clearFormulas undoes that wiring. Values travel through a binary stream (writeTo/readFrom, also
 * used by the copy constructor), an XML form (toXml/fromXml), URL-encoded request parameters and
 * CSV rows. refresh, recalculate and the change, value and validation listeners push updates
 * outward, while visibility, editability and printing are filtered through bit masks.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.beltavia.app.tool.AppState;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.ItemComparator;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.XmlUtils;

public class DataModule {

	private static final Logger LOG = Logger.getLogger(DataModule.class .getName());

	private boolean serverMode = false;

	// Это основная таблица с поименованными значениями,
	private HashMap itemsByName = new HashMap();
	/**
	 * Array formulas queued by linkFormula; refresh runs them again, and clearFormulas removes
	 * their holders.
	 */
	private List pendingFormulas = new ArrayList();
	/**
	 * Literal formulas queued by linkFormula; connectGlobalListeners makes each of them listen to
	 * every eligible item.
	 */
	private List connectedFormulas = new ArrayList();
	
	/**
	 * dirty is what isChanged reports. forced also makes the next refresh run its second pass with
	 * a new nonce. markChanged sets both and markUnchanged clears both.
	 */
	private boolean dirty = false;	
	private boolean forced = false;
	
	private ChangeListener changeListener = null;
	private SelectionListener formulaUpdater = null;
	private ChangeListener valueListener = null;
	private ChangeListener storageListener = null;
	private ChangeListener validationListener = null;

	/**
	 * Bit masks tested by the matches* methods; a category passes when its bit is set here. They
	 * start from FlagBits.defaultMask and are narrowed by configure or edited by the set*Flags
	 * methods.
	 */
	private int visibleFlags = FlagBits.defaultMask();
	private int editableFlags = FlagBits.defaultMask();
	private int printableFlags = FlagBits.defaultMask();
	private int calculatedFlags = FlagBits.defaultMask();
	private int lockedFlags = FlagBits.defaultMask();

	private boolean modifiedFlag = false;

	private String formName = "";
	private String sessionId = "";
	private String nonce = "";
	private String dataId = "";
	private String formId = "";

	/**
	 * Set by setParent; detachParent copies its values in and clears it.
	 */
	private DataModule parentForm = null;

	/**
	 * Maps a key from buildFormulaKey to its NamedBinding. registerFormula keeps the first binding
	 * for a key, so linking the same node and expression twice reuses it.
	 */
	private HashMap formulaHolders = new HashMap();

	/**
	 * True only while applyControls runs.
	 */
	private boolean loading = false;

	/**
	 * Created by resetFormulaContext and used by startCalculation.
	 */
	private CaseManager formulaContext = null;
	/**
	 * True only while recalculate walks the items.
	 */
	private boolean updating = false;
	
	/**
	 * Source of externally supplied values and field expressions for setGlobalContext,
	 * applyGlobalValue and applyGlobalFields.
	 */
	private ExternalPropertySource globalContext = null;
	
	private int displayMode = 0;
	
	/**
	 * globalValue holds the context name once global values were applied online, and serverFormula
	 * holds the resolver scope. writeTo saves both. A non-blank value stops setGlobalContext and
	 * applyControls from applying the context again.
	 */
	private String globalValue = "";
	private String serverFormula = "";
	private boolean globalConnected = false;
	private boolean autoCalc = true;
	
	
	
	public DataModule() {
		this(false);
	}
	
	/**
	 * Draws a new session id, nonce and data id, and creates the formula context.
	 */
	public DataModule(boolean server) {
		serverMode = server;
		setSessionId(CopyrightText.newId());
		nonce = CopyrightText.newId();
		dataId = CopyrightText.newId();
		resetFormulaContext();
	}

	/**
	 * Copies src by writing it to an in-memory stream with writeTo and reading it back with
	 * readFrom, so the copy's items are new objects built by newItemOfType. dataId and formId come
	 * from the stream; setFormId then finds the same id and does not call markChanged. The nonce
	 * stays empty, and no formula context, listeners or parent are carried over.
	 */
	public DataModule(DataModule src) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		src.writeTo(dos);

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		DataInputStream dis = new DataInputStream(bais);
		readFrom(dis);
		setSessionId(src.getSessionId());
		setFormId(src.getFormId());
	}

	/**
	 * Tears down in order: the formula context, then the formula bindings, then the items, then
	 * the listeners and the parent. The bindings go before the items because removing their
	 * listeners walks itemsByName. Afterwards itemsByName and pendingFormulas are null, so the
	 * module cannot be used again.
	 */
	public void clear() {
		disposeFormulaContext();
		if (formulaHolders != null) {
			clearFormulas();
		}
		if (itemsByName != null) {
			clearItems();
			itemsByName = null;
		}
		if (pendingFormulas != null) {
			pendingFormulas.clear();
			pendingFormulas = null;
		}
		if (changeListener != null) {
			changeListener = null;
		}
		releaseFormulaUpdater();
		valueListener = null;
		storageListener = null;
		validationListener = null;
		parentForm = null;
	}

	/**
	 * Disposes each item before dropping the map.
	 */
	private void clearItems() {
		for (ValueNode item : (Collection<ValueNode>) itemsByName.values()) {
			item.dispose();
		}
		itemsByName.clear();
		itemsByName = null;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String name) {
		formName = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	private void setSessionId(String id) {
		sessionId = id;
	}

	public String getNonce() {
		return nonce;
	}

	public String getDataId() {
		return dataId;
	}

	/**
	 * Tells whether the values are sent to a server (the server mode given to the constructor).
	 */
	public boolean isSendDataEnabled() {
		return serverMode;
	}

	public boolean isModified() {
		return modifiedFlag;
	}

	public void setModified(boolean modified) {
		modifiedFlag = modified;
	}

	/**
	 * Disables the current SelectionListener before dropping it so the old listener stops
	 * reacting.
	 */
	private void releaseFormulaUpdater() {
		if (formulaUpdater != null) {
			formulaUpdater.setEnabled(false);
			formulaUpdater = null;
		}
	}

	/**
	 * Each new change listener gets a fresh SelectionListener bound to this module. applyControls
	 * attaches it to items and recalculate registers it, so the change listener must be set before
	 * those calls for the updater to take part.
	 */
	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
		releaseFormulaUpdater();
		this.formulaUpdater = new SelectionListener(this);
	}

	public void removeChangeListener() {
		changeListener = null;
		releaseFormulaUpdater();
	}

	public ChangeListener getChangeListener() {
		return changeListener;
	}

	public void setValueListener(ChangeListener valueListener) {
		this.valueListener = valueListener;
	}

	public boolean isChanged() {
		return dirty;
	}

	/**
	 * Clears both dirty and forced and tells the change listener, with this module as the event
	 * source.
	 */
	public void markUnchanged() {
		dirty = false;
		forced = false;
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}
	
	public void markChanged() {
		dirty = true;
		forced = true;
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Lets other code notify the change listener with its own event source.
	 */
	public void fireChange(Object source) {
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(source));
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isUpdating() {
		return updating;
	}
	
	/**
	 * Keys are lower-cased, so lookups ignore case: "Total" and "TOTAL" find the same item. A null
	 * name throws NullPointerException.
	 */
	public ValueNode getItem(String name) {
		return (ValueNode)itemsByName.get(name.toLowerCase());
	}

	public ChoiceItem getTextItem(String name) {
		ValueNode item = getItem(name);
		if (item != null && item instanceof ChoiceItem) {
			return (ChoiceItem) item;
		}
		return null;
	}
	
	public RowTable getTable(String name) {
		ValueNode item = getItem(name);
		if (item != null && item instanceof RowTable) {
			return (RowTable) item;
		}
		return null;
	}

	/**
	 * Called only for an existing key. When the new item's type differs from the stored one, the
	 * new item takes the old computed value and replaces it. When the types match, the stored item
	 * stays and the new one is not stored.
	 */
	private void replaceItem(String name, ValueNode item) {
		ValueNode old = getItem(name);
		if (!item.sameType(old)) {
			item.applyValue(old.computeValue());
			itemsByName.put(name.toLowerCase(), item);
		}
	}

	/**
	 * Adding under an existing key goes through replaceItem, so an item of the same type never
	 * overwrites. applyFormulaResults removes the key first to force a replacement.
	 */
	private void putItem(String name, ValueNode item) {
		String key = name.toLowerCase();
		if (itemsByName.containsKey(key)) {
			replaceItem(key, item);
		} else {
			itemsByName.put(key, item);
		}
	}

	private void removeItem(String name) {
		String key = name.toLowerCase();
		if (itemsByName.containsKey(key)) {
			itemsByName.remove(key);
		}
	}

	/**
	 * Builds the indexed ChoiceItem form directly instead of going through newItemOfType.
	 */
	private ValueNode createIndexedItem(String name,boolean locked,boolean required) {
		ValueNode item = new ChoiceItem(name,true);
		return attachItem(item,locked,required);
	}

	private ValueNode createTextItem(String name) {
		return createStringItem(name, false);
	}

	private ValueNode createStringItem(
		String name,
		boolean locked) {
			return createStringItem(name,locked,false);
	}

	private ValueNode createStringItem(
		String name,boolean locked,boolean required) {
			return createItemOfType(name,(byte) 3,locked,required);
	}

	private ValueNode createBooleanItem(String name,boolean locked,boolean required) {
		return createItemOfType(name,(byte) 4,locked,required);
	}

	private ValueNode createDateItem(String name,boolean locked,boolean required) {
		return createItemOfType(name,(byte) 5,locked,required);
	}

	private ValueNode createNumberItem(String name,boolean locked,boolean required) {
		return createItemOfType(name,(byte) 2,locked,required);
	}

	/**
	 * Type 2 with negative set to true; only this path and createNegativeLongItem pass true.
	 */
	private ValueNode createNegativeNumberItem(
		String name,
		boolean locked,
		boolean required) {
			ValueNode item = newItemOfType((byte) 2,name,true);
			return attachItem(item,locked,required);
	}

	private ValueNode createLongItem(String name,boolean locked,boolean required) {
		return createItemOfType(name,(byte) 1,locked,required);
	}

	private ValueNode createNegativeLongItem(
		String name,
		boolean locked,
		boolean required) {
			ValueNode item = newItemOfType((byte) 1,name,true);
			return attachItem(item,locked,required);
	}

	private ValueNode createItemOfType(String name,byte type) {
		return createItemOfType(name,type,false);
	}
	private ValueNode createItemOfType(String name,byte type,boolean locked) {
		return createItemOfType(name,type,locked,false);
	}
	/**
	 * Returns null for a type that newItemOfType does not know, and then nothing is stored.
	 */
	private ValueNode createItemOfType(String name,byte type,boolean locked,boolean required) {
		ValueNode item = newItemOfType(type,name);
		attachItem(item,locked,required);
		return item;
	}

	private ValueNode attachItem(ValueNode item,boolean locked) {
		return attachItem(item, locked, false);
	}
	
	/**
	 * Stores the item under its own name, lower-cased by putItem.
	 */
	private ValueNode attachItem(ValueNode item,boolean locked,boolean required) {
		if (item==null) return null;
		item.setReadOnly(locked);
		item.setRequired(required);
		putItem(item.getName(), item);
		
		return item;
	}
	
	private ValueNode newItemOfType(byte type,String name) {
		return newItemOfType(type,name,false);
	}
	
	/**
	 * Maps a type byte to a value class: 1 LongItem, 2 NumberField, 3 ChoiceItem, 4 BooleanValue,
	 * 5 DateField2, 6 RowTable, 7 BinaryField, 9 TextItem2, 11 ObjectField. Any other byte gives
	 * null. negative matters only for 1 and 2.
	 */
	private ValueNode newItemOfType(byte type,String name,boolean negative) {
		ValueNode item = null;
		switch(type) {
			case 1:
				item = new LongItem(name,negative);
				break;
			case 2:
				item = new NumberField(name,negative);
				break;
			case 3:
				item = new ChoiceItem(name);
				break;
			case 4:
				item = new BooleanValue(name);
				break;
			case 5:
				item = new DateField2(name);
				break;
			case 6:
				item = new RowTable(name);
				break;
			case 7:
				item = new BinaryField(name);
				break;
			case 9:
				item = new TextItem2(name);
				break;
			case 11:
				item = new ObjectField(name);
				break;
			default:
				break;
		}
		return item;
	}

	/**
	 * Lower-cases a name to the form used as a map key.
	 */
	public String toKey(String name) {
		return name.toLowerCase();
	}

	/**
	 * Layout: the item count, then for each name in sorted order the name and the item's own
	 * bytes, then dataId, formId, serverFormula and globalValue. Sorting makes the output
	 * independent of hash order. readFrom reads a type byte before each item's load, so the bytes
	 * that save writes must start with that byte.
	 */
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(itemsByName.size());
		String[] names = (String[])itemsByName.keySet().toArray(new String[0]);
		Arrays.sort(names);
		for(int i=0; i<names.length; i++) {
			ValueNode item = (ValueNode)itemsByName.get(names[i]);
			out.writeUTF(names[i]);
			item.save(out);
		}
		out.writeUTF(dataId);
		out.writeUTF(formId);
		out.writeUTF(serverFormula);
		out.writeUTF(globalValue);
	}

	/**
	 * Reverse of writeTo. Existing items are dropped first without dispose. Each item is rebuilt
	 * by newItemOfType with an empty name, then load reads its bytes, and it is stored under the
	 * name from the stream.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		itemsByName.clear();
		int n = in.readInt();
		for(int i=0; i<n; i++) {
			String name = in.readUTF();
			ValueNode item = newItemOfType(in.readByte(),"");
			if (item!=null) {
				item.load(in);
				putItem(name, item);
			}
		}
		dataId = in.readUTF();
		formId = in.readUTF();
		serverFormula = in.readUTF();
		globalValue = in.readUTF();
	}

	/**
	 * loading is true for the whole pass. Formula bindings are cleared first, and the global
	 * context may rewrite control expressions before any item is built. collectNewItems then
	 * creates every missing item, and only afterwards are items bound and expressions linked, so
	 * references to items declared later on the form still resolve.
	 */
	public void applyControls(List items) {
		loading = true;
		clearFormulas();
		if(AppState.isUseCustomConnections() && !hasServerFormula()) {
			applyGlobalFields(items);
		}
		List newItems = collectNewItems(items);
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			if (o instanceof LayoutItem) {
				LayoutItem cc = (LayoutItem) o;
				// Controls whose node has an observer are skipped; table rows are linked in the
				// RowTable branch below.
				if (hasFormulaSource(cc)) {
					continue;
				}
				ValueNode item = getItem(cc.getControlId());
				// isNew becomes the lock argument of linkFormula, so only freshly created items
				// are attached locked.
				boolean isNew = newItems.indexOf(item) != -1;
				if (item != null) {
					if(item instanceof RowTable) {
						RowTable tbl = (RowTable)item;
						// Statistics metadata is built once per table and kept on later passes.
						if(tbl.getMeta()==null) {
							tbl.setMeta(buildStatistics((GridNode) cc.getFormNode()));
						}
					}
					linkFormula(cc.getFormNode(), item, isNew);
					cc.bind(item);
					if (item instanceof RowTable) {
						List rows = null;
						if (cc instanceof FormTable2) {
							rows = ((FormTable2) cc).getRowList();
						} else if (cc instanceof FormTable) {
							rows = ((FormTable) cc).collectItems();
						}
						if (rows != null) {
							// The row list alternates node and value: entry j is a SceneNode and
							// j+1 is its ValueNode, hence the step of two. With four entries, the
							// pairs (0,1) and (2,3) are linked.
							for (int j = 0; j < rows.size(); j += 2) {
								linkFormula((SceneNode)rows.get(j), (ValueNode)rows.get(j + 1), isNew);
							}
						}
					}
					
                    // Tables take the updater as their table listener; other items add it as a
                    // value listener.
                    if(formulaUpdater != null) {
                        if(item instanceof RowTable) {
                            ((RowTable)item).setTableListener(formulaUpdater);
                        }else {
                            item.addValueChangedListener(formulaUpdater);
                        }
                    }
				}
			} else if (o instanceof ToggleControl) {
				// Toggle controls are looked up by display name and always linked as new.
				ToggleControl cc = (ToggleControl) o;
				ValueNode item = getItem(cc.getDisplayName());
				linkFormula(cc, item, true);
			}
		}
		// Runs after every control is linked, so connectedFormulas is complete.
		connectGlobalListeners();
		loading = false;
	}

	/**
	 * First pass of applyControls. It styles every layout item, creates values for controls that
	 * lack one and returns the new ones. Existing tables bound to a FormTable2 get their column
	 * flags refreshed, and each value takes its node's priority as its order.
	 */
	private List collectNewItems(List items) {
		List newItems = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			if (o instanceof LayoutItem) {
				LayoutItem cc = (LayoutItem) o;
				cc.setStyle(this);
				if (hasFormulaSource(cc)) {
					continue;
				}
				ValueNode v = getItem(cc.getControlId());
				if (v == null) {
					v = createItemFor(cc.getFormNode());
					newItems.add(v);
				}else if(cc instanceof FormTable2) {
					copyColumnFlags((RowTable)v,((GridNode) cc.getFormNode()).getSortedChildren());
				}
				if (v != null) {
					v.setOrder(cc.getFormNode().getPriority());
				}
				if(cc instanceof FormattedField) {
					((FormattedField)cc).setStyle(this);
				}
			}
			if (o instanceof ToggleControl) {
				ToggleControl cc = (ToggleControl) o;
				ValueNode v = getItem(cc.getDisplayName());
				if (v == null) {
					v = createItemFor(cc);
					newItems.add(v);
				}
			}
		}
		return newItems;
	}

	/**
	 * A node with an observer counts as a formula source here.
	 */
	private boolean hasFormulaSource(LayoutItem cc) {
		SceneNode model = cc.getFormNode();
		return model.getObserver() != null;
	}

	/**
	 * Picks the value class from the node's type code and builds it through the create helpers,
	 * which also store it. For most codes the node's isLocked becomes the read-only flag and
	 * isReadOnly the required flag. Codes without a case return null and store nothing.
	 */
	private ValueNode createItemFor(SceneNode node) {
		ValueNode item = null;
		switch (node.getTypeCode()) {
			case 1: {
				boolean required = ((RowLayout) node).isReadOnly();
				item = createItemOfType(node.getDisplayName(), (byte) 3, node.isLocked(), required);
				break;
			}
			case 2:
				// Fixed fields give a LongItem (type 1) and other fields give a NumberField (type
				// 2). Negative fields use the constructor that passes true. isReadOnly becomes the
				// required flag.
				if (((DataSeries) node).isFixed()) {
					LongItem cv;
					if (((DataSeries) node).isNegative()) {
						cv = (LongItem) createNegativeLongItem(
							node.getDisplayName(),
							node.isLocked(),
							node.isReadOnly());
					} else {
						cv = (LongItem) createLongItem(
							node.getDisplayName(),
							node.isLocked(),
							node.isReadOnly());
					}
					cv.setZeroPadded(((DataSeries) node).isManual());
					cv.setDigits(((DataSeries) node).getPointCount());
					item = cv;
				} else {
					NumberField nv;
					if (((DataSeries) node).isNegative()) {
						nv = (NumberField) createNegativeNumberItem(
							node.getDisplayName(),
							node.isLocked(),
							node.isReadOnly());
					} else {
						nv = (NumberField) createNumberItem(
							node.getDisplayName(),
							node.isLocked(),
							node.isReadOnly());
					}
					nv.setScale(((DataSeries) node).getMode());
					item = nv;
				}
				break;
			case 3: {
				boolean required = ((TextBlock) node).isReadOnly();
				item = createItemOfType(node.getDisplayName(), (byte) 3, node.isLocked(), required);
				break;
			}
			case 4: {
				boolean required = ((TimedTextControl) node).isReadOnly();
				item = createDateItem(node.getDisplayName(), node.isLocked(), required);
				break;
			}
			case 5: {
				boolean required = ((Legend) node).isReadOnly();
				item = createItemOfType(node.getDisplayName(), (byte) 3, node.isLocked(), required);
				break;
			}
			case 6: {
				boolean required = ((ToggleItem) node).isReadOnly();
				item = createBooleanItem(node.getDisplayName(), node.isLocked(), required);
				break;
			}
			case 8: {
				boolean required = ((ListField) node).isReadOnly();
				if (((ListField) node).getMultiSelect()) {
					item = createStringItem(node.getDisplayName(), node.isLocked(), required);
				} else {
					item = createIndexedItem(node.getDisplayName(), node.isLocked(), required);
				}
				break;
			}
			// Builds the table directly, with one column per sorted child typed by getColumnType,
			// and stores it with putItem.
			case 9: {
				GridNode cc = (GridNode) node;
				NodeList2 allColumns = cc.getSortedChildren();
				String[] columnNames = new String[allColumns.size()];
				byte[] columnTypes = new byte[allColumns.size()];
				for (int j = 0; j < allColumns.size(); j++) {
					columnNames[j] = allColumns.getNode(j).getDisplayName();
					columnTypes[j] = getColumnType(allColumns.getNode(j));
				}
				RowTable table = new RowTable(
					cc.getDisplayName(),
					columnTypes,
					columnNames);
				copyColumnFlags(table, allColumns);

				for (int j = 0; j < allColumns.size(); j++) {
					// Columns of these two control kinds get the control's description through
					// setStringAt at index j.
					if ((allColumns.getNode(j) instanceof TextStyleControl)
						|| (allColumns.getNode(j) instanceof HyperlinkControl)) {
							table.setStringAt(
								j,
								allColumns.getNode(j).getDescription());
					}
				}

				putItem(cc.getDisplayName(), table);
				item = (ValueNode) table;
				break;
			}
			case 10:
			case 18:
			case 20:
				// Codes 10, 18 and 20 give a TextItem2 (type 9), which toXml and buildParams never
				// write.
				item = createItemOfType(node.getDisplayName(), (byte) 9, false);
				break;
			case 12:
				// Justified alignment selects a BinaryField (type 7); any other alignment selects
				// a ChoiceItem.
				if (((BoxElement) node).getHAlign() == AlignmentConstants.JUSTIFIED) {
					item = createItemOfType(node.getDisplayName(), (byte) 7, false);
				} else {
					item = createItemOfType(node.getDisplayName(), (byte) 3, false);
				}
				break;
			case 13:
				// Encoding mode 0 selects a BinaryField; any other mode selects a ChoiceItem.
				if (((TextStyle) node).getEncodingMode() == 0) {
					item = createItemOfType(node.getDisplayName(), (byte) 7, false);
				} else {
					item = createItemOfType(node.getDisplayName(), (byte) 3, false);
				}
				break;
			case 14:
				item = createItemOfType(node.getDisplayName(), (byte) 3, false);
				break;
			case 15:
				item = createItemOfType(node.getDisplayName(), (byte) 3, false);
				break;
			case 19: {
				ImageControl ic = (ImageControl) node;
				// A clipped image gets a BinaryField. An unclipped one gets a ChoiceItem only when
				// it has a description; otherwise no item is made.
				if (ic.isClipped()) {
					item = createItemOfType(node.getDisplayName(), (byte) 7, ic.isLocked());
				} else {
					String desc = ic.getDescription();
					if (desc != null && desc.length() > 0) {
						item = createItemOfType(node.getDisplayName(), (byte) 3, false);
					}
				}
				break;
			}
			case 21:
				item = createItemOfType(node.getDisplayName(), (byte) 4);
				break;
			case 22:
				// Border width 1 gives a BinaryField, 4 an ObjectField, and any other width a
				// ChoiceItem.
				switch (((LabelStyle) node).getBorderWidth()) {
					case 1:
						item = createItemOfType(node.getDisplayName(), (byte) 7, false);
						break;
					case 4:
						item = createItemOfType(node.getDisplayName(), (byte) 11, false);
						break;
					default:
						item = createItemOfType(node.getDisplayName(), (byte) 3, false);
						break;
				}
				break;
			case 23:
				item = createItemOfType(node.getDisplayName(), (byte) 11);
				break;
			default:
				break;
		}
		// The node's isVisible goes to setEnabled, the flag that XML writes as the visible
		// attribute.
		if(item!=null) {
			item.setEnabled(node.isVisible());
		}
		return item;
	}

	/**
	 * The mapping crosses names: isReadOnly sets required, isVisible sets editable and isEnabled
	 * sets visible.
	 */
	private void copyColumnFlags(RowTable table, NodeList2 allColumns) {
		for (int j = 0; j < allColumns.size(); j++) {
			table.setRequired(j, allColumns.getNode(j).isReadOnly());
			table.setEditable(j, allColumns.getNode(j).isVisible());
			table.setVisible(j, allColumns.getNode(j).isEnabled());
		}
	}

	/**
	 * Matches createItemFor's type choice for codes 1 to 6 and 10 to 15. Code 8 maps to 8 and code
	 * 18 to 9. Any other code is logged and falls back to 3 (ChoiceItem).
	 */
	private byte getColumnType(SceneNode node) {
		byte tp;
		switch (node.getTypeCode()) {
			case 1 :
			case 3 :
			case 5 :
				tp = 3;
				break;
			case 2 :
				if (((DataSeries) node).isFixed()) {
					tp = 1;
				} else {
					tp = 2;
				}
				break;
			case 4 :
				tp = 5;
				break;
			case 6 :
				tp = 4;
				break;
			case 8 :
				tp = 8;
				break;
			case 10 :
			case 18 :
				tp = 9;
				break;
			case 12 :
				if(((BoxElement) node).getHAlign()==AlignmentConstants.JUSTIFIED) {
					tp = 7;	
				}else {
					tp = 3;
				}
				break;
			case 13 :
				tp = ((TextStyle)node).getEncodingMode()==0?(byte) 7:(byte) 3;
				break;
			case 14 :
				tp = 3;
				break;
			case 15 :
				tp = 3;
				break;
			default :
				LOG.log(
					Level.WARNING,
					"Method getTableColumnType. Unknown type of AbstractControl. " + "ID: "+ node.getDisplayName()+"; type: "+node.getTypeCode());
				tp = 3;
			break;
		}
		return tp;
	}
	
	public ValueNode findItem(String key) {
		key = toKey(key);
		if (key != null) {
			return getItem(key);
		}
		return null;
	}

	/**
	 * When listItems finds at least one value, every item is handed to the formula context with a
	 * ValueFilter, the context is marked busy and the result is true. Otherwise the context is
	 * finished at once and the result is false. A formula context is needed, and only
	 * resetFormulaContext creates one.
	 */
	public boolean startCalculation(boolean force, Project form) {
		if(this.listItems().size() > 0) {
			getFormulaContext().build(new ValueFilter(this), itemsByName.values(), force, form);
			getFormulaContext().setBusy(true);
			return true;
		}else {
			getFormulaContext().finish();
			return false;
		}
	}

	/**
	 * Each item contributes to the list through collectInto with a ValueFilter on this module; the
	 * filter is disposed once all items are done.
	 */
	public List listItems() {
		Filter filter = new ValueFilter(this);
		List list = new ArrayList();
		for (ValueNode item : (Collection<ValueNode>) itemsByName.values()) {
			item.collectInto(list, filter);
		}
		filter.dispose();
		return list;
	}

	/**
	 * Keeps only the categories of the mask visible and printable.
	 */
	public void configure(int mask) {
		// Bits outside the mask are cleared. The editable flags are untouched, but matchesEditable
		// still requires visibility.
		visibleFlags &= mask;
		printableFlags &= mask;
	}

	/**
	 * Type 0 always matches; otherwise any shared bit suffices. With visibleFlags 5 (binary 101),
	 * type 4 matches and type 2 does not.
	 */
	public boolean matchesVisible(int type) {
		return (type == 0 || (visibleFlags & type) != 0);
	}

	/**
	 * Editable needs both an editable bit and a visible bit for the same type.
	 */
	public boolean matchesEditable(int type) {
		return (
			type == 0
				|| ((editableFlags & type) != 0 && matchesVisible(type)));
	}

	public boolean matchesPrintable(int type) {
		return (type == 0 || (printableFlags & type) != 0);
	}


	/**
	 * Falls back to the parent's observer when the node has none; the result is null when neither
	 * has one.
	 */
	private GridNode getOwnerTable(SceneNode node) {
		GridNode table = node.getObserver();
		if(table==null && node.getParent()!=null) {
			table = node.getParent().getObserver();
		}
		return table;
	}
	
	/* Links the value of a control to its expression, or applies the
	 * control's text as plain input when it is not an expression.
	 */
	public void linkFormula(SceneNode node, ValueNode item, boolean lock) {
		// doubleEquals is set for expressions with the double-equals prefix. Such bindings are not
		// attached to the item in the reuse path below, and the flag is passed on to ModelRowView
		// and ValueBinding.
		boolean doubleEquals = false;
		String expr = "";
		ValueNode source = null;
		
		// For a grid, the label holds the expression. A blank label does nothing, and a label
		// without the equals prefix becomes the header source of the table's metadata. Only an
		// expression continues, with a fresh ChoiceItem as its source.
		if (node instanceof GridNode) {
			expr = ((GridNode) node).getLabel();
			if(!StringUtil.isNotBlank(expr)){
				return;
			}else {
				if(!FormulaParser.isEqualsPrefix(expr)) {
					if (item instanceof RowTable) {
						((RowTable) item).getMeta().setSource(new ChoiceItem("Header",expr));
					}
					return;	
				}
			}
			source = new ChoiceItem();
		} else {
			expr = node.getDescription();
			if(!StringUtil.isNotBlank(expr)){
				return;
			}else {
				if (!FormulaParser.isEqualsPrefix(expr)) { // data for input
					// Plain text is kept as the raw value that recalculate reapplies; it is also
					// applied as the value when the item is resolved.
					item.setRawValue(expr);
					if(item.isResolved()) {
						item.applyValue(expr);
					}
					return;
				}
			}
			doubleEquals = FormulaParser.isDoubleEqualsPrefix(expr);
			// A linked item computes into its parent; otherwise a clone of the item receives the
			// formula's result.
			if (item.getParent() != null) { // linked
				source = item.getParent();
			} else {
				source = (ValueNode)item.clone();
			}
		}
		// Key example: node A under observer T with expression =B+1 gives "T.A=B+1"; without an
		// observer the key is "A=B+1".
		String formulaKey = buildFormulaKey(node,expr);
		// A key that is already bound means the same node and expression were linked before, so
		// the existing binding is evaluated into source instead of parsing again. Nodes that are
		// columns of their observer table return here with no further work.
		if (hasFormula(formulaKey)) {
			if(node.getObserver()!=null && node.getObserver().indexOfName(node.getKeyName())!=-1) {
				return;
			}	
			NamedBinding f = getFormula(formulaKey);
			source.applyValue(f.getListener().getExpression().evaluate());
			if(item instanceof RowTable && source instanceof ChoiceItem) {
				((RowTable)item).getMeta().setSource((ChoiceItem)source);
			}else {
				if (!doubleEquals) {
					item.attach(source, lock);
				}
			}
		} else {
			// Parsing reports failure by throwing Error; the control is then left unlinked and
			// nothing is registered.
			Expression formula = null;
			try {
				Project sc = node.getOwner().getProject();
				formula = FormulaParser.parse(expr, this,sc);
			} catch (Error e) {
				return;
			}
			NamedBinding binding = null;
			GridNode table = null;
			int column = -1;
			if (node.getObserver()!=null || (node.getParent()!=null && node.getParent().getObserver()!=null)) {
				table = getOwnerTable(node);
				if(table != null) column = table.indexOfName(node.getKeyName());
			}
			// column is the node's column index in the owner table. That table is the node's observer
			// or, failing that, its parent's observer.
			if (column != -1 && table != null) {		
				// A column formula gets a ModelRowView on the table's item and column. The view
				// becomes a value listener of each referenced item that is not a column of that
				// table, and is then registered. If the table has no item, binding stays null and
				// registerFormula only logs a warning.
				RowTable dest = (RowTable) getItem(table.getDisplayName());
				if (dest != null) {
					ModelRowView formulaListener = new ModelRowView(this,formula, dest, column, doubleEquals, formulaKey);
					ArrayList references = new ArrayList();
					formula.collectReferences(references);
					if (references.size() > 0) {
						for (int i = 0; i < references.size(); i++) {
							if (references.get(i) instanceof CellRef) {
								CellRef ref = (CellRef) references.get(i);
								if(dest.indexOfColumn(ref.getName()) == -1) {
									ValueNode v = getItem(ref.getName());
									if (v != null) { 
										v.addValueListener(formulaListener);
									}								
								}	
							}
						}
					}
					formulaListener.register();
					binding = new NamedBinding(formulaKey, formulaListener);
				}
			}else if(formula instanceof SyncZipAndPlace){
				formula.collectReferences(new ArrayList());
				Refreshable holder = this.createPairFormula((SyncZipAndPlace)formula);
				if (holder != null){
					binding = new NamedBinding(formulaKey, holder);
					holder.refresh();
				}
			} else {
				// General case: a ValueBinding computes the formula into item through source. Each
				// referenced item found by name is set on its reference, and when the reference
				// auto-calculates, the holder listens for that item's changes.
				ArrayList references = new ArrayList();
				formula.collectReferences(references);
				Refreshable holder = new ValueBinding(formula, item, source, doubleEquals, formulaKey);
				if (references.size() > 0) {
					for (int i = 0; i < references.size(); i++) {
						if (references.get(i) instanceof CellRef) {
							CellRef ref = (CellRef) references.get(i);
							ValueNode v = getItem(ref.getName());
							if (v != null) {
								ref.setCell(v);
								// here we register the holder of expression
								// that will be notified of value change.
								if(ref.isAutoCalc()) {
									// For a table, the reference's value picks one column: by
									// index when it is a Number, by name when it is a String. An
									// unknown name (-1) adds no listener. With no value, the
									// holder listens to every cell and row.
									if(v instanceof RowTable) {
										if(ref.getValue()!=null) {
											int columnIndex = -1;
											Object columnName = ref.getValue();
											if(columnName instanceof Number) {
												columnIndex = ((Number)columnName).intValue();
											}else if(columnName instanceof String) {
												columnIndex = ((RowTable)v).indexOfColumn((String)columnName);
											}
											if(columnIndex!=-1) {
												((RowTable)v).addColumnListener(columnIndex,holder);
											}
										}else {
											((RowTable)v).addCellListener(holder);
											((RowTable)v).addRowListener(holder);
										}
									}else {
										v.addValueListener(holder);
									}
								}
							}
						}
					}
				}
				// A formula in error binds to a hidden text item named "__Storage__" plus the
				// control name, created on first need and reused after that.
				if(formula.isError()) {
					String key = "__Storage__" + node.getDisplayName();
				    ChoiceItem textField = getTextItem(key);
					if (textField == null) {
						textField =(ChoiceItem)createTextItem(key);
					}
					formula.bindControl(textField);
				}
				// Array formulas are queued for refresh and literal ones for
				// connectGlobalListeners; the contains and indexOf checks keep each holder in a
				// list only once.
				if (formula.isArray()) {
					if (!pendingFormulas.contains(holder)) {
						pendingFormulas.add(holder);
					}
				}
				if (formula.isLiteral()) {
					if (connectedFormulas.indexOf(holder) == -1) {
						connectedFormulas.add(holder);
					}
				}
				// Text formulas mark item and source as checked, which leaves them out of
				// persistable XML, export and connectGlobalListeners.
				if(formula.isText()) {
					item.setChecked(true);
					source.setChecked(true);
				}
				// The holder is refreshed at once, so the item shows its value before any
				// referenced item changes.
				binding = new NamedBinding(formulaKey, holder);
				holder.refresh();
				if(item instanceof RowTable && source instanceof ChoiceItem) {
					((RowTable)item).getMeta().setSource((ChoiceItem)source);
				}
			}	
			// Every parsed branch ends here, including those where binding stayed null.
			registerFormula(binding);
		}
	}

	boolean hasFormula(String name) {
		return formulaHolders.containsKey(name);
	}

	public NamedBinding getFormula(String name) {
		return (NamedBinding) formulaHolders.get(name);
	}

	/**
	 * The first binding under a name wins; a later one with the same name is dropped without
	 * release. A null binding is logged and ignored.
	 */
	void registerFormula(NamedBinding fh) {
		if (fh != null) {
			if (!formulaHolders.containsKey(fh.getName())) {
				formulaHolders.put(fh.getName(), fh);
			}
		} else {
			LOG.log(Level.WARNING, "Formula holder is null!");
		}
	}

	/**
	 * For every binding, removes its listener from the pending and connected lists and from every
	 * item and item parent, then releases it; the map is emptied at the end. It also works before
	 * items exist, since removePropertyListener skips a null map.
	 */
	public void clearFormulas() {
		if (this.formulaHolders != null) {
			BindingListener holder = null;
			NamedBinding holderBox = null;
			for (Object o : formulaHolders.values()) {
				holderBox = (NamedBinding) o;
				holder = holderBox.getListener();
				if (pendingFormulas != null) {
					pendingFormulas.remove(holder);
				}
				if (connectedFormulas != null) {
					connectedFormulas.remove(holder);
				}
				removePropertyListener(holder);
				holderBox.release();
			}
			formulaHolders.clear();
		}
	}

	private void removePropertyListener(PropertyChangeListener listener) {
		if (itemsByName != null) {
			for (ValueNode item : (Collection<ValueNode>) itemsByName.values()) {
				item.removeListener(listener);
				ValueNode parent = item.getParent();
				if (parent != null) {
					parent.removeListener(listener);
				}
			}
		}
	}

	private String buildFormulaKey(SceneNode node,String expr) {
		StringBuffer name = new StringBuffer();
		if (node.getObserver() != null) {
			name.append(node.getObserver().getDisplayName());
			name.append(".");
		}
		name.append(node.getDisplayName());
		return name.toString() + expr;
	}

	/**
	 * Tells the value listener (the view) that fields were shown or hidden, so it lays out its
	 * components again.
	 */
	public void updateLayout() {
		if (valueListener != null) {
			valueListener.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * updateLayout runs only when the mask actually changes; the same holds for the editable and
	 * printable setters below.
	 */
	public void setVisibleFlags(String code, boolean addTo) {
		int oldFlags = visibleFlags;
		visibleFlags = applyFlags(visibleFlags,code,addTo);
		if (oldFlags != visibleFlags) {
			updateLayout();
		}
	}

	public void setEditableFlags(String code, boolean addTo) {
		int oldFlags = editableFlags;
		editableFlags = applyFlags(editableFlags,code,addTo);
		if (oldFlags != editableFlags) {
			updateLayout();
		}
	}

	public void setPrintableFlags(String code, boolean addTo) {
		int oldFlags = printableFlags;
		printableFlags = applyFlags(printableFlags,code,addTo);
		if (oldFlags != printableFlags) {
			updateLayout();
		}
	}

	/**
	 * Each character maps through FlagBits.bitOf. Characters that map to 0 are ignored, and a null
	 * code leaves the value unchanged. With a character whose bit is 4, value 3 becomes 7 when
	 * adding, and 7 becomes 3 when removing.
	 */
	private int applyFlags(int value,String code,boolean addTo) {
		if(code==null) return value;
		char[] symbols = code.toCharArray();
		for (int i = 0; i < symbols.length; i++) {
			int bit = FlagBits.bitOf(symbols[i]);
			if(bit!=0) {
				if (addTo) {
					value=(value | bit);
				} else {
					value=(value & ~bit);
				}
			}
		}
		return value;
	}
	
	/**
	 * Builds a ListItem of percentage entries for a grid. Flagged column indexes form a group in
	 * the list, and sum adds the values of the enabled columns. Each enabled column with a
	 * non-zero value becomes an entry of value times 100 over sum. With enabled values 30, 10 and
	 * 0, the entries are 75 and 25 and the third column is skipped.
	 */
	private Table buildStatistics(GridNode table) {
		if(table==null) return null;
		
		NodeList2 columns = table.getSortedChildren();
		int n = columns.size();		
		ArrayList pnz = new ArrayList();
		for (int i = 0; i < n; i++) {
			if(table.isFlagAt(i)) {
				pnz.add(new Integer(i));
			}
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			if (columns.getNode(i).isEnabled()) {
				sum += table.getValue(columns.getNode(i));
			}
		}
		double value = 0; 
		NumberField bar = null;
		RowTable tbl = null;
		ListItem list = new ListItem(table.getStatusIndex(),pnz);
		for (int i = 0; i < n; i++) {
			if (columns.getNode(i).isEnabled()) {
				value = table.getValue(columns.getNode(i));
				if(value!=0) {
					bar = null;
					// A flagged column also gets a NumberField bar, built into a
					// ColumnTotalUpdater together with the table's item and the column index; the
					// item is looked up only once.
					if(table.isFlagAt(i)) {
						if(tbl==null) {
							tbl = getTable(table.getDisplayName());
						}
						bar = new NumberField();
						list.addItem(new ColumnTotalUpdater(tbl,i,bar));
					}
					list.addEntry(
						table.getTextAt(i),
						(value * 100.0) / sum,
						new int[]{i},
						bar);
				}
			}
		}
		// The table item is refreshed once, after all updaters exist.
		if(tbl!=null) {
			tbl.refresh();
		}
		return list;
	}

	/**
	 * Copies only names present in both modules with equal types. Tables copy as a whole through
	 * copyFrom, and other items through assignFrom. Items missing from src keep their values.
	 */
	public void copyValuesFrom(DataModule src) {
		ValueNode item = null, srcItem = null;
		for (String name :  (Set<String>) itemsByName.keySet()) {
			item = getItem(name);
			srcItem = src.getItem(name);
			if (item != null && srcItem != null && item.getType() == srcItem.getType()) {
				if (item instanceof RowTable) {
					((RowTable) item).copyFrom((Object) srcItem);
				} else {
					item.assignFrom(srcItem);
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// XML support
	///////////////////////////////////////////////////////////////////////////////	
	
	public static DataModule loadFromFile(File inFile) {
		// Returns null when parsing yields no document.
		Document doc = XmlUtils.parseFile(inFile);
		if (doc == null) {
			return null;
		}
		return fromXml((Object) doc);
	}	
	
	/**
	 * Reads a snapform element: its id becomes the form name, and each value element becomes an
	 * item. Tables (type 6) are built by readTable. Other values are skipped when marked
	 * calculated or when their text is empty, so they get no item at all. Any exception, such as a
	 * missing or non-numeric type attribute, is logged and null is returned.
	 */
	public static DataModule fromXml(Object root) {
		try {
			Element e = null;
			DataModule viewer = new DataModule();

			e = (Element) XmlUtils.findDescendantElement((Node) root, "snapform");
			viewer.setFormName(XmlUtils.getChildElementText(e, "id"));
			e = (Element) XmlUtils.findChildElement(e, "values");
			ArrayList values = XmlUtils.findChildElements(e, "value");

			for (int i = 0; i < values.size(); i++) {
				String value = XmlUtils.getText((Element) values.get(i));  
				String name = XmlUtils.getAttribute((Element) values.get(i), "name");
				byte type = Byte.parseByte(XmlUtils.getAttribute((Element) values.get(i), "type"));
				boolean calculated = readBooleanAttr((Element)values.get(i),"calculated",false);
				boolean disconnected = readBooleanAttr((Element)values.get(i),"disconnected",false);	
				boolean visible = readBooleanAttr((Element)values.get(i),"visible",true);
				boolean printable = readBooleanAttr((Element)values.get(i),"printable",true);
				boolean readOnly = readBooleanAttr((Element)values.get(i),"readonly",false);
				int listIndex = readIntAttr((Element)values.get(i),"listindex",-1);
				
				if(type==6) {
					readTable(viewer, name, (Element)values.get(i));
				}else {
					if(calculated || !hasText(value)) continue;
					
					ValueNode item = viewer.createItemOfType(name,type);
					if(item!=null) {
						// The attributes map crosswise, as openValueTag writes them: visible goes
						// to setEnabled, printable to setVisibleSilently and readonly to
						// setRequired.
						item.applyValue(value);
						if(disconnected) {
							item.detach();	
						}
						// A listindex of -1, or a missing one, means a non-indexed choice.
						if(item instanceof ChoiceItem) {
							((ChoiceItem)item).setIndexed(listIndex!=-1);
							((ChoiceItem)item).setListIndex(listIndex);
						}
						item.setEnabled(visible);
						item.setVisibleSilently(printable);
						item.setRequired(readOnly);
					}
				}
			}
			return viewer;

		} catch (Exception e) {
			LOG.log(Level.WARNING, "Exception in DataModule.createFromXML. ", e);
		}
		return null;
	}	
	
	/**
	 * An empty attribute keeps the default. Otherwise only "true", in any letter case, gives true,
	 * so "yes" reads as false.
	 */
	private static boolean readBooleanAttr(Element e,String name,boolean defValue) {
		boolean value = defValue;
		String str = XmlUtils.getAttribute(e, name);
		if (str.length() > 0) {
			value = new Boolean(str).booleanValue();
		}
		return value;	
	}
	
	/**
	 * A missing or non-numeric attribute keeps the default, since the parse error is swallowed.
	 */
	private static int readIntAttr(Element e, String name, int defValue) {
		String str = XmlUtils.getAttribute(e, name);
		int value = defValue;
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e2) {
		}
		return value;	
	}	
	
	public static boolean hasText(String value) {
		return value!=null && value.length()>0;
	}

	/**
	 * The first row's value elements fix the column names and types. Every row, the first
	 * included, is then added and filled cell by cell. Cells whose text is empty are not set.
	 */
	private static void readTable(DataModule viewer, String name, Element element) {
		RowTable m = null;
		Element e = (Element) XmlUtils.findChildElement(element, "rows");
		ArrayList rows = XmlUtils.findChildElements(e, "row");
		for (int j = 0; j < rows.size(); j++) {
			ArrayList cells = XmlUtils.findChildElements((Node) rows.get(j), "value");
			if (j == 0) {
				m = createTableFromXml(name, cells);
			}
			if (m != null) {
				m.addRow();
				for (int i = 0; i < cells.size(); i++) {
					String value = XmlUtils.getText((Element) cells.get(i));  
					String cellName = XmlUtils.getAttribute((Element) cells.get(i), "name");
					byte cellType = Byte.parseByte(XmlUtils.getAttribute((Element) cells.get(i), "type"));

					boolean calculated = readBooleanAttr((Element)cells.get(i),"calculated",false);
					boolean disconnected = readBooleanAttr((Element)cells.get(i),"disconnected",false);	
					boolean visible = readBooleanAttr((Element)cells.get(i),"visible",true);
					boolean printable = readBooleanAttr((Element)cells.get(i),"printable",true);
					boolean readOnly = readBooleanAttr((Element)cells.get(i),"readonly",false);
					int listIndex = readIntAttr((Element)cells.get(i),"listindex",-1);
					
					if (hasText(value)) {
						ValueNode item = viewer.newItemOfType(cellType,cellName);
						if(item!=null) {
							if(item instanceof ChoiceItem) {
								((ChoiceItem)item).setIndexed(listIndex!=-1);
								((ChoiceItem)item).setListIndex(listIndex);
							}
							item.setEnabled(visible);
							item.setVisibleSilently(printable);
							item.setRequired(readOnly);
							
							// The cell is read back from the table after setCell, so parsing and
							// detach act on the object the table holds.
							m.setCell(j,i,item);
							item = m.getCell(j,i);
							// Calculated cells keep their type and flags but get no parsed value.
							if(!calculated) {
								item.parseValue(value);
							}
							if(disconnected) {
								item.detach();
							}
						}
					}
				}	
			} else {
				throw new NullPointerException("Error creating table from XML");
			}	
		}
		if(m!=null) {
			// A table whose only row passes isRowValid drops that row.
			if(m.getRowCount()==1 && m.isRowValid(0)) {
				m.removeRow(0);	
			}
			// An unresolved table is stored as not read-only and takes its flags from the value
			// element; a resolved one is disposed and not stored.
			if(!m.isResolved()) {
				viewer.attachItem(m,false);
				m.setEnabled(readBooleanAttr(element,"visible",true));
				m.setVisibleSilently(readBooleanAttr(element,"printable",true));
				m.setRequired(readBooleanAttr(element,"readonly",false));
			}else {
				m.dispose();
			}	
		}	
	}

	/**
	 * Each column's type and name come from the cell's type and name attributes, in document
	 * order.
	 */
	private static RowTable createTableFromXml(String name, ArrayList cols) {
		byte[] types = new byte[cols.size()];
		String[] aliases = new String[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			types[i] = Byte.parseByte(XmlUtils.getAttribute((Element)cols.get(i), "type"));
			aliases[i] = XmlUtils.getAttribute((Element) cols.get(i), "name");
		}
		return new RowTable(name,types,aliases);
	}

    /**
     * Tables always count. Action properties and items that are marked or checked are left out
     * when toXml asks for persistable output, and they are also left out of export.
     */
    private boolean isPersistable(ValueNode item) {
    	if(item instanceof RowTable) return true;
		if(item instanceof ActionProperty) return false;
		if(item.isMarked()) return false;
		if(item.isChecked()) return false;
		return true;
    }
	
	////////////////////////////////////////////////////////////////////
	//	         XML Persistence
	////////////////////////////////////////////////////////////////////	

	public byte[] toXml(String uniqueId, boolean header, boolean inline) {
		return toXml(uniqueId,header,inline,false);
	}
	
	/**
	 * Builds the XML with CRLF line ends and two spaces per indent level. Without the declaration
	 * header, everything is indented one level deeper. Items are written in ItemComparator order:
	 * tables nest their rows, and plain values hold escaped text. The bytes are UTF-8, or the
	 * platform default if that encoding were missing.
	 */
	public byte[] toXml(String uniqueId, boolean header, boolean inline, boolean persistable) {
		StringBuffer w = new StringBuffer();
		int indent = header ? 0 : 1;
		if (header) {
			w.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			w.append("\r\n");
		}
		w.append(openTag("snapform", indent + 0));
		w.append("\r\n");
		w.append(openTag("id", indent + 1));
		w.append(XmlUtils.escapeXml(String.valueOf(uniqueId)));
		w.append(closeTag("id"));
		w.append(openTag("values", indent + 1));
		w.append("\r\n");
		ArrayList ordered = new ArrayList(itemsByName.values());
		Collections.sort(ordered, new ItemComparator());
		for (ValueNode item : (ArrayList<ValueNode>)ordered) {
			if(item==null) continue;
			// ObjectField (type 11) and TextItem2 (type 9) are never written. Resolved items are
			// skipped only in inline mode. Non-persistable items are skipped only when persistable
			// is set.
			if (item.isResolved() && inline) continue;
			if(!isPersistable(item) && persistable) continue;
			if(item.getType()==11) continue;
			if(item.getType()==9) continue;
			StringBuffer cell = new StringBuffer();
			cell.append(openValueTag("value",indent+2,item));
			if(item instanceof RowTable) {
				cell.append("\r\n");
				// rowsXml receives the negation of inline. A non-inline call here writes only a
				// temporary appended row. An inline call writes the rows up to the last one that
				// fails checkRow.
				cell.append(rowsXml((RowTable)item,indent+3,!inline));
				cell.append(closingTag("value",indent+2));
			}else {
				cell.append(valueText(item));	
				cell.append(closeTag("value"));
			}
			w.append(cell.toString());
		}
			
		w.append(closingTag("values", indent + 1));
		w.append(closingTag("snapform", indent + 0));

		byte[] bytes = null;
		try {
			bytes = w.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = w.toString().getBytes();
		}
		return bytes;
	}
	
	
	/**
	 * When inline is set, a row is appended, written and removed again, which leaves the table's
	 * row count unchanged. Otherwise trailing rows that pass checkRow are dropped: with five rows
	 * where rows 3 and 4 pass and row 2 fails, rows 0 to 2 are written.
	 */
	private String rowsXml(RowTable table,int indent,boolean inline) {
		StringBuffer w = new StringBuffer();
		w.append(openTag("rows",indent));
		w.append("\r\n");
		if(inline) {
			table.appendRow(true);
			int lastRow = table.getRowCount()-1;
			w.append(rowXml(table.getRow(lastRow),indent));
			table.removeRowAt(lastRow,true);
		}else {
			int nr = 0;
			for(nr=table.getRowCount();nr>0;nr--) {
				if(!table.checkRow(nr-1,false)) break;
			}
			for(int i=0;i<nr;i++) {				
				w.append(rowXml(table.getRow(i),indent));
			}
		}
		w.append(closingTag("rows",indent));
		return w.toString();
	}
	
	/**
	 * Null cells are left out, so a cell's position in the row is carried only by its name
	 * attribute.
	 */
	private String rowXml(RowData rec,int indent) {
		StringBuffer w = new StringBuffer();
		w.append(openTag("row",indent+1));
		w.append("\r\n");
		ValueNode cell = null;
		for(int j=0;j<rec.getSize();j++) {
			cell = rec.getItem(j);
			if(cell==null) continue;
			w.append(valueXml(cell,indent));
		}
		w.append(closingTag("row",indent+1));
		return w.toString();
	}	
	
	/**
	 * Resolved cells are written as empty elements that keep their attributes.
	 */
	private String valueXml(ValueNode cell,int indent) {
		StringBuffer w = new StringBuffer();
		w.append(openValueTag("value",indent+2,cell));
		if(!cell.isResolved()){
			w.append(valueText(cell));
		}
		w.append(closeTag("value"));
		return w.toString();
	}
	
	/**
	 * encodedValue, used for request parameters, and valueText, used for XML, escape the same text
	 * through different XmlUtils helpers.
	 */
	private String encodedValue(ValueNode item) {
		return item!=null?XmlUtils.escapeXml(textOf(item)):"";
	}
	
	private String valueText(ValueNode item) {
		return item!=null?XmlUtils.escapeXmlWithLibrary(textOf(item)):"";
	}
	
	/**
	 * TextFormatter formats LongItem and NumberField values; TextItem2 and every other item use
	 * toString.
	 */
	private static String textOf(ValueNode item) {
		if(item instanceof TextItem2) {
	        return ((TextItem2)item).toString();
        }else if(item instanceof LongItem) {
	        return TextFormatter.formatValue((LongItem)item);
        }else if(item instanceof NumberField) {
	        return TextFormatter.formatNumber((NumberField)item);
        }else {
			return item.toString();
        }
	}
	
	/**
	 * Produces a leading space plus name="value": boolAttr("visible", false) gives '
	 * visible="false"'. The value is inserted as given.
	 */
	public static String boolAttr(String name,boolean value) {
		return stringAttr(name,String.valueOf(value));
	}

	public static String intAttr(String name,int value) {
		return stringAttr(name,String.valueOf(value));
	}	
	
	public static String stringAttr(String name,String value) {
		StringBuffer w = new StringBuffer();
		w.append(" ");
		w.append(name);
		w.append("=\"");
		w.append(value);
		w.append("\"");
		return w.toString();
	}
	
	private String openTag(String tag, int indent) {
		return indent(indent) + "<" + tag + ">";
	}

	private String closeTag(String tag) {
		return "</" + tag + ">\r\n";
	}

	private String closingTag(String tag, int indent) {
		return indent(indent) + "</" + tag + ">\r\n";
	}

	/**
	 * Always writes name and type. The flags are written only when they differ from
	 * readBooleanAttr's defaults in fromXml: calculated and disconnected when true, visible and
	 * printable when false, and readonly when true. listindex is written only for an indexed
	 * choice that has an index. The attribute names cross the getters: isEnabled feeds visible,
	 * isVisible feeds printable and isRequired feeds readonly.
	 */
	private String openValueTag(String tag,int indent,ValueNode item) {
		boolean inline = item.isLinkedWithParent();
		boolean commit = item.isPendingWithParent();
		boolean visible = item.isEnabled();
		boolean printable = item.isVisible();	
		boolean required = item.isRequired();
		StringBuffer w = new StringBuffer();
		w.append(tag);
		w.append(" ");
		w.append("name");
		w.append("=\"");
		w.append(XmlUtils.escapeXml(item.getName()));
		w.append("\" ");
		w.append("type");
		w.append("=\"");
		w.append(item.getType());
		w.append("\"");
		if(inline) {
			w.append(boolAttr("calculated",inline));
		}
		if(commit) {
			w.append(boolAttr("disconnected",commit));	
		}
		if(!visible) {
			w.append(boolAttr("visible",visible));	
		}
		if(!printable) {
			w.append(boolAttr("printable",printable));
		}
		if(required) {
			w.append(boolAttr("readonly",required));
		}
		if(item instanceof ChoiceItem) {
			ChoiceItem tv = (ChoiceItem)item;
			if(tv.isIndexed() && tv.getListIndex()!=-1) {
				w.append(intAttr("listindex",tv.getListIndex()));
			}
		}
		return indent(indent)+"<"+w.toString().trim()+">";
	}

	private String indent(int n) {
		StringBuffer w = new StringBuffer();
		for (int i = 0; i < n; i++) {
			w.append("  ");
		}
		return w.toString();
	}

	///////////////////////////////////////////////////////////////////////////////
	// Values update
	///////////////////////////////////////////////////////////////////////////////
	
	public void recalculate() {
		// Items with raw input reapply it. The others relink if pending and reset, and booleans
		// also fire a reset. updating stays true for the whole loop, and the SelectionListener is
		// registered once every item is reset.
		updating = true;
		ValueNode item =null;
		for(Object o:itemsByName.values()) {
			item = (ValueNode)o;
			if(item.hasRawValue()){
				item.reapplyRawValue();
			}else {
				if(item.isPending()) {
					item.link();
				}
				item.reset();
				if(item instanceof BooleanValue) {
					item.fireReset();
				}
			}
		}
		updating = false;
		if(formulaUpdater!=null) {
			formulaUpdater.register();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Formula processing
	///////////////////////////////////////////////////////////////////////////////
	
	public Object evaluateValue(String expr) {
		// Text that is blank or lacks the equals prefix comes back unchanged, as does an
		// expression that fails to parse with an Error. Otherwise references are bound to current
		// items and the formula is evaluated once, with no listeners and no project.
		if(!StringUtil.isNotBlank(expr)) return expr;
		if(!FormulaParser.isEqualsPrefix(expr)) return expr;
		
		Expression formula = null;
		try {
			formula = FormulaParser.parse(expr, this, null);
		} catch (Error e) {
			
			return expr;
		}
		ArrayList references = new ArrayList();
		formula.collectReferences(references);
		if (references.size() > 0) {
			for (int i = 0; i < references.size(); i++) {
				if (references.get(i) instanceof CellRef) {
					CellRef ref = (CellRef) references.get(i);
					ValueNode item = getItem(ref.getName());
					if (item != null) {
						ref.setCell(item);
					}		
				}
			}
		}	
		return formula.evaluate();
	}
	
	/**
	 * The first pass runs queued array-range bindings. If markChanged set forced since the last
	 * markUnchanged or refresh, a new nonce is drawn, the remaining queued bindings run too, and
	 * forced is cleared.
	 */
	public void refresh() {
		runDeferredFormulas(false);
		if(forced) {
			nonce = CopyrightText.newId();
			runDeferredFormulas(true);
			forced = false;
		}	
	}

	/**
	 * cyclic false picks bindings whose isArrayRange is true, and cyclic true picks the rest;
	 * queued entries that are not ValueBinding are never run here.
	 */
	private void runDeferredFormulas(boolean cyclic) {
		for (int i = 0; i < pendingFormulas.size(); i++) {
			if (pendingFormulas.get(i) instanceof ValueBinding
				&& (
					(!cyclic && ((ValueBinding) pendingFormulas.get(i)).isArrayRange())		
						|| (cyclic && !((ValueBinding)pendingFormulas.get(i)).isArrayRange())
					)
				) {
				((ValueBinding) pendingFormulas.get(i)).syncValues();
			}
		}
	}	
	
	public void setValidationListener(ChangeListener validationListener) {
		this.validationListener = validationListener;
	}
	
	public void fireValidation() {
		if(validationListener!=null) {
			validationListener.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Null or empty text and any non-Boolean result count as true, so only an expression that
	 * evaluates to false gives false.
	 */
	public boolean isTrue(String expr) {
		if (expr == null || expr.length() == 0) {	
			return true;
		} else {
			Object result = evaluateValue(expr);
			if (result instanceof Boolean) {
				return ((Boolean)result).booleanValue();
			} else {
				return true;
			}
		}
	}	
	
	///////////////////////////////////////////////////////////////////////////////
	// Input data source
	///////////////////////////////////////////////////////////////////////////////
	
	private String getFormId() {
		return formId;
	}

	/**
	 * Changing to a different id marks the module changed, which also sets forced for refresh.
	 */
	public void setFormId(String id) {
		if(!formId.equals(id)){
			markChanged();
		}
		formId = id;
	}

	public boolean hasFormId(String id) {
		return formId.equals(id);
	}

	/**
	 * formId starts empty, so a module is identified only after setFormId or readFrom supplies an
	 * id.
	 */
	public boolean isIdentified() {
		return formId.length()>0;
	}
	
	public void setParent(DataModule parent) {
		parentForm = parent;
	}

	public DataModule getParent() {
		return parentForm;
	}
	
	/**
	 * Copies the parent's values only if the parent has an unresolved item. It then drops the link
	 * and marks the module unchanged, which notifies the change listener.
	 */
	public void detachParent() {
		if(parentForm!=null) {
			if(!parentForm.allEmpty()){
				this.copyValuesFrom(parentForm);
			}
			parentForm = null;
			markUnchanged();
		}
	}

	/**
	 * Returns the application version from AppState, not a generated id.
	 */
	public static String newSessionId() {
		return AppState.getAppVersion();
	}	
	
	
	/**
	 * Resolved items, ObjectField and TextItem2 items are not sent.
	 */
	public HashMap buildParams(String formId,String version) {
		// The fixed keys carry the form id, version, data id and session id and are not
		// URL-encoded; item names and values are URL-encoded as UTF-8.
		HashMap params = new HashMap();
		params.put("_form_id_",formId);
		params.put("_form_version_",version);
		params.put("_data_id_",getDataId());
		params.put("_session_id_", getSessionId());	

		for (ValueNode item : (Collection<ValueNode>)itemsByName.values()) {
			if (item.isResolved()) continue;
			if(item.getType()==11) continue;
			if(item.getType()==9) continue;
			if (item instanceof RowTable) {
				putTable((RowTable)item,item.getName(),params);
			} else {
				putEncoded(params,item.getName(),encodedValue(item));	
			}					
		}
		return params;
	}	
	
	/**
	 * An encoding failure leaves the entry out.
	 */
	private void putEncoded(HashMap map,String key,String value) {
		try {
			map.put(URLEncoder.encode(key,"UTF-8"),URLEncoder.encode(value,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Each cell goes under name[row,col] with 1-based indexes: row 0, column 2 of table t gives
	 * t[1,3], which URLEncoder turns into t%5B1%2C3%5D. Rows for which isRowValid returns true are
	 * not sent.
	 */
	private void putTable(RowTable table,String key,HashMap map) {
		ValueNode item = null;
		int n = table.getColumnCount();
		for(int i=0;i<table.getRowCount();i++) {
			if(table.isRowValid(i)) continue;
			for(int j=0;j<n;j++) {
				item = table.getCell(i,j);	
				putEncoded(map,key+"["+(i+1)+","+(j+1)+"]",encodedValue(item));
			}
		}
	}
	
	/**
	 * True when there are no items or every item is resolved; the first unresolved item makes it
	 * false.
	 */
	public boolean allEmpty() {
		for(ValueNode item:(Collection<ValueNode>)itemsByName.values()) {
			if(item.isResolved()) continue;
			return false;
		}
		return true;
	}
	
	private void disposeFormulaContext() {
		if (formulaContext != null) {
			formulaContext.dispose();
			formulaContext = null;
		}
	}

	public CaseManager getFormulaContext() {
		return formulaContext;
	}

	/**
	 * Disposes the previous context before replacing it.
	 */
	public void resetFormulaContext() {
		disposeFormulaContext();
		formulaContext = new CaseManager();
	}
	
	/**
	 * Each literal formula's listener goes to every item except checked items and action
	 * properties; tables take it as their table listener. Any exception is logged and stops the
	 * rest of the wiring.
	 */
	private void connectGlobalListeners() {
		BindingListener listener = null;
		try {
			for (Object o : connectedFormulas) {
				listener = (BindingListener) o;
				for (ValueNode item : (Collection<ValueNode>)itemsByName.values()) {
					if (item.isChecked()) continue;
					if (item instanceof ActionProperty) continue;
					if (item instanceof RowTable) {
						((RowTable)item).setTableListener(listener);
					}else {					
						item.addValueListener(listener);
					}
				}
			}
		} catch (Exception exe) {
			LOG.log(Level.WARNING, "DataModule.connectGlobalListeners.", exe);
		}
	}
	
	/**
	 * The context is applied only when no global value is recorded; globalConnected then becomes
	 * true even if nothing was applied.
	 */
	public void setGlobalContext(ExternalPropertySource globalContext) {
		this.globalContext = globalContext;	
		if(!hasGlobalValue()) {
			applyGlobalValue();
			globalConnected = true;
		}	
	}
	
	public void applyGlobalValue() {
		// globalValue records the context name only when online and only when at least one
		// property was offered.
		if(globalContext!=null && globalContext.isEnabled() && applyFormulaResults(globalContext.getProperties())){
			if(!AppState.isOffline()){
				globalValue = globalContext.getName();
			}	
		}
	}

	/**
	 * Each property builds its own item, which replaces any existing item of that name outright
	 * because removeItem runs before putItem. Returns true when there were properties, even if
	 * none of them built an item.
	 */
	private boolean applyFormulaResults(ExternalProperty[] props) {
		ValueNode item;
		for (int i = 0; i < props.length; i++) {
			item = props[i].createValue();	
			if(item!=null) {
				removeItem(item.getName());
				putItem(item.getName(),item);
			}
		}
		return props.length > 0;
	}
	
	/**
	 * For each fillable layout item whose name the resolver defines, offline the resolved text
	 * becomes the node's expression, and with custom connections it becomes the node's
	 * description. Online, the resolver scope is kept as serverFormula, which then stops
	 * applyControls from applying the fields again.
	 */
	private void applyGlobalFields(List fields) {
		if (globalContext != null) {
			NameResolver resolver = globalContext.getResolver();
			SceneNode model = null;
			LayoutItem provider = null;
			for (Object o : fields) {
				if (o instanceof LayoutItem) {
					provider = (LayoutItem) o;
					model = provider.getFormNode();
					if(!isGlobalFillable(model)){
						continue;
					}
					String name = model.getDisplayName();
					if (resolver.isDefined(name)) {
						if(AppState.isOffline()) {
							model.setExpression(resolver.resolve(name));
						} else if(AppState.isUseCustomConnections()) {
							model.setDescriptionIfValid(resolver.resolve(name));
						}
					}
				}
			}
			if(!AppState.isOffline()) {
				serverFormula = resolver.getScope();
			}	
		}
	}

	/**
	 * Read-only fields and fields whose description is an expression are never filled from the global
	 * context.
	 */
	public static boolean isGlobalFillable(SceneNode field) {
		if(field.isReadOnly()) return false;
		if (field.hasDescription()) {
			return (!FormulaParser.isEqualsPrefix(field.getDescription()));
		} else {
			return true;
		}
	}	

	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * The change listener hears about every display mode set, even when the mode is unchanged.
	 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}
	
	
	public boolean hasGlobalValue() {
		return StringUtil.isNotBlank(globalValue);
	}
	
	public boolean hasServerFormula() {
		return StringUtil.isNotBlank(serverFormula);
	}

	public boolean isGlobalConnected() {
		return globalConnected;
	}

    /**
     * Needs exactly two references, two ListField controls and two ChoiceItem sheet values;
     * otherwise it logs and returns null. The controls' item and value arrays are validated first.
     * When all four are null, the choice items' keys and labels are used instead and validated
     * again. For each side, SyncedSelection receives the values before the keys.
     */
    private Refreshable createPairFormula(SyncZipAndPlace formula) {
        ArrayList references = new ArrayList();
        formula.collectReferences(references);
        if (references == null || references.size() != 2){
            LOG.log(Level.WARNING, "Unexpected.", new Exception("Expects 2 arguments: name of 'ZIP' control and name of 'Place' control"));
            return null;
        }
        SceneNode zipControl, placeZipControl;
        ValueNode zipSheetClient, placeSheetClient;
        zipControl = formula.getZipControl();
        placeZipControl = formula.getPlaceZipControl();
        if(!(zipControl instanceof ListField && placeZipControl instanceof ListField)){
            LOG.log(Level.WARNING, "Unexpected.", new Exception("Expects 2 combo box controls."));
            return null;
        }
        zipSheetClient = formula.getZipSheetControl();
        placeSheetClient = formula.getPlaceSheetControl();
        if(!(zipSheetClient instanceof ChoiceItem && placeSheetClient instanceof ChoiceItem)){
            LOG.log(Level.WARNING, "Unexpected.", new Exception("Expects 2 StringValues."));
            return null;
        }
        
        String[] zipKeys = ((ListField)zipControl).getItems();
        String[] zipValues = ((ListField)zipControl).getValues();
        String[] placeKeys = ((ListField)placeZipControl).getItems();
        String[] placeValues = ((ListField)placeZipControl).getValues();
        try {
            SyncZipAndPlace.validateItemsValues(zipControl.getDisplayName(), placeZipControl.getDisplayName(), zipKeys, zipValues, placeKeys, placeValues);
        } catch (Throwable e1) {
            LOG.log(Level.WARNING, "First sanity check failed.", e1);
            return null;
        }
        if(zipKeys == null && zipValues == null && placeKeys == null && placeValues==null){
        	zipKeys = ((ChoiceItem)zipSheetClient).getKeys();
        	zipValues = ((ChoiceItem)zipSheetClient).getLabels();
        	placeKeys = ((ChoiceItem)placeSheetClient).getKeys();
        	placeValues = ((ChoiceItem)placeSheetClient).getLabels();
	        try {
	            SyncZipAndPlace.validateItemsValues(zipSheetClient.getName(), placeSheetClient.getName(), zipKeys, zipValues, placeKeys, placeValues);
	        } catch (Throwable e1) {
	            LOG.log(Level.WARNING, "Second sanity check failed.", e1);
	            return null;
	        }
        }
        SyncedSelection holder = new SyncedSelection(formula, (ChoiceItem)zipSheetClient, (ChoiceItem)placeSheetClient, zipValues, zipKeys, placeValues, placeKeys);
        // Auto-calculating references make the holder listen on their items.
        if(holder != null && references.size() > 0){
            ValueNode v = null;
            for(int i = 0; i < references.size(); i++){
                if(references.get(i) instanceof CellRef){
                    CellRef ref = (CellRef) references.get(i);
                    v = getItem(ref.getName());
                    if(v != null){
                        ref.setCell(v);
                        if(ref.isAutoCalc()) {
                        	v.addValueListener(holder);
                        }	
                    }
                }
            }
        }
        return holder;
    }
    
    public boolean isAutoCalc() {
    	return autoCalc;
    }
    
    public void setAutoCalc(boolean enabled) {
    	autoCalc = enabled;
    }
    
    /**
     * Export skips everything that persistable XML skips, plus types 9 and 11 and tables (type 6).
     */
    private boolean isExportable(ValueNode item) {
    	if(item == null) return false;
    	if(!isPersistable(item)) return false;
    	if(item.getType()==11) return false;
    	if(item.getType()==9) return false;
    	if(item.getType()==6) return false;
    	return true;
    }
    
    /**
     * The first header is a fixed file-name column. The rest are item names in ItemComparator
     * order, which match getExportRows column by column.
     */
    public String[] getExportHeaders() {
        List out = new ArrayList();
        List items = new ArrayList(itemsByName.values());
        Collections.sort(items, new ItemComparator());
        out.add("[QDF_file_name]");
        ValueNode item = null;
        for(Object o:items){
            item = (ValueNode)o;
            if(isExportable(item)){
                out.add(item.getName());
            }
        }
        String[] names = new String[out.size()];
        names = (String[]) out.toArray(names);
        return names;
    }
    
	/**
	 * The given name fills the file-name column. Values come from toString, and
	 * pending-with-parent items get a {!} prefix, which fromCsv strips and turns back into detach.
	 */
	public String[] getExportRows(String name) {
		ArrayList in = new ArrayList();
		ArrayList items = new ArrayList(itemsByName.values());
		Collections.sort(items, new ItemComparator());
		in.add(name);
		ValueNode item = null;
        for(Object o:items){
            item = (ValueNode)o;
            if(isExportable(item)){
				String value = item.toString();
				if(item.isPendingWithParent()) {
					value = "{!}"+value;
				}
                in.add(value);
            }
        }
		String[] data = new String[in.size()];
		data = (String[]) in.toArray(data);		
		return data; 
	}
    
    /**
     * Works on a copy of this module, made by the copy constructor and then recalculated, so this
     * module's items are not changed. Names must be present and equal the values in count. Unknown
     * names and required items are skipped. Any failure is logged and null is returned.
     */
    public DataModule fromCsv(String[] names, String[] values) {
    	try{
	    	DataModule form = new DataModule(this);
	    	form.recalculate();
	    	if(names==null || names.length==0) {
	    		throw new Exception("CSV header is not defined.");
	    	}
	    	if(values==null || values.length==0) {
	    		throw new Exception("CSV data is empty.");
	    	}
			if(names.length!=values.length) {
	    		throw new Exception("CSV header and data are inconsistent.");
	    	}
			ValueNode item = null;
			String value = "";
			for(int i=0;i<names.length;i++) {
				item = form.getItem(names[i]);
				if(item!=null && !item.isRequired()) { 
					value = values[i];
					boolean disconnected = false;
					// The prefix check ignores case: "{!}12" applies 12 and then detaches the
					// item.
					if(StringUtil.startsWithIgnoreCase(value,"{!}")) {
						disconnected = true;
						value = value.substring("{!}".length());
					}
					item.applyValue(value);
					if(disconnected) {
						item.detach();
					}
				}
			}
	    	return form;
    	}catch(Throwable e) {
    		LOG.log(Level.WARNING, "Failed to create from CSV. Error: "+e.getMessage());  
    	}	
        return null;
    }
    
}
