package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Project groups a palette of themes, a set of pages (PageModels), layers,
 * settings, metadata, images and help topics, and can be written to and read
 * from a stream.
 * @see #read(DataInputStream)
 * @see #write(DataOutputStream, boolean)
 */
public final class Project
{
    /**
     * Creates a new Project with the given number of empty pages.
     */
    public Project(int pageCount)
    {
        // A new Project starts with empty strings rather than null so that write() can pass name,
        // validation formula and notes straight to writeUTF.
        comment = "";
        name = "";
        wrapping = false;
        smooth = false;
        this.locked = false;
        visible = false;
        exported = false;
        validationFormula = "";
        pagesLocked = false;
        notes = "";
        layers = new ArrayList();
        recording = false;
        palette = new ThemeLibrary();
        // Each page is created with this Project as its owner; a count of 0 gives a Project with
        // no pages.
        pages = new PageModel[pageCount];
        for (int i = 0; i < pages.length; i++)
            pages[i] = new PageModel(this);
        // Each page's sheet index must equal its position in the array; this is redone whenever
        // the array is rebuilt.
        reindexPages();
        settings = new SecurityProperties();
        metadata = Metadata.createDublinCore();
        images = new ImageLibrary();
        helpTopics = new HelpTopicList();
    }

    /**
     * Creates a copy of the specified Project.
     * @param prg the Project to copy
     */
    public Project(Project prg)
    {
        comment = "";
        name = "";
        wrapping = false;
        smooth = false;
        locked = false;
        visible = false;
        exported = false;
        validationFormula = "";
        pagesLocked = false;
        notes = "";
        layers = new ArrayList();
        recording = false;
        // The copy gets its own palette, settings, metadata, images and help topics, built through
        // their copy constructors. Formula and version are not copied and keep the defaults set
        // above. The lock flag is copied: printing draws from a copy and stamps locked forms. The
        // read-only (recording) flag is copied too: the viewer's fields are built from a copy.
        palette = new ThemeLibrary(prg.getPalette());
        setComment(prg.getComment());
        setName(prg.getName());
        pages = new PageModel[prg.getPageCount()];
        for (int i = 0; i < pages.length; i++)
            pages[i] = new PageModel(prg.getPage(i), this);
        reindexPages();
        for (int i = 0; i < prg.getLayerCount(); i++)
        {
            // Layers are cloned and bound to the copy's first page, so a source that has layers
            // must have at least one page.
            ToggleControl ctrl = (ToggleControl)prg.getLayer(i).clone();
            ctrl.setOwner(pages[0]);
            addLayer(ctrl);
        }
        setWrapping(prg.isWrapping());
        setSmooth(prg.isSmooth());
        setLocked(prg.isLocked());
        setVisible(prg.isVisible());
        setNotes(prg.getNotes());
        setExported(prg.isExported());
        setRecording(prg.isRecording());
        setSettings(new SecurityProperties(prg.getSettings()));
        setMetadata(new Metadata(prg.getMetadata()));
        setImages(new ImageLibrary(prg.getImages()));
        // The help topics are still null at this point, so setHelpTopics has nothing to clear.
        setHelpTopics(new HelpTopicList(prg.getHelpTopics()));
    }

    /**
     * Releases the palette, pages, settings, metadata, images and
     * help topics of this Project.
     */
    public void dispose()
    {
        // After dispose, getPalette, getMetadata, getImages, getHelpTopics and getSettings return
        // null, and getTile and getShape will fail. The page array itself is kept.
        if (palette != null)
        {
            palette.reset();
            palette = null;
        }
        for (int i = 0; i < pages.length; i++)
            pages[i].dispose();

        settings = null;
        if (metadata != null)
        {
            metadata.clear();
            metadata = null;
        }
        if (images != null)
        {
            images.clear();
            images = null;
        }
        if (helpTopics != null)
        {
            helpTopics.clear();
            helpTopics = null;
        }
    }

    /**
     * SecurityProperties getter.
     */
    public SecurityProperties getSettings()
    {
        return settings;
    }

    /**
     * SecurityProperties setter.
     */
    public void setSettings(SecurityProperties props)
    {
        settings = props;
    }

    /**
     * Metadata getter.
     */
    public Metadata getMetadata()
    {
        return metadata;
    }

    /**
     * Metadata setter.
     */
    public void setMetadata(Metadata data)
    {
        metadata = data;
    }

    /**
     * ImageLibrary getter.
     */
    public ImageLibrary getImages()
    {
        return images;
    }

    /**
     * ImageLibrary setter.
     */
    public void setImages(ImageLibrary data)
    {
        images = data;
    }

    /**
     * Returns the comment for this Project.
     */
    public String getComment()
    {
        return comment;
    }

