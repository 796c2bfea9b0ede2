/*
 * Holds one page's size in points, its media size and orientation codes, display flags, a
 * background image name, and two lists of scene nodes: controls and groups. Nodes added through
 * addControl or addGroup take this page as their owner, and their materials come from the owning
 * project's tiles by node kind, both after copying and after loading. Persistence is split in two:
 * writeTo and readFrom handle a length-prefixed header block followed by type-tagged controls,
 * while writeCompressed and readCompressed handle the groups in a nested block. readCompressed
 * then prunes controls whose note key matches no group, so it has effect only after readFrom has
 * loaded the controls.
 */
package unnamed;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import com.beltavia.app.tool.StringUtil;

/**
 * A <code>PageModel</code> object describes a single page of a
 * <code>Project</code>: its paper size, orientation, controls and groups.
 */
@SuppressWarnings("unchecked")
public final class PageModel
{
    /**
     * Used only by readCompressed, to report a failure while pruning lost group members.
     */
    private static final Logger log = Logger.getLogger(PageModel.class.getName());

    /**
     * The width of the model, in points.
     */
    private float pageWidth;

    /**
     * The height of the model, in points.
     */
    private float pageHeight;

    /**
     * The <code>MediaSizeName</code> value assigned to this page, e.g.,
     * ISO A4 paper.
     */
    private byte mediaSize;

    /**
     * The <code>OrientationRequested</code> value assigned to this page.
     */
    private byte orientation;

    /**
     * Both flags start true and travel as booleans in the header block.
     */
    private boolean visible = true;

    private boolean printable = true;

    /**
     * The image is cached lazily from the name; setImageName clears it so that the next getImage
     * reloads it.
     */
    private String imageName = "";
    private Image image;

    /**
     * owner supplies tiles, shapes and images, while project is the source document. The two
     * differ only when a copy is made for another project.
     */
    private Project owner;
    private Project project;

    /**
     * The controls placed on this page.
     */
    private NodeList2 controls = new NodeList2();

    /**
     * Filled by addGroup and readGroups; readCompressed checks controls' note keys against its
     * members.
     */
    private NodeList2 groups = new NodeList2();
    /**
     * Passed to each GroupControl that readGroups creates, so it must be set before readCompressed
     * for loaded groups to pick it up.
     */
    private boolean locked = false;

    /**
     * Points to the companion page for this page. A value of -1 indicates
     * that the page has no companion page. Otherwise, subtract 1 to get the
     * index of the companion page.
     */
    private int companionPage = -1;

    /**
     * Plain flag; neither the copy constructor nor persistence carries it.
     */
    private boolean keepAspect = false;

    /*
     * Tags for this model
     */
    private int sheetIndex = -1;
    /**
     * Starts at -1, like sheetIndex, and is changed only through setLayerIndex.
     */
    private int layerIndex = -1;

    private String title = "";
    private String subject = "";

    private boolean printed = false;

//==== CONSTRUCTION ============================================================

    /**
     * Initializes this model.
     */
    public PageModel(Project owner)
    {
        this.owner = owner;
        this.project = owner;

        // Both codes are stored as the byte of their enumeration value and decoded again by
        // getMediaSize and getOrientation.
        mediaSize = (byte)MediaSizeName.ISO_A4.getValue();
        orientation = (byte)OrientationRequested.PORTRAIT.getValue();

        // set width and height according to mediaSize
        pageWidth = MediaSize.ISO.A4.getX(Size2DSyntax.INCH) * 72;
        // MediaSize gives inches and there are 72 points per inch, so ISO A4 (about 8.27 by 11.69
        // inches) becomes about 595 by 842 points.
        pageHeight = MediaSize.ISO.A4.getY(Size2DSyntax.INCH) * 72;
    }

    /**
     * Creates a deep copy of the <code>PageModel</code> object passed as a
     * parameter.
     */
    public PageModel(PageModel m)
    {
        // Delegates with the source's own owner, so the copy draws materials from the same
        // project.
        this(m, m.getOwner());
    }

