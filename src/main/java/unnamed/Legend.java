package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A legend node with a level, a label and a bold flag.
 */
public final class Legend extends SceneNode {

    //The legend level.
    private byte level;
    //Flag returned by isReadOnly, unless the node is in a read-only form.
    private boolean readOnly;
    
    //Flag returned by allowsChildren.
    private boolean linkable;
    
    //The legend label.
    private String label;
    
    //Indicates if the legend is bold or not.
    private boolean bold;

    /*
     * Creates an empty Legend object.
     *
     * @param ownerIn the owner of the legend, equal to a page model.
     */
    public Legend(PageModel ownerIn) {
        // The node type byte for Legend is 5.
        super(ownerIn, (byte) 5);
        level = 0;
        readOnly = false;
        linkable = false;
        label = "";
        bold = false;
    }

    /*
     * Creates a copy of an original Legend object.
     *
     * @param anotherLegend the original legend.
     */
    public Legend(Legend anotherLegend) {
        super(anotherLegend);
        setLevel(anotherLegend.getLevel());
        // This copies isReadOnly(), so a source in a read-only form gives the copy a stored flag of
        // true.
        setReadOnly(anotherLegend.isReadOnly());
        setLinkable(anotherLegend.allowsChildren());
        setLabel(anotherLegend.getLabel());
        setBold(anotherLegend.isBold());
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public Object clone() {
        return new Legend(this);
    }
    
    /*
     * Returns the level of legend.
     *
     * @return the level of legend.
     */
    public byte getLevel() {
        return level;
    }

    /*
     * Sets the level to the legend.
     *
     * @param levelIn the level of legend.
     */
    public void setLevel(int levelIn) {
        // The cast keeps the low 8 bits, so 300 is stored as 44.
        level = (byte) levelIn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly() {
        // A read-only form overrides the stored flag.
        if (isFormReadOnly()) {
            return true;
        }
        return readOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean allowsChildren() {
        
        return linkable;
        
    }

    /*
     * Sets the flag returned by allowsChildren.
     *
     * @param linkableIn the given flag.
     */
    public void setLinkable(boolean linkableIn) {
        this.linkable = linkableIn;
    }
    
    /*
     * Returns the legend label.
     *
     * @return the legend label.
     */
    public String getLabel() {
        return label;
    }

    /*
     * Sets the label to the legend.
     *
     * @param labelIn the label to the legend.
     */
    public void setLabel(String labelIn) {
        this.label = labelIn;
    }

    /*
     * Returns flag, which indicates if the legend is bold or not.
     *
     * @return flag, which indicates if the legend is bold or not.
     */
    public boolean isBold() {
        return bold;
    }

    /*
     * Sets the given flag, which indicates if the legend is bold or not.
     *
     * @param bold the given flag.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // This must stay in the same order as readBody, with name last in both.
        stream.writeByte(level);
        stream.writeBoolean(readOnly);
        stream.writeBoolean(linkable);
        stream.writeUTF(label);
        stream.writeBoolean(bold);       
        stream.writeUTF(name);
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void readBody(DataInputStream stream) {
        try {
            level = stream.readByte();
            readOnly = stream.readBoolean();
            linkable = stream.readBoolean();
            label = stream.readUTF();
            bold = stream.readBoolean();            
            // On an IOException the fields read so far keep their new values and the rest keep
            // what they had.
            name = stream.readUTF();
        } catch (IOException e) {
            
        }
    }
}
