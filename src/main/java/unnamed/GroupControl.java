/*
 * Keeps an ordered list of child SceneNodes under one group node, type code 24, and saves them in
 * two passes. writeBody stores only each child's note. When resolveByName is set, readBody turns
 * those notes back into children by looking them up on the owning page. writeExtra and readExtra
 * carry nested groups in full. Children added here get this group as parent, and setOwner passes a
 * new page down to all of them; the group itself reports disabled, hidden, unlocked, not a
 * container and depth -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.beltavia.app.tool.CopyrightText;

/**
 * A group of child nodes.
 */
public final class GroupControl extends SceneNode {

    private NodeList2 children = new NodeList2();
    /**
     * Set at construction and passed on to the nested groups built in readExtra. When it is false,
     * readBody leaves the group without the children named in the stream.
     */
    private boolean resolveByName = false;

    public GroupControl(PageModel owner, boolean resolveByName) {
        super(owner, (byte) 24);
        this.resolveByName = resolveByName;
    }

    /**
     * Copy constructor
     * @param source
     */
    public GroupControl(GroupControl source) {
        super(source);
        resolveByName = source.isResolveByName();
        // Each child is cloned and reparented to the copy, so the two groups do not share child
        // nodes.
        for (int a = 0; a < source.getChildCount(); a++) {
            SceneNode ctrl = (SceneNode) source.getChild(a).clone();
            addChild(ctrl);
        }
    }

    @Override
    public Object clone() {
        return new GroupControl(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        children.clear();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public int getDepth() {
        return -1;
    }

    /**
	 * @return Returns the resolveByName.
	 */
	protected boolean isResolveByName() {
		return resolveByName;
	}

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // Only the count and the notes are written, not the children's own data. readBody can
        // therefore rebuild the list only from controls the owning page can find by key.
        stream.writeInt(children.size());
        for (int a = 0; a < children.size(); a++) {
            String childNote = children.getNode(a).getNote();
            stream.writeUTF(childNote);
        }
    }

    /**
     * Writes the nested group controls
     * @param stream
     * @throws IOException
     */
    @Override
    protected void writeExtra(DataOutputStream stream) throws IOException {
        NodeList2 list = new NodeList2();
        // Only children whose type code is 24 are written in full here. Other children appear in
        // the stream only through their notes from writeBody.
        for (int a = 0; a < children.size(); a++)
        	if (children.getNode(a).getTypeCode() == 24)
        		list.add(children.getNode(a));
        
        stream.writeInt(list.size());
        for (int a = 0; a < list.size(); a++) {
            list.getNode(a).write(stream);
        }
    }

    @Override
    protected void readBody(DataInputStream stream) {
        ArrayList names = new ArrayList();
        try {
            int count = stream.readInt();
            for (int a = 0; a < count; a++) {
                String childNote = stream.readUTF();
                names.add(childNote);
            }
        } catch (IOException ex) {
        }

        // The list is rebuilt from scratch, and unknown names are skipped. With names "a" and "b"
        // and only "a" found by indexOfControlByKey, the group ends with one child.
        children.clear();
        if (resolveByName) {
	        for (int a = 0; a < names.size(); a++) {
	            int id = getOwner().indexOfControlByKey((String)names.get(a));
	            if (id != -1)
	            	addChild(getOwner().getControl(id));
	        }
	        names = null;
        }
    }

    @Override
    protected void readExtra(DataInputStream stream) throws IOException {
        try {
            int count = stream.readInt();
            for (int a = 0; a < count; a++) {
                byte type = stream.readByte();
                SceneNode ctrl = null;
                switch (type) {
                case 24:
                    ctrl = new GroupControl(getOwner(), isResolveByName());
                    ctrl.read(stream);
                    break;
                default:
                	ctrl = null;
                	System.err.println("Unknown control type: " + type);
                	break;
                }
                if (ctrl != null)
                    addChild(ctrl);
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public void setOwner(PageModel model) {
        this.owner = model;
        for (int a = 0; a < children.size(); a++)
            ((SceneNode) children.get(a)).setOwner(owner);
    }

    @Override
    public int getChildCount() {
        // children is null only while the SceneNode constructor runs, before this class's field
        // initializers; the count is 0 then.
        if (children != null)
            return children.size();
        else
            return 0;
    }

    @Override
    public SceneNode getChild(int index) {
        return children.getNode(index);
    }

    @Override
    public int indexOfChild(SceneNode node) {
        return children.indexOf(node);
    }

    private void addChild(SceneNode child) {
        attachChild(child, false);
    }

    private void attachChild(SceneNode child, boolean appendNote) {
        if (appendNote)
            child.setNote(CopyrightText.newId());
        child.setParent(this);
        children.addNode(child);
    }
}
