package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of all value nodes. Here "resolved" is the cleared state: reset() and markResolved() set
 * it, and save() writes a data block only while the node is unresolved. A linked node takes its
 * resolved state and value from its parent, and the forwarder passes the parent's change events on
 * to it.
 */
public abstract class ValueNode {

    private static final Logger LOG = Logger.getLogger(ValueNode.class.getName());

    // defines the type of node.
    protected byte type;

    // defines the name of this node for querying by name.
    protected String name;

    // defines the index of this node.
    protected byte index = -1;

    // defines the current resolve state of this node.
    protected boolean resolved = true;

    // defines if this node is write protected.
    protected boolean readOnly = false;

    // defines whether this node is required to be provided with a value.
    protected boolean required = false;

    // defines whether this node is currently enabled.
    protected boolean enabled = true;

    // defines whether this node is currently visible.
    protected boolean visible = true;

    // defines whether this node is currently selected.
    protected boolean selected = false;

    // defines whether the value of this node is currently inherited from its parent.
    protected boolean linked = false;

    // defines the parent node of this value node, or null if this is a root node.
    protected ValueNode parent = null;

    // defines whether this value node has been detached from its parent.
    protected boolean pending = false;

    // defines the change forwarding listener that will be hooked to the parent node when linked.
    private ForwardingListener forwarder = new ForwardingListener(this);

    // defines a raw value that can be reapplied later.
    protected Object value = null;

    // defines whether this value node has been initialized already.
    protected boolean initialized= false;

    // defines whether this value node is persisted.
    private boolean persisted = true;

    // indicates the actual position of this node inside its level...
    private int order = 0;

    // defines a locked node.
    private boolean frozen = false;

    // defines a pinned value.
    private boolean pinned = false;

    // defines whether this value node is currently in a marked state.
    private boolean marked = false;

    // defines whether this node is currently in checked state.
    private boolean checked = false;

    // defines an optional tag property.
    private String tag = "";

    // defines the ordered list of indices of form pages that display this value node.
    private List pageIndices = new ArrayList();

    // defines the actual active form page where this value node is currently displayed on.
    private int activePage = -1;

    // defines the fallback page of this value node.
    private int fallbackPage = -1;

    // defines the default page of this value node.
    private int defaultPage = -1;

    // events...
    private PropertyChangeSupport changeSupport;

    /**
     * reset() runs during construction. No event can reach anyone, because changeSupport is still
     * null and resolved already starts true. Subclass overrides of markResolved run before the
     * subclass's own field initializers, so an initializer there would overwrite what markResolved
     * set.
     */
    public ValueNode(byte type, String name){
        this.type = type;
        this.name = name;
        reset();
    }

    public ValueNode(byte type){
        this(type, "");
    }

    /**
     * initializes the properties of this node
     * based on the properties of the given source node.
     * note that parent and index are not copied.
     */
    public ValueNode(ValueNode source){
        // Listeners, page indices, the raw value, linked, pending, marked and checked are not
        // copied, so the copy starts unlinked with no listeners.
        this.type = source.getType();
        this.name = source.getName();
        this.resolved = source.isResolved();
        this.readOnly = source.isReadOnly();
        this.required = source.isRequired();
        this.enabled = source.isEnabled();
        this.visible = source.isVisible();
        // Taken from the effective selection, so a selection on a resolved source is dropped.
        this.selected = source.isEffectivelySelected();
        this.persisted = source.isPersisted();
        this.order = source.getOrder();
        this.frozen = source.isFrozen();
        this.pinned = source.isPinned();
        this.tag = source.getTag();
        this.activePage = source.getActivePage();
        this.fallbackPage = source.getFallbackPage();
        this.defaultPage = source.getDefaultPage();
    }

    public abstract Object clone();

    public abstract ValueNode copy();

    /**
     * Removes every listener, including those registered under a property name. Afterwards, add or
     * remove calls passing the forwarder do nothing, since those methods ignore a null listener.
     */
    public void dispose(){
        if (changeSupport != null){
            PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
            if (listeners != null){
                for (int i = 0; i < listeners.length; i++){
                    changeSupport.removePropertyChangeListener(listeners[i]);
                }
                changeSupport = null;
            }
        }

        if (parent != null){
            parent.removeValueChangedListener(forwarder);
            parent.removeValueUpdatedListener(forwarder);
        }

        forwarder = null;

        parent = null;
    }

