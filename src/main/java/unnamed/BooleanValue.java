/*
 * Holds one boolean on a ValueNode of type 4, where false doubles as the resolved state:
 * isResolved is true for any false value, and markResolved clears the value. While linked, the
 * value, resolved state and computed value all follow the parent node. setValue fires a changed
 * event and detaches when the new value differs from the parent's, while applyValue and
 * setUpdatedValue fire only an updated event and leave the link alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BooleanValue extends ValueNode {

    private boolean value;

    public BooleanValue(){
	super((byte) 4);
    }

    public BooleanValue(String name){
        super((byte) 4, name);
    }

    public BooleanValue(String name, boolean initialValue){
        super((byte) 4, name);
        setValue(initialValue);
    }

    public BooleanValue(BooleanValue source){
        super(source);
        // super(source) already copied the resolved flag, so the value is copied only for an
        // unresolved source; the new node has no parent, so setValue cannot detach here.
        if (!source.isResolved()){
            this.setValue(source.getValue());
        }
    }

    public Object clone(){
        return new BooleanValue(this);
    }

    public ValueNode copy(){
        BooleanValue bv = (BooleanValue)(this.clone());
        // reset runs this class's markResolved, so the copy ends resolved and false; listeners are
        // not carried over by the copy constructor.
        bv.reset();
        return bv;
    }

    private BooleanValue getBooleanParent(){
        return (BooleanValue)parent;
    }

    public Object computeValue(){
        // Resolved is checked first, and isResolved follows the parent when linked, so a linked
        // node returns false whenever its parent is resolved.
        if (isResolved()){
            return new Boolean(false);
        }
        else if (isLinked()){
            return this.getBooleanParent().computeValue();
        }
        else{
            return new Boolean(this.value);
        }
    }

    /**
     * Gets the value of this boolean node.
     */
    public boolean getValue(){
	if (isLinked()){
            return this.getBooleanParent().getValue();
        }
        return value;
    }

    /**
     * Sets the value of this boolean node. This accepts
     * Boolean values and Strings and defaults to resetting this node.
     */
    public void setValue(Object value){
	if (value == null){
            reset();
            return;
        }
	else if (value instanceof Boolean){
	    setValue(((Boolean)value).booleanValue());
	}
	else if (value instanceof String){
	    setValue(parseBoolean((String)value));
	}
	else{
	    reset();
	}
    }

    /**
     * Sets the value of this boolean node.
     */
    public void setValue(boolean value){
	boolean oldValue = this.value;
	this.value = value;

        // Example: false to false stays resolved; false to true and true to false both clear the
        // flag, though isResolved still reports true for any false value.
        if (value == false && oldValue == false)
            resolved = true;
        else
            resolved = false;

        if (isLinked()){
            BooleanValue parentNode = this.getBooleanParent();
            // detach fires disconnected and updated events before the value-changed event below.
            if (parentNode != null && this.value != parentNode.getValue()){
                this.detach(); // breaks the link with the parent node.
            }
        }

	super.fireValueChanged(new Boolean(oldValue), new Boolean(this.value));
    }

    /**
     * parses the given string and sets the state of this node accordingly.
     */
    public void parseValue(String data){
        // Unlike setValue(Object), the string is not trimmed: "TRUE" gives true but " true" gives
        // false.
        setValue(new Boolean(data).booleanValue());
    }

    /**
     * sets the value without resetting the unresolved state of this node.
     */
    public void applyValue(Object value){
        if (value == null){
            reset();
            return;
        }
        else if (value instanceof Boolean){
            setUpdatedValue(((Boolean)value).booleanValue());
        }
	else if (value instanceof String){
	    setUpdatedValue(parseBoolean((String)value));
	}
        else{
            reset();
        }
    }

    public void setUpdatedValue(boolean value){
        boolean oldValue = this.value;
        this.value = value;

        // Same resolved rule as setValue(boolean), but with no link check.
        if (value == false && oldValue == false)
            resolved = true;
        else
            resolved = false;

        super.fireValueUpdated(new Boolean(oldValue), new Boolean(this.value));
    }

    /**
     * marks this node as resolved and resets its value to false.
     */
    public void markResolved(boolean silent){
        boolean oldResolved = resolved;
        resolved = true;

        // With the value cleared, computeValue now returns false, so the event carries false as
        // old value and null as new.
        value = false;

        if (!silent && !oldResolved){
            this.fireValueChanged(this.computeValue(), null);
        }
    }

    public boolean isResolved(){
        if (isLinked()){
            if (parent != null)
                return parent.isResolved();
        }
        return (resolved || value == false);
    }

    protected boolean isUnresolved(){
        // Always true, so ValueNode.save and load always write and read the boolean block, even
        // for a resolved node.
        return true;
    }

    protected void writeData(DataOutputStream dos) throws IOException{
        dos.writeBoolean(getValue());
        dos.flush();
    }

    protected void readData(DataInputStream dis){
        try{
            // A read failure is swallowed and leaves the value unchanged.
            this.setUpdatedValue(dis.readBoolean());
        }catch(IOException ioe){}
    }

    public boolean equals(Object obj){
        if (this == obj){
            return true;
        }

        if (!(obj instanceof BooleanValue)){
            return false;
        }

        BooleanValue otherNode = (BooleanValue)obj;
        // Values compare through getValue, so a linked node compares by its parent's value.
        if (!this.getName().equalsIgnoreCase(otherNode.getName())){
            return false;
        }

        if (this.getValue() != otherNode.getValue()){
            return false;
        }

        return true;
    }

    private static boolean parseBoolean(String value){
        // null or empty gives false; otherwise the trimmed text must equal "true" in any case.
        if (value != null && value.length() > 0){
            return value.trim().equalsIgnoreCase("true");
        }
        return false;
    }
}