    /**
     * Creates a deep copy of the <code>PageModel</code> object passed as a
     * parameter, owned by the specified project.
     */
    public PageModel(PageModel m, Project owner)
    {
        // The owner comes from the caller, while project stays the source page's project.
        this.owner = owner;
        this.project = m.getProject();

        setTitle(m.getTitle());
        setSheetIndex(m.getSheetIndex());
        setMediaSize(m.getMediaSize());
        setOrientation(m.getOrientation());
        setPageWidth(m.getPageWidth());
        setPageHeight(m.getPageHeight());
        setCompanionPage(m.getCompanionPage());
        setVisible(m.isVisible());
        setPrintable(m.isPrintable());
        setImageName(m.getImageName());
        setSubject(m.getSubject());
        setPrinted(m.isPrinted());

        //--- Clone the nodes
        for (int i = 0; i < m.getControlCount(); i++)
        {
            // Each node is cloned and re-owned, so editing the copy leaves the source page's nodes
            // alone.
            SceneNode node = (SceneNode)m.getControl(i).clone();
            node.setOwner(this);
            addControl(node);
        }
        for (int i = 0; i < m.getGroupCount(); i++)
        {
            SceneNode node = (SceneNode)m.getGroup(i).clone();
            node.setOwner(this);
            addGroup(node);
        }

        //--- Assign materials from the owner
        List nodes = new ArrayList();
        // Runs after all controls are added. collectControls with header and footer included
        // reaches every top-level control, so each collected node gets the tile for its kind from
        // this page's owner, which may differ from the source's.
        collectControls(nodes);
        for (SceneNode node : (List<SceneNode>)nodes)
        {
            node.setMaterial(getSheetAt(node.getKind()));
        }
    }

    @Override
    public Object clone()
    {
        // Same as the copy constructor with the current owner.
        return new PageModel(this);
    }

    /**
     * Disposes every control and group, then drops the owner. Methods that go through the owner,
     * such as getImage and getSheetAt, depend on it afterwards.
     */
    public void dispose()
    {
        for (int i = 0; i < controls.size(); i++)
            controls.getNode(i).dispose();
        for (int i = 0; i < groups.size(); i++)
            groups.getNode(i).dispose();
        owner = null;
    }

    /**
     * Returns the project that owns this model.
     */
    public Project getOwner()
    {
        return owner;
    }

    /**
     * Returns the project of the document this page is drawn from: the owner, or for a copy the
     * source page's project. Formula rules change its pages, which printing and export copy.
     */
    public Project getProject()
    {
        return project;
    }

    // width & height -----------------------------------------------------------------------------

    /**
     * Returns the width
     */
    public float getPageWidth()
    {
        return pageWidth;
    }

    /**
     * Sets the width.
     */
    public void setPageWidth(float w)
    {
        pageWidth = w;
    }

    /**
     * Returns the height
     */
    public float getPageHeight()
    {
        return pageHeight;
    }

    /**
     * Sets the height.
     */
    public void setPageHeight(float h)
    {
        pageHeight = h;
    }

    /**
     * Returns the MediaSizeName value assigned to this page.
     */
    public MediaSizeName getMediaSize()
    {
        // Wraps the stored byte so that the standard MediaSizeName constant with that value is
        // returned.
        return new MediaSizeResolver(mediaSize).resolve();
    }

    /**
     * Sets the specified MediaSizeName of this page.This call does not modify
     * directly the width and the height of this model -- the width and the
     * height must be specified using the corresponding methods.
     */
    public void setMediaSize(MediaSizeName name)
    {
        // A null name falls back to ISO A4; width and height stay as they are.
        if (name == null)
            name = MediaSizeName.ISO_A4;

        mediaSize = (byte)name.getValue();
    }

    /**
     * Any value that matches none of the three checked constants, including PORTRAIT's own value,
     * yields PORTRAIT.
     */
    public static OrientationRequested orientationFromValue(int orient)
    {
        if (OrientationRequested.LANDSCAPE.getValue() == orient)
            return OrientationRequested.LANDSCAPE;
        if (OrientationRequested.REVERSE_PORTRAIT.getValue() == orient)
            return OrientationRequested.REVERSE_PORTRAIT;
        if (OrientationRequested.REVERSE_LANDSCAPE.getValue() == orient)
            return OrientationRequested.REVERSE_LANDSCAPE;
        return OrientationRequested.PORTRAIT;
    }