    /**
     * Initializes this value node with the settings from the source node.
     * Note that the value will always be assigned directly
     * regardless if this node is linked or not.
     * Also, name and type will not be copied!
     */
    public void copyFrom(ValueNode source){
        // Clears quietly first (silent, no event) so the copy starts from the reset state. The
        // order matters: resolving after setValue would clear the copied value in subclasses whose
        // markResolved resets it, as BooleanValue does.
        markResolved(true);
        setValue(source.computeValue());

        setRequired(source.isRequired());
        setReadOnly(source.isReadOnly());
        setEnabled(source.isEnabled());
        // Visibility is set silently, while required and enabled each fire a value_updated event.
        setVisibleSilently(source.isVisible());

        // Only a linked source passes its parent on, and the link is forced even if this node
        // holds a pending link.
        if (source.isLinked()){
            attach(source.getParent(), true);
        }
    }

    /**
     * gets the type of this node.
     */
    public byte getType(){
	return type;
    }

    /**
     * Gets whether the given object is of the same type as this node.
     */
    public boolean sameType(ValueNode node){
	return this.getType() == node.getType();
    }

    /**
     * gets the name of this node.
     */
    public String getName(){
	return name;
    }

    /**
     * gets whether this value node is currently resolved.
     */
    public boolean isResolved(){
        // if this node is linked, link me to me parent's state.
        if (isLinked()){
            if (parent != null){
                return parent.isResolved();
            }
        }

        return resolved;
    }

    /**
     * returns whether this value node forces its value to be
     * negative.
     */
    public boolean isNegative(){
        return false;
    }

    /**
     * Resets the value of this node.
     */
    public void reset(){
        this.markResolved(false);
    }

    /**
     * Marks this node as being resolved.
     * Note that this causes a value changed event to be
     * fired if and only if the node was not resolved before
     * and now is marked resolved and silent is false.
     */
    public void markResolved(boolean silent){
        boolean oldResolved = resolved;

        resolved = true;

        // Fires only on a real transition from unresolved. The new value is null, so
        // PropertyChangeSupport never suppresses it.
        if (!silent && !oldResolved){
            fireValueChanged(computeValue(), null);
        }
    }

    /**
     * computes the current value of the node.
     * if unresolved, null is returned.
     */
    public Object computeValue(){
        return null;
    }

    /**
     * resets the state of this node and sets its to the given value.
     * If the given value does not match the data type of this node, the node is reset.
     */
    public void setValue(Object value){
        // The base only clears the node and ignores the given value; subclasses override this.
        reset();
    }

    /**
     * sets the effective value of this node
     * without resetting its unresolved state.
     */
    public void applyValue(Object value){
        reset();
    }

    /**
     * parses the given string and sets this node's value to
     * the resulting data (if successfull)
     */
    public void parseValue(String value){
        reset();
    }

    /**
     * assigns the given raw object to internal buffer.
     * note that merely assigning a raw value doesn't reset the content or state of this value node!
     */
    public void setRawValue(Object value){
        // Stored as is. Only reapplyRawValue pushes it into the node, and a null raw value is
        // never reapplied.
        this.value = value;
    }

    /**
     * returns whether this value node is currently marked with a raw value.
     */
    public boolean hasRawValue(){
        return (value != null);
    }

    /**
     * reapplies the raw value assigned to this node
     * by calling applyValue(value)
     */
    public void reapplyRawValue(){
        if (value != null){
            applyValue(value);
        }
    }

    /**
     * gets whether this node is write protected.
     */
    public boolean isReadOnly(){
	return readOnly;
    }

    /**
     * sets whether this node may be user editable.
     */
    public void setReadOnly(boolean readOnly){
	this.readOnly = readOnly;
    }

    /**
     * Gets whether this value node is labeled with an index.
     */
    public boolean hasIndex(){
        return (index != -1);
    }

    /**
     * Gets the index of this node.
     */
    public int getIndex(){
        return index;
    }

    /**
     * sets the index of this node.
     */
    public void setIndex(int index){
        // The index is kept as a byte, so only -128..127 survive. The cast wraps: 200 becomes -56,
        // and 255 becomes -1, which hasIndex() reads as no index.
        this.index = (byte)index;
    }