    private void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Returns the name of this Project.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of this Project. The name is interned; null becomes
     * the empty string.
     * @param value the name of the Project.
     */
    public void setName(String value)
    {
        if (value != null)
            name = (new String(value)).intern();
        else
            name = "";
    }

    /**
     * Returns the format version of this Project: 517 for a new Project,
     * otherwise the version read from the stream.
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Returns the wrapping flag of this Project.
     * @see #setWrapping(boolean)
     */
    public boolean isWrapping()
    {
        return wrapping;
    }

    /**
     * Sets the wrapping flag of this Project.
     * @see #isWrapping()
     */
    public void setWrapping(boolean wrapping)
    {
        this.wrapping = wrapping;
    }

    /**
     * Returns the smoothing flag of this Project.
     * @see #setSmooth(boolean)
     */
    public boolean isSmooth()
    {
        return smooth;
    }

    /**
     * Sets the smoothing flag of this Project.
     * @see #isSmooth()
     */
    public void setSmooth(boolean smooth)
    {
        this.smooth = smooth;
    }

    /**
     * Returns the lock flag of this Project.
     * @see #setLocked(boolean)
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Sets the lock flag of this Project.
     * @see #isLocked()
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Returns the visible flag of this Project.
     * @see #setVisible(boolean)
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Sets the visible flag of this Project.
     * @see #isVisible()
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Returns the exported flag of this Project.
     * @see #setExported(boolean)
     */
    public boolean isExported()
    {
        return exported;
    }

    /**
     * Sets the exported flag of this Project.
     * @see #isExported()
     */
    public void setExported(boolean exported)
    {
        this.exported = exported;
    }

    /**
     * Returns the validation formula of this Project, as read from the stream.
     */
    public String getValidationFormula()
    {
        return validationFormula;
    }

    /**
     * Returns whether this Project was read with a format version newer
     * than 517.
     */
    public boolean isNewerFormat()
    {
        // This is true only for a version greater than 517. A new Project, or one read from a file
        // that write() produced, gives false.
        return version > 517;
    }

    /**
     * Returns the recording flag. It is not saved to the stream.
     * @see #setRecording(boolean)
     */
    public boolean isRecording()
    {
        return recording;
    }

    /**
     * Sets the recording flag. It is not saved to the stream.
     * @see #isRecording()
     */
    public void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    /**
     * Writes this Project to the specified stream: a length-prefixed header
     * chunk (version 517, name, flags, settings, validation formula, metadata, images,
     * layers, help topics and notes), followed by the palette, the page count,
     * every page and then every page's compressed data.
     */
    public void write(DataOutputStream output, boolean exportProject)
        throws IOException
    {
        // The header is built in memory first so that its byte length can be written ahead of it.
        // This lets read() consume exactly that many bytes even if parsing inside fails. The field
        // order here must match read() field for field.
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        DataOutputStream mem = new DataOutputStream(memStream);
        mem.writeInt(517);
        // The comment, pagesLocked and recording fields are not written; writeUTF fails for strings
        // longer than 65535 encoded bytes.
        mem.writeUTF(name);
        mem.writeBoolean(wrapping);
        mem.writeBoolean(smooth);
        settings.writeTo(mem);
        mem.writeBoolean(visible);
        mem.writeBoolean(exported);
        mem.writeUTF(validationFormula);
        mem.writeBoolean(locked);
        // Only the metadata gets the export flag; the rest of the header is written the same way
        // either way.
        metadata.writeTo(mem, exportProject);
        images.write(mem);
        mem.writeInt(layers.size());
        for (int j = 0; j < layers.size(); j++)
            getLayer(j).write(mem);

        helpTopics.write(mem);
        mem.writeUTF(notes);
        mem.flush();
        mem.close();
        mem = null;
        byte header[] = memStream.toByteArray();
        output.writeInt(header.length);
        output.write(header);
        output.flush();
        palette.writeTo(output);
        // Pages are written in two passes, first every page's body and then every page's
        // compressed data. read() relies on this order.
        output.writeInt(pages.length);
        for (int i = 0; i < pages.length; i++)
            pages[i].writeTo(output);

        for (int i = 0; i < pages.length; i++)
            pages[i].writeCompressed(output);

        output.flush();
    }

