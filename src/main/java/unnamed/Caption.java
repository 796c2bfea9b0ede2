package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A caption node with a label.
 */
public final class Caption extends SceneNode {

    //The caption label.
    private String label;

    /*
     * Creates an empty Caption object.
     *
     * @param ownerIn the owner of the caption, equal to a page model.
     */
    public Caption(PageModel ownerIn) {
        // The node type byte for Caption is 21.
        super(ownerIn, (byte) 21);
        label = "";
    }

    /*
     * Creates a copy of an original Caption object.
     *
     * @param anotherCaption the original caption.
     */
    public Caption(Caption anotherCaption) {
        super(anotherCaption);
        setLabel(anotherCaption.getLabel());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        return new Caption(this);
    }

    /*
     * Returns the caption label.
     *
     * @return the caption label.
     */
    public String getLabel() {
        return label;
    }

    /*
     * Sets the label to the caption.
     *
     * @param labelIn the label to the caption.
     */
    public void setLabel(String labelIn) {
        this.label = labelIn;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // This must stay in the same order as readBody, with name last in both.
        stream.writeUTF(label);
        stream.writeUTF(name);
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void readBody(DataInputStream stream) {
        try {
            // On an IOException a label read before the failure is kept and name keeps its
            // previous value.
            label = stream.readUTF();
            name = stream.readUTF();
        } catch (IOException e) {
            
        }
    }
}