    /**
     * Returns the OrientationRequested value assigned to this page.
     */
    public OrientationRequested getOrientation()
    {
        return orientationFromValue(orientation);
    }

    /**
     * Sets the specified OrientationRequested value of this page. This call
     * does not modify directly the width and the height of this model -- the
     * dimension must be specified using the corresponding method.
     */
    public void setOrientation(OrientationRequested o)
    {
        // Keeps only the byte of the orientation's value; getOrientation maps it back through
        // orientationFromValue.
        orientation = (byte)o.getValue();
    }

    /**
     * Returns the index of the companion page of this page, or -1 if there is
     * no companion page.
     */
    public int getCompanionIndex()
    {
        // The stored value is one-based: a companionPage of 3 gives index 2, and -1 gives -1.
        return hasCompanionPage() ? (getCompanionPage() - 1) : -1;
    }

    public boolean hasCompanionPage()
    {
        return companionPage != -1;
    }

    public int getCompanionPage()
    {
        // Values below -1 are printed to standard error and reduced to their low eight bits, so -2
        // is returned as 254.
        if (companionPage < -1)
        {
            System.err.println("Companion page: " + companionPage);
            return companionPage & 0xFF;
        }
        return companionPage;
    }

    public void setCompanionPage(int companionPage)
    {
        this.companionPage = companionPage;
    }

    //---- Flags --------------------------------------------------------------

    public boolean isKeepAspect()
    {
        return keepAspect;
    }

    public void setKeepAspect(boolean keepAspect)
    {
        this.keepAspect = keepAspect;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isPrintable()
    {
        return printable;
    }

    public void setPrintable(boolean printable)
    {
        this.printable = printable;
    }

    //---- Image --------------------------------------------------------------
    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
        // Clearing the cache here is what makes getImage fetch the image for the new name.
        image = null;
    }

    public boolean hasImageName()
    {
        return imageName.length() > 0;
    }

    public Image getImage()
    {
        if (image == null)
        {
            // Loaded from the owner's image collection on first use and kept until the name
            // changes.
            image = getOwner().getImages().getImage(imageName);
        }
        return image;
    }

    //---- Materials ----------------------------------------------------------

    public ThemeSettings getSheetAt(int i)
    {
        // Returns the owner's tile for index i; copying and loading pass a node's kind here to
        // choose its material.
        return owner.getTile(i);
    }

    public Theme2 getLayerAt(int i)
    {
        // Delegates to the owner's shape lookup for index i.
        return owner.getShape(i);
    }

    //---- Control List Methods -----------------------------------------------

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Adds a control to this model and makes this model its owner.
     */
    public void addControl(SceneNode node)
    {
        // Recreates the list if it is null before adding.
        if (controls == null)
            controls = new NodeList2();

        controls.addNode(node);
        // Sets ownership even when the caller already did, as the copy constructor does.
        node.setOwner(this);
    }

    public int getControlCount()
    {
        return controls.size();
    }

    /**
     * Returns the control at the specified index, or null.
     */
    public SceneNode getControl(int i)
    {
        // An index that the node list rejects with IndexOutOfBoundsException yields null instead
        // of the exception.
        try
        {
            return controls.getNode(i);
        } catch (IndexOutOfBoundsException ex)
        {
            return null;
        }
    }