    /**
     * Gets whether this value node has a valid
     * parent node. If the hasParent() returns true,
     * the node may be linked or unlinked!
     * This can be checked by calling isLinked().
     */
    public boolean hasParent(){
        return (parent != null);
    }

    /**
     * gets whether this value node is currently linked to
     * its parent node for their values being shared.
     */
    public boolean isLinked(){
        // The linked flag counts only while a parent exists; load() can restore linked=true before
        // any parent is attached.
        return (linked && (parent != null));
    }

    /**
     * gets whether this value node currently marks a pending link.
     */
    public boolean isPending(){
        return pending;
    }

    /**
     * returns whether this value node is currently linked to its parent node.
     * If there is no parent node, this method always returns false.
     */
    public boolean isLinkedWithParent(){
        if (hasParent())
            return isLinked();
        else
            return false;
    }

    /**
     * returns whether this value node has a pending link and there is a parent node attached.
     * If no parent node is attached, this always returns false.
     */
    public boolean isPendingWithParent(){
        if (hasParent())
            return isPending();
        else
            return false;
    }

    /**
     * Link this value node to its parent value node.
     */
    public void link(){
        // Removing before adding keeps exactly one registration of the forwarder on the parent.
        // PropertyChangeSupport would otherwise hold duplicates and forward every event twice.
        if (parent != null){
            parent.removeValueChangedListener(forwarder);
            parent.removeValueUpdatedListener(forwarder);

            parent.addValueChangedListener(forwarder);
            parent.addValueUpdatedListener(forwarder);

            linked = true;
            pending = false;
            fireConnected();

            // Fired on the parent after the forwarder is in place, so this node's updated
            // listeners see it as well as the parent's.
            parent.fireUpdated();
        }
    }

    /**
     * Detaches this value node from its parent node.
     */
    public void detach(){
        // The flags change even without a parent, and pending keeps a later attach(parent, false)
        // unlinked. Events fire on this node only, and only when a parent exists.
        linked = false;
        pending = true;

        if (parent != null){
            parent.removeValueChangedListener(forwarder);
            parent.removeValueUpdatedListener(forwarder);

            fireDisconnected();

            fireUpdated();
        }
    }

    /**
     * Attaches this value node to the given parent node.
     * If link is false, the node is linked unless it has a pending link.
     */
    public void attach(ValueNode parent, boolean link){
        // A null parent leaves all state untouched.
        if (parent == null){
            System.err.println("Unable to attach 'null' value.");
            return;
        }

        this.parent = parent;

        // With link false, the node links unless a detach left it pending. Example: after
        // detach(), attach(p, false) stays unlinked, while attach(p, true) relinks and clears
        // pending.
        if (!link){
            link = !pending;
        }

        if (link && this.parent != null){
            linked = true;
            pending = false;
        }

        // Unlike link(), no connected or updated event fires here.
        if (this.parent != null && linked){
            this.parent.removeValueChangedListener(forwarder);
            this.parent.removeValueUpdatedListener(forwarder);

            this.parent.addValueChangedListener(forwarder);
            this.parent.addValueUpdatedListener(forwarder);
        }
    }

    /**
     * Releases this value node from its parent node.
     */
    public void release(){
        // Unlike detach(), this also clears pending, so a later attach(p, false) links again.
        if (parent != null){
            parent.removeValueChangedListener(forwarder);
            parent.removeValueUpdatedListener(forwarder);
        }

        parent = null;
        linked = false;
        pending = false;
    }

    /**
     * Gets the parent of this value node.
     */
    public ValueNode getParent(){
        return parent;
    }

    /**
     * Gets whether this value node is required.
     * Default is false.
     */
    public boolean isRequired(){
        return required;
    }

    /**
     * Sets whether a this value node is required to be provided with a value.
     */
    public void setRequired(boolean required){
        this.required = required;
        // The old value is passed as null, so the event fires on every call, even when required is
        // unchanged.
        fireValueUpdated(null, this.computeValue());
    }

    /**
     * Sets whether a this value node is required to be provided with a value
     * without firing an event.
     */
    public void setRequiredSilently(boolean required){
        this.required = required;
    }

