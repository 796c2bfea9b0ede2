/*
 * Stores one on/off state for a page node, type code 23, at depth -1, written and read as a single
 * boolean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ToggleControl extends SceneNode {

    private boolean state = false;

    public ToggleControl(PageModel owner) {
        super(owner, (byte) 23);
        this.depth = -1;
    }

    /**
     * Copy constructor
	 * @param source
	 */
	public ToggleControl(ToggleControl source) {
		super(source);
		this.state = source.state;
	}

    @Override
    public Object clone() {
        return new ToggleControl(this);
    }

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        stream.writeBoolean(state);
    }

	@Override
	protected void readBody(DataInputStream stream) {
        // On any read failure the state keeps its prior value, which is false for a new control.
        try {
            state = stream.readBoolean();
        } catch (Exception ex) {
        }
    }
}