    /**
     * Returns the index of the control with the specified name.
     */
    public int indexOfControl(String name)
    {
        // Container controls are searched before their own key name is compared, and a match
        // inside a container returns the value from that container's indexOfName as is. Key names
        // are compared ignoring case.
        for (int i = 0; i < controls.size(); i++)
        {
            if (controls.getNode(i).isContainer())
            {
                int index = controls.getNode(i).indexOfName(name);
                if (index != -1)
                    return index;
            }
            if (controls.getNode(i).getKeyName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    public int indexOfControlByKey(String key)
    {
        for (int i = 0; i < controls.size(); i++)
        {
            // Compares the note key exactly, case included, and looks only at top-level controls.
            if (controls.getNode(i).getNote().equals(key))
                return i;
        }
        return -1;
    }


    /**
     * Returns the control with the specified name.
     */
    public SceneNode findControl(String name)
    {
        // Checks in list order, looking inside a container before at its own key name, and returns
        // the first match: a child when it is found inside a container, otherwise the top-level
        // control whose key name equals the name ignoring case.
        for (int i = 0; i < controls.size(); i++)
        {
            if (controls.getNode(i).isContainer())
            {
                int index = controls.getNode(i).indexOfName(name);
                if (index != -1)
                    return controls.getNode(i).getChild(index);
            }
            if (controls.getNode(i).getKeyName().equalsIgnoreCase(name))
                return controls.getNode(i);
        }
        return null;
    }

    public void collectControls(List list)
    {
        // Includes every control.
        collectControls(list, true);
    }

    public void collectControls(List list, boolean includeHeaderFooter)
    {
        // With includeHeaderFooter false, controls whose type code isGroupable accepts are
        // skipped; every other control is handed the list through its collect method.
        for (int i = 0; i < controls.size(); i++)
            if (includeHeaderFooter || !isGroupable(getControl(i)))
                controls.getNode(i).collect(list);
    }

    private static boolean isGroupable(SceneNode node)
    {
        // True only for type codes 11, 16, 17, 18 and 20.
        int kind = node.getTypeCode();
        return
            kind==11 ||
            kind==17 ||
            kind==16 ||
            kind==18 ||
            kind==20;
    }

    /**
     * Removes the specified control from this model.
     */
    public boolean removeControl(SceneNode node)
    {
        // First tries to drop the node from the top-level list. Otherwise it returns true as soon
        // as some control reports the node through containsChild, and false when none does.
        if (controls.remove(node))
            return true;
        for (int i = 0; i < controls.size(); i++)
            if (controls.getNode(i).containsChild(node))
                return true;
        return false;
    }

    //--- Group List Methods -------------------------------------------------------------------------
    /**
     * Adds a group to this model and makes this model its owner.
     */
    public void addGroup(SceneNode node)
    {
        if (groups == null)
            groups = new NodeList2();

        // Unlike addControl, which calls addNode, this adds through the list's add method.
        groups.add(node);
        node.setOwner(this);
    }

    public int getGroupCount()
    {
        return groups.size();
    }

    /**
     * Returns the group at the specified index, or null.
     */
    public SceneNode getGroup(int i)
    {
        // An out-of-range index yields null, as in getControl.
        try
        {
            return groups.getNode(i);
        } catch (IndexOutOfBoundsException ex)
        {
            return null;
        }
    }

//==== PERSISTENCY =============================================================

    public void writeTo(DataOutputStream out) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream kdos = new DataOutputStream(bos);

        // Header layout: two floats, three bytes, two booleans, three UTF strings, an int and a
        // boolean. With empty strings that is 8 + 3 + 2 + 6 + 4 + 1 = 24 bytes.
        kdos.writeFloat(pageWidth);
        kdos.writeFloat(pageHeight);
        kdos.writeByte(mediaSize);
        kdos.writeByte(orientation);
        // readFrom reads this byte into companionPage and later overwrites it with the int that
        // follows.
        kdos.writeByte(0); // unused
        kdos.writeBoolean(visible);
        kdos.writeBoolean(printable);
        kdos.writeUTF(imageName);
        kdos.writeUTF(title);
        kdos.writeUTF(subject);
        // Writes the value as getCompanionPage reports it, so a value below -1 is stored in masked
        // form.
        kdos.writeInt(getCompanionPage());
        kdos.writeBoolean(printed);

        kdos.flush();
        kdos.close();
        kdos = null;

        byte[] data = bos.toByteArray();
        // The header is length-prefixed, so readFrom can consume it whole even if it decodes fewer
        // fields.
        out.writeInt(data.length);
        out.write(data);
        out.flush();

        // Controls follow the header block directly on out, not inside it. Each node's write
        // output must begin with the type byte that readFrom switches on.
        out.writeInt(controls.size());
        for (int i = 0; i < controls.size(); i++)
            controls.getNode(i).write(out);
        out.flush();
    }

    /**
     * Same chunked read as Element2.readBlock: it reads exactly the declared length and raises
     * EOFException if the stream ends first.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException
    {
        int length = in.readInt();
        if (length < 0)
            throw new IOException("Invalid block length: " + length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            int r = in.read(buf, 0, Math.min(buf.length, remaining));
            if (r < 0)
                throw new EOFException();
            bos.write(buf, 0, r);
            remaining -= r;
        }
        return bos.toByteArray();
    }

    public void readFrom(DataInputStream in) throws IOException
    {
        byte[] data = readBlock(in);
        DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            // Reads in the same order as writeTo. If the block ends early, the fields not yet read
            // keep their current values.
            pageWidth = kdis.readFloat();
            pageHeight = kdis.readFloat();
            mediaSize = kdis.readByte();
            orientation = kdis.readByte();
            companionPage = kdis.readByte();
            visible = kdis.readBoolean();
            printable = kdis.readBoolean();
            imageName = kdis.readUTF();
            title = kdis.readUTF();
            subject = kdis.readUTF();
            companionPage = kdis.readInt();
            printed = kdis.readBoolean();
        } catch (IOException ex){}
        kdis.close();
        kdis = null;

        // Any stored companion value below 1, including the 0 that a missing int leaves from the
        // placeholder byte, means no companion.
        if (companionPage < 1)
            companionPage = -1;

        // The count and the controls come from the outer stream, after the header block.
        int n = in.readInt();
        SceneNode node = null;
        for (int i = 0; i < n; i++)
        {
            // control type code written ahead of each control
            byte typeCode = in.readByte();
            // Each case builds the node for its type code and lets it read its own data. Every
            // case except 7, 11, 16, 17 and 22 then assigns the owner's tile for the node's kind
            // as its material.
            switch (typeCode)
            {
                case 1:
                    node = new RowLayout(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 2:
                    node = new DataSeries(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 3:
                    node = new TextBlock(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 4:
                    node = new TimedTextControl(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 5:
                    node = new Legend(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 6:
                    node = new ToggleItem(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 7:
                    node = new GroupNode(this);
                    node.read(in);
                    break;
                case 8:
                    node = new ListField(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 9:
                    node = new GridNode(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 10:
                    node = new TextStyleControl(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 11:
                    node = new ShadowStyle(this);
                    node.read(in);
                    break;
                case 12:
                    node = new BoxElement(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 13:
                    node = new TextStyle(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 14:
                    node = new CheckElement(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 15:
                    node = new ShapeElement(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 16:
                    node = new TintNode(this);
                    node.read(in);
                    break;
                case 17:
                    node = new LineControl(this);
                    node.read(in);
                    break;
                case 18:
                    node = new HyperlinkControl(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 19:
                    node = new ImageControl(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 20:
                    node = new TextControl(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 21:
                    node = new Caption(this);
                    node.read(in);
                    node.setMaterial(owner.getTile(node.getKind()));
                    break;
                case 22:
                    node = new LabelStyle(this);
                    node.read(in);
                    break;
                default:
                    // An unknown type code is reported, and nothing is added for it.
                    node = null;
                    System.err.println("Unknown control type: " + typeCode);
            }

            if (node != null)
            {
                // afterLoad runs before the node joins the list and takes this page as owner.
                node.afterLoad();
                addControl(node);
            }
        }
    }

    public void writeCompressed(DataOutputStream out) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream kdos = new DataOutputStream(bos);
        // writeGroups already length-prefixes its output, so the groups end up in a block nested
        // inside this outer block, matching readCompressed followed by readGroups.
        writeGroups(kdos);
        kdos.flush();
        kdos.close();
        kdos = null;

        byte[] data = bos.toByteArray();
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    public void readCompressed(DataInputStream in) throws IOException
    {
        try
        {
            // Reading errors are swallowed at both levels, so a missing or damaged group section
            // leaves the groups read so far.
            byte[] data = readBlock(in);
            DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(data));
            try
            {
                readGroups(kdis);
            } catch (IOException ex){}
            kdis.close();
            kdis = null;
        } catch (Exception ex) {} // ignore

        try
        {
            // Runs even when reading the groups failed. Any exception it throws is logged as a
            // warning rather than passed on.
            deleteLostGroupMembers();
        } catch (Exception ex)
        {
            log.log(Level.WARNING, "deleteLostGroupMembers failed.", ex);
        }
    }

    /**
     * Finds controls whose note key is set although no group on this page
     * contains them, clears their note key and removes them from the page.
     */
    private void deleteLostGroupMembers()
    {
        // Nodes are gathered first and removed after the scan, so removals cannot shift the
        // indices that getControl is walking.
        List<SceneNode> lost = new ArrayList<SceneNode>();
        
        for (int i = 0; i < getControlCount(); i++)
        {
            SceneNode sceneNode = getControl(i);

            // Only controls with a non-blank note key are checked; the others are never removed
            // here.
            if (StringUtil.isNotBlank(sceneNode.getNote())) /* controls belonging to groups should have non empty note key */
            {
                /* try to find scene node in groups list to decide whether controls are group members or not */
                boolean found = false;
                for (int j = 0; j < getGroupCount(); j++)
                {
                    // The cast expects every group to be a GroupControl, which is what readGroups
                    // creates; a ClassCastException here ends up in readCompressed's warning log.
                    if (((GroupControl)getGroup(j)).indexOfChild(sceneNode) != -1)
                    {
                        found = true;
                        break;
                    }
                }

                if (!found) /* remove note key from not found controls */
                {
                    // The note key is cleared before removal, so the node no longer claims group
                    // membership.
                    sceneNode.setNote("");
                    /* delete lost members */
                    lost.add(sceneNode);
                }
            }
        }

        for (SceneNode node : lost)
            removeControl(node);
    }

    private void writeGroups(DataOutputStream out) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream kdos = new DataOutputStream(bos);
        // readGroups expects a count followed by each group's bytes, starting with its type byte.
        kdos.writeInt(groups.size());
        for (int i = 0; i < groups.size(); i++)
            groups.getNode(i).write(kdos);

        kdos.flush();
        kdos.close();
        kdos = null;

        byte[] data = bos.toByteArray();
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private void readGroups(DataInputStream in) throws IOException
    {
        SceneNode node = null;
        try
        {
            byte[] data = readBlock(in);
            DataInputStream kdis = new DataInputStream(new ByteArrayInputStream(data));

            try
            {
                int n = kdis.readInt();
                for (int i = 0; i < n; i++)
                {
                    byte typeCode = kdis.readByte();
                    node = null;
                    switch (typeCode)
                    {
                        case 24:
                            // The page's current locked flag is handed to the new group, so
                            // setLocked must come before reading.
                            node = new GroupControl(this, locked);
                            node.read(kdis);
                            break;
                        default:
                            // Only type code 24 is recognised; any other code is reported, and no
                            // node is made for it.
                            System.err.println("Unknown group type: " + typeCode);
                    }

                    if (node != null)
                    {
                        node.afterLoad();
                        // Only nodes that still report type code 24 after afterLoad join the group
                        // list.
                        if (node.getTypeCode() == 24)
                            addGroup(node);
                    }
                }
            } catch (IOException ex){} // ignore
            kdis.close();
            kdis = null;
        } catch (IOException ex){} // ignore
    }

    public int getSheetIndex()
    {
        return sheetIndex;
    }

    /**
     * To set sheet index of this model.
     */
    void setSheetIndex(int i)
    {
        // Package-private, so only classes in this package can re-tag the sheet; the copy
        // constructor carries the value over.
        sheetIndex = i;
    }

    public int getLayerIndex()
    {
        return layerIndex;
    }

    /**
     * To set layer index of this model.
     */
    public void setLayerIndex(int i)
    {
        layerIndex = i;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        // Stored as given and written as a UTF string in the header block.
        title = s;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String s)
    {
        subject = s;
    }

    public boolean isPrinted()
    {
        return printed;
    }

    public void setPrinted(boolean b)
    {
        printed = b;
    }
}