    /**
     * Reads a Project from the specified stream, in the layout written by
     * {@link #write(DataOutputStream, boolean)}. Read errors inside the
     * header chunk are ignored. Palettes of version 276 or older are read
     * with the older palette format.
     */
    public void read(DataInputStream input)
        throws IOException
    {
        int NOLAYERS = 0;
        // The whole header chunk is consumed before parsing, so a parse error inside it cannot
        // shift the position of the palette and page data that follow.
        byte header[] = readChunk(input, input.readInt());
        DataInputStream mem = new DataInputStream(new ByteArrayInputStream(header));
        // A failure part way through is ignored. Fields not yet reached keep their current values,
        // and layers read so far stay added.
        try
        {
            version = mem.readInt();
            name = mem.readUTF();
            wrapping = mem.readBoolean();
            smooth = mem.readBoolean();
            settings = new SecurityProperties();
            settings.readFrom(mem);
            visible = mem.readBoolean();
            exported = mem.readBoolean();
            validationFormula = mem.readUTF();
            locked = mem.readBoolean();
            metadata = new Metadata();
            metadata.readFrom(mem);
            images = new ImageLibrary();
            images.read(mem);
            NOLAYERS = mem.readInt();
            for (int i = 0; i < NOLAYERS; i++)
            {
                // each layer is preceded by a byte that is skipped
                mem.readByte();
                // Layers are bound to whatever page is first before this read, so at least one
                // page must exist.
                ToggleControl ty = new ToggleControl(pages[0]);
                ty.read(mem);
                addLayer(ty);
            }

            helpTopics = new HelpTopicList();
            helpTopics.read(mem);
            notes = mem.readUTF();
        }
        catch (IOException iox) { }
        mem.close();
        mem = null;
        // An empty metadata set is replaced by the default Dublin Core set.
        if (metadata.getElementCount() == 0)
            metadata = Metadata.createDublinCore();

        palette = new ThemeLibrary();
        // Version 276 and older store the palette in the older format; for example, 276 uses
        // readBody and 277 uses readFrom.
        if (version <= 276)
            palette.readBody(input);
        else
            palette.readFrom(input);
        int pageCount = input.readInt();
        if (pageCount < 0)
            throw new IOException("Invalid sprite count: " + pageCount);
        // A list is used instead of an array of pageCount, so a bogus large count fails at end of
        // stream rather than by allocating a huge array up front.
        List pageList = new ArrayList();
        for (int i = 0; i < pageCount; i++)
        {
            PageModel page = new PageModel(this);
            // Each page's lock state is taken from the flag given to setPagesLocked before reading.
            page.setLocked(pagesLocked);
            page.readFrom(input);
            pageList.add(page);
        }
        pages = (PageModel[])pageList.toArray(new PageModel[pageList.size()]);

        // Indices are assigned before the compressed data is read, so each page knows its
        // position during readCompressed.
        reindexPages();
        for (int i = 0; i < pages.length; i++)
            pages[i].readCompressed(input);

    }

