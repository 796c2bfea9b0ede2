/*
 * Holds a trimmed text string and a placement byte for a page node, type code 20, created disabled
 * and at fixed depth -1. writeBody stores both values and readBody reads them back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TextControl extends SceneNode {

    private String text = "";
    private byte placement = 0;

    public TextControl(PageModel owner) {
        super(owner, (byte) 20);
        this.depth = -1;
        this.enabled = false;
    }

    /**
     * Copy constructor
     * 
     * @param source
     */
    public TextControl(TextControl source) {
        super(source);
        setText(source.getText());
        setPlacement(source.getPlacement());
    }

    @Override
    public Object clone() {
        return new TextControl(this);
    }

    @Override
    public int getDepth() {
        return -1;
    }

    @Override
    public void setDepth(int depth) {
    }
    
    public void setText(String text) {
        // Text is trimmed on set, so "  a b " becomes "a b"; null is kept as null.
        if (text != null)
            this.text = text.trim();
        else
            this.text = null;
    }
    
    public String getText() {
        return text;
    }
    
    public void setPlacement(int placement) {
        // Values outside the byte range wrap when cast.
        this.placement = (byte)placement;
    }
    
    public byte getPlacement() {
        return placement;
    }
    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // The order must match readBody: text, then placement.
        stream.writeUTF(text != null ? text : "");
        stream.writeByte(placement);
    }

    @Override
    protected void readBody(DataInputStream stream) {
        try {
            // Text read here is not trimmed, and a null text saved by writeBody comes back as the
            // empty string.
            text = stream.readUTF();
            placement = stream.readByte();
        } catch (IOException ex) {
        }
    }
}