    /**
     * Gets whether this value node is currently enabled and interactible.
     */
    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Disables or reenables this value node.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        // As with setRequired, the null old value makes this fire on every call.
        fireValueUpdated(null, this.computeValue());
    }

    /**
     * Disables or reenables this value node without firing an event.
     */
    public void setEnabledSilently(boolean enabled){
        this.enabled = enabled;
    }

    /**
     * Gets whether this value node is currently visible.
     */
    public boolean isVisible(){
        return visible;
    }

    /**
     * Hides or shows this value node.
     */
    public void setVisibleSilently(boolean visible){
        this.visible = visible;
    }

    /**
     * Gets whether this value node is really selected on the form.
     * Note that the fact that a node is explicitely defined as selected=true
     * doesn't mean that this property will return true aswell.
     */
    public boolean isEffectivelySelected(){
        // A resolved node never reports itself selected, whatever selected holds.
        return (!isResolved() && this.selected);
    }

    /**
     * Marks this value node to be selected.
     * An ignored event is fired if the selection changes.
     */
    public void setSelected(boolean selected){
        boolean oldValue = this.selected;
        this.selected = selected;

        // Fires only on a real change. TRUE/FALSE as old and new values means
        // PropertyChangeSupport always delivers it.
        if (oldValue != selected){
            fireIgnored();
        }
    }

    protected boolean isUnresolved(){
        return !this.isResolved();
    }

    /**
     * Returns whether this value node is persisted.
     */
    public boolean isPersisted(){
        return this.persisted;
    }

    /**
     * Sets whether this value node is persisted.
     */
    public void setPersisted(boolean persisted){
        this.persisted = persisted;
    }

    protected abstract void writeData(DataOutputStream dos) throws IOException;
	
    protected abstract void readData(DataInputStream dis);

    /**
     * Stream layout: a type byte, then an int length and the header block, then an int length and
     * the data block. load() does not read the type byte, so the reader must consume it before
     * calling load(). The length prefixes let a reader take each block whole. writeUTF throws if
     * the encoded name exceeds 65535 bytes.
     */
    public void save(DataOutputStream dos) throws IOException{
        dos.writeByte(this.getType());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dossub = new DataOutputStream(baos);

        // save the header data.
        dossub.writeUTF(this.getName());
        dossub.writeByte(this.index);
        // These are effective values: a linked node writes its parent's resolved state, and linked
        // is written true only while a parent is present. load() must read the seven booleans in
        // exactly this order.
        dossub.writeBoolean(this.isResolved());
        dossub.writeBoolean(this.isReadOnly());
        dossub.writeBoolean(this.isLinked());
        dossub.writeBoolean(this.isRequired());
        dossub.writeBoolean(this.isEnabled());
        dossub.writeBoolean(this.isVisible());
        dossub.writeBoolean(this.isPending());

        dossub.flush();
        dossub.close();
        dossub = null;

        byte[] data = baos.toByteArray();
        baos = null;

        // write the header data.
        dos.writeInt(data.length);
        dos.write(data,0,data.length);
        dos.flush();

        // save the node data.
        baos = new ByteArrayOutputStream();
        dossub = new DataOutputStream(baos);

        // A resolved node writes an empty data block of length 0. Subclasses may override
        // isUnresolved() to always write one.
        if (this.isUnresolved()){
            this.writeData(dossub);
        }

        dossub.flush();
        dossub.close();
        dossub = null;

        data = baos.toByteArray();
        baos = null;

        // write the node data.
        dos.writeInt(data.length);
        dos.write(data, 0, data.length);
        dos.flush();
    }

    public void load(DataInputStream dis) throws IOException{
        // Cleared first, so a node that went through load() reports not persisted, even if loading
        // throws.
        this.persisted = false;

        // read the header block.
        byte[] data = readBlock(dis);

        DataInputStream dissub = new DataInputStream(new ByteArrayInputStream(data));

        // read the header data back.
        try{
            // A short header ends the reads quietly, and fields past its end keep their previous
            // values. Example: a block holding only the name leaves the index and all flags
            // unchanged.
            this.name = dissub.readUTF();
            this.index = dissub.readByte();
            this.resolved = dissub.readBoolean();
            this.readOnly = dissub.readBoolean();
            this.linked = dissub.readBoolean();
            this.required = dissub.readBoolean();
            this.enabled = dissub.readBoolean();
            this.visible = dissub.readBoolean();
            this.pending = dissub.readBoolean();
        }catch(IOException eof) {}

        // cleanup.
        dissub.close();
        dissub = null;
        data = null;

        // read the node data.
        data = readBlock(dis);

        dissub = new DataInputStream(new ByteArrayInputStream(data));
        // Uses the resolved flag just read. linked may be true with no parent yet, so this
        // reflects the stored state. The data block is consumed even when not parsed, which keeps
        // the stream aligned on the next node.
        if (this.isUnresolved()){
            this.readData(dissub);
        }

        // cleanup.
        dissub.close();
        dissub = null;
        data = null;
    }

    /**
     * Reads one length-prefixed block. A negative length throws, while a stream ending early
     * returns the bytes read so far without error. The buffer starts at no more than 8192 bytes,
     * so a large declared length is not allocated up front.
     */
    private static byte[] readBlock(DataInputStream dis) throws IOException{
        int length = dis.readInt();
        if (length < 0){
            throw new IOException("Invalid block length: " + length);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0){
            // Reads at most 8192 bytes per call; a 20000-byte block takes at least three reads,
            // e.g. 8192 + 8192 + 3616.
            int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) break;
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Registers for both value_changed and value_updated, so one fireValueChanged reaches this
     * listener twice.
     */
    public final synchronized void addValueListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("value_changed",listener);
        changeSupport.addPropertyChangeListener("value_updated",listener);
    }

    public final synchronized void removeValueListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("value_changed",listener);
            changeSupport.removePropertyChangeListener("value_updated",listener);
        }
    }

    public final synchronized void addValueChangedListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("value_changed",listener);
    }

    public final synchronized void removeValueChangedListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("value_changed",listener);
        }
    }

    /**
     * Also covers value_reset, so fireReset() reaches updated listeners. The forwarder is
     * registered this way but does not pass value_reset on.
     */
    public final synchronized void addValueUpdatedListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("value_updated",listener);
        changeSupport.addPropertyChangeListener("value_reset",listener);
    }

    public final synchronized void removeValueUpdatedListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("value_reset",listener);
            changeSupport.removePropertyChangeListener("value_updated",listener);
        }
    }

    public final synchronized void addConnectionListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("value_connected",listener);
        changeSupport.addPropertyChangeListener("value_disconnected",listener);
    }

    public final synchronized void removeConnectionListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("value_connected",listener);
            changeSupport.removePropertyChangeListener("value_disconnected",listener);
        }
    }

    /**
     * Removes only registrations made without a property name; listeners added through the named
     * add methods here stay registered.
     */
    public synchronized void removeListener(PropertyChangeListener listener){
        if (listener != null && changeSupport != null){
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    public final synchronized void addListListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("list_updated",listener);
    }

    public final synchronized void removeListListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("list_updated",listener);
        }
    }

    public final synchronized void addIgnoredListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener("value_ignored",listener);
    }

    public final synchronized void removeIgnoredListener(PropertyChangeListener listener){
        if (listener == null) return;

        if (changeSupport != null){
            changeSupport.removePropertyChangeListener("value_ignored",listener);
        }
    }

    public final synchronized PropertyChangeListener[] getValueChangedListeners(){
        return getListeners("value_changed");
    }

    /**
     * Creates the change support even for a plain query.
     */
    public final synchronized PropertyChangeListener[] getListeners(String name){
        if (changeSupport == null){
            changeSupport = new PropertyChangeSupport(this);
        }

        return changeSupport.getPropertyChangeListeners(name);
    }

    /**
     * Sends value_changed, then value_updated. PropertyChangeSupport drops an event whose old and
     * new values are equal and non-null, e.g. Boolean false to false. A linked child's updated
     * listeners get two calls per parent change: one from the forwarded value_changed pair and one
     * from the forwarded value_updated.
     */
    protected void fireValueChanged(Object old, Object value){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_changed", old, value);
            changeSupport.firePropertyChange("value_updated", old, value);
        }
    }

    protected void fireValueUpdated(Object old, Object value){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_updated", old, value);
        }
    }

    protected void fireIgnored(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_ignored", Boolean.TRUE, Boolean.FALSE);
        }
    }

    protected void fireListUpdated(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("list_updated", null, null);
        }
    }

    /**
     * Old and new are both null, so these always fire.
     */
    public void fireChanged(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_changed", null, null);
        }
    }

    public void fireUpdated(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_updated", null, null);
        }
    }

    /**
     * Fires a reset event that is similar to a changed event
     * in that it does *NOT* carry the updated value(s).
     */
    public void fireReset(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_reset", null, null);
        }
    }

    protected void fireConnected(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_connected", null, null);
        }
    }

    protected void fireDisconnected(){
        if (changeSupport != null){
            changeSupport.firePropertyChange("value_disconnected", null, null);
        }
    }

    public String toString(){
        // A linked node shows its parent's text, and an absent value gives "".
        if (isLinked()) return getParent().toString();

        Object value = computeValue();
        if (value != null){
            return value.toString();
        }

        return "";
    }

    /**
     * assigns the value of this field from the source field.
     * if the source field has a pending link, this field is detached.
     */
    public void assignFrom(ValueNode source){
        if (source != null){
            // A pending source first breaks this node's link, so the value below is then applied
            // locally. A node that is still linked keeps its parent's value and ignores the
            // source.
            if (source.isPending()) {
                this.detach();
            }

            if (!this.isLinked())
                this.applyValue(source.computeValue());
        }
    }

    /**
     * adds this node to the given list if the filter accepts it or no filter is given.
     */
    public void collectInto(List superList, Filter filter){
        if (filter != null){
            if (filter.accept(this))
                superList.add(this);
        }
        else{
            superList.add(this);
        }
    }

    /**
     * gets the order of this value node inside its level.
     */
    public int getOrder(){
        return this.order;
    }

    /**
     * sets the order this node is inserted at.
     */
    public void setOrder(int value){
        this.order = value;
    }

    /**
     * gets whether this value node is frozen.
     */
    public boolean isFrozen(){
        return this.frozen;
    }

    /**
     * sets whether this value node is frozen.
     */
    public void setFrozen(boolean value){
        this.frozen = value;
    }

    /**
     * gets whether this value node is pinned.
     */
    public boolean isPinned(){
        return this.pinned;
    }

    /**
     * sets whether this value node is pinned.
     */
    public void setPinned(boolean pinned){
        this.pinned = pinned;
    }

    /**
     * returns whether this value node is marked.
     */
    public boolean isMarked(){
        return this.marked;
    }

    /**
     * marks the value node.
     */
    public void setMarked(boolean marked){
        this.marked = marked;
    }

    /**
     * gets the tag property of this value node.
     */
    public String getTag(){
        return this.tag;
    }

    /**
     * sets the tag property of this value node.
     */
    public void setTag(String value){
        this.tag = value;
    }

    public int getActivePage(){
        return this.activePage;
    }

    public void addPageIndex(int page){
        // Duplicates are ignored and the list stays ascending, so updateActivePage visits pages in
        // order.
        Integer intObject = new Integer(page);
        if (!pageIndices.contains(intObject))
            pageIndices.add(intObject);

        Collections.sort(pageIndices);
    }

    public void updateActivePage(Project pg){
        // Cleared first. Page p becomes active only if pg has at least p+1 visible pages,
        // counted in index order. Example: with visibility [true, false, true, true] and page 2,
        // cur runs 0,0,1,2 and matches at i=3.
        this.activePage = -1;
        try{
            Iterator it = pageIndices.iterator();
            // Later matches overwrite earlier ones, so the largest reachable index wins. Example:
            // 3 visible pages and indices [0, 2, 5] give activePage 2. A failure is logged and
            // keeps whatever was set before it.
            while(it.hasNext()) {
                int page = ((Integer)it.next()).intValue();

                // count the visible pages until the requested one is reached.
                int cur = -1;
                for (int i = 0; i < pg.getPageCount(); i++){
                    if (pg.getPage(i).isVisible()){
                        cur++;
                    }

                    if (cur == page){
                        this.activePage = page;
                        break;
                    }
                }
            }
        }catch(Throwable t){
            LOG.log(Level.WARNING, "Failed to updare form page visibility info.", t);
        }
    }

    protected final void setActivePage(int page){
        this.activePage = page;
    }

    public int getFallbackPage(){
        return this.fallbackPage;
    }

    public void setFallbackPage(int value){
        this.fallbackPage = value;
    }

    public int getDefaultPage(){
        return this.defaultPage;
    }

    public void setDefaultPage(int value){
        this.defaultPage = value;
    }

    public boolean isChecked(){
        return this.checked;
    }

    public void setChecked(boolean value){
        this.checked = value;
    }
}