    private static byte[] readChunk(DataInputStream input, int length)
        throws IOException
    {
        // The initial capacity is capped at 8192 so that an untrusted length does not preallocate
        // memory. The data is copied in blocks; for a length of 20000 that means 8192, 8192 and
        // then 3616 bytes.
        if (length < 0)
            throw new IOException("Invalid chunk length: " + length);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(length, 8192));
        byte block[] = new byte[8192];
        int remaining = length;
        while (remaining > 0)
        {
            int n = input.read(block, 0, Math.min(remaining, block.length));
            // At end of stream the loop stops, and the returned array is shorter than length
            // instead of an error being thrown.
            if (n < 0)
                break;
            buf.write(block, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    /**
     * Returns the number of pages in this Project.
     */
    public int getPageCount()
    {
        return pages.length;
    }

    /**
     * Returns the page with the specified index, or null if the index is
     * not below the page count.
     * @param index the index of the page
     */
    public PageModel getPage(int index)
    {
        // A negative index is not checked here and throws ArrayIndexOutOfBoundsException.
        if (pages.length > index)
            return pages[index];
        else
            return null;
    }

    private void reindexPages()
    {
        for (int i = 0; i < pages.length; i++)
            pages[i].setSheetIndex(i);

    }

    /**
     * Returns the ThemeLibrary of this Project.
     */
    public ThemeLibrary getPalette()
    {
        return palette;
    }

    /**
     * Fetches the Theme with the specified index from the palette.
     * @param index the index of the Theme to fetch
     */
    public ThemeSettings getTile(int index)
    {
        return palette.getTheme(index);
    }

    /**
     * Fetches the Theme2 with the specified index from the palette.
     * @param index the index of the Theme2 to fetch
     */
    public Theme2 getShape(int index)
    {
        return palette.getEntry(index);
    }

    /**
     * Returns the index of the first page in this Project that contains a
     * control with the given (trimmed) name.
     * @return the page index, or -1 if the name is null or not found.
     */
    public int indexOfPage(String name)
    {
        if (name == null)
            return -1;
        name = name.trim();
        for (int i = 0; i < pages.length; i++)
            if (pages[i].indexOfControl(name) != -1)
                return i;

        return -1;
    }

    /**
     * Fetches the first visible page in this Project that contains a
     * control with the given (trimmed) name.
     * @return the page, or null if the name is null or not found.
     */
    public PageModel findPage(String name)
    {
        if (name == null)
            return null;
        name = name.trim();
        for (int i = 0; i < pages.length; i++)
            if (pages[i].isVisible() && pages[i].indexOfControl(name) != -1)
                return pages[i];

        return null;
    }

    /**
     * Fetches the control with the given (trimmed) name from the first
     * page that contains it, or null if the name is null or not found.
     * @param name the name of the control
     */
    public SceneNode findControl(String name)
    {
        if (name == null)
            return null;
        name = name.trim();
        int index = indexOfPage(name);
        if (index == -1)
            return null;
        else
            return getPage(index).findControl(name);
    }

    /**
     * Collects the controls of all pages in this Project into the given list.
     * @param list the list to collect into
     */
    public void collectControls(List list)
    {
        // Controls are appended; the list is not cleared first.
        for (int i = 0; i < pages.length; i++)
            pages[i].collectControls(list);

    }

    /**
     * Decodes an image from the stream; the decoded image is discarded.
     */
    public static void readImage(InputStream input)
        throws IOException
    {
        // The decoded image is discarded, so this only consumes and checks the input.
        ImageLibrary.readImage(input);
    }

    /**
     * Adds a ToggleControl layer to this Project.
     * @return whether the layer was added.
     */
    public boolean addLayer(ToggleControl ftc)
    {
        // ArrayList.add always returns true, so duplicates are allowed and this always reports
        // true.
        if (layers.add(ftc))
            return true;
        else
            return false;
    }

    /**
     * Fetches the layer at the specified index, or null if the index is
     * out of range.
     */
    public ToggleControl getLayer(int idx)
    {
        if (idx < 0 || idx >= layers.size())
            return null;
        else
            return (ToggleControl)layers.get(idx);
    }

    /**
     * Returns the number of layers in this Project.
     */
    public int getLayerCount()
    {
        return layers.size();
    }

    /**
     * Returns the list of layers of this Project.
     */
    public List getLayers()
    {
        // This is the live list, so changes to it change this Project's layers.
        return layers;
    }

    public void setPagesLocked(boolean pagesLocked)
    {
        this.pagesLocked = pagesLocked;
    }

    /**
     * HelpTopicList getter.
     */
    public HelpTopicList getHelpTopics()
    {
        return helpTopics;
    }

    /**
     * HelpTopicList setter; clears the previous list first.
     */
    public void setHelpTopics(HelpTopicList data)
    {
        // Passing the current list back in clears it, because it is emptied before being stored.
        if (helpTopics != null)
            helpTopics.clear();
        helpTopics = data;
    }

    /**
     * Sets the visible flag of every page whose name matches (ignoring
     * case).
     * @return whether any matching page changed.
     */
    public boolean setChapterVisible(String name, boolean value)
    {
        boolean changed = false;
        for (int i = 0; i < pages.length; i++)
        {
            // A null name matches no page, since equalsIgnoreCase(null) is false. The setter
            // runs on every match, even when the value is unchanged.
            if (pages[i].getTitle().equalsIgnoreCase(name))
            {
                if (pages[i].isVisible() != value)
                    changed = true;
                pages[i].setVisible(value);
            }
        }
        return changed;
    }

    /**
     * Sets the printable flag of every page whose name matches (ignoring
     * case).
     * @return whether any matching page changed.
     */
    public boolean setChapterPrintable(String name, boolean value)
    {
        boolean changed = false;
        for (int i = 0; i < pages.length; i++)
        {
            if (pages[i].getTitle().equalsIgnoreCase(name))
            {
                if (pages[i].isPrintable() != value)
                    changed = true;
                pages[i].setPrintable(value);
            }
        }
        return changed;
    }

    /**
     * Returns the notes of this Project.
     */
    public String getNotes()
    {
        return notes;
    }

    /**
     * Sets the notes of this Project.
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    private ImageLibrary images;
    private String name;
    private String comment;
    private Metadata metadata;
    /**
     * 517 is the format version that write() always emits.
     */
    private int version = 517;
    private boolean wrapping;
    private boolean smooth;
    private boolean locked;
    private boolean visible;
    private boolean exported;
    private String validationFormula;
    private boolean pagesLocked;
    private boolean recording;
    private ThemeLibrary palette;
    private PageModel pages[];
    private ArrayList layers;
    private SecurityProperties settings;
    private HelpTopicList helpTopics;
    private String notes;
}
