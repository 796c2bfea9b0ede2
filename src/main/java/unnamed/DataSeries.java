package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A data series node, which lays out its points in slots with defined
 * positions, widths and gaps.
 */
public final class DataSeries extends SceneNode {

    //Number of points.
    private short pointCount;
    
    //Font size.
    private byte fontSize;
    
    //Flag returned by isReadOnly, unless the node is in a read-only form.
    private boolean readOnly;
    
    //The series mode; mode 4 is the fixed mode.
    private byte mode;
    
    //Flag returned by allowsChildren.
    private boolean linkable;
    
    //Title of series.
    private String title;
    
    //Flag, which indicates if the series keeps its value negative.
    private boolean negative;
    
    //Layout type: 0 no layout, 1 two parts, 2 evenly spaced slots, 3 evenly spaced slots with one extra slot.
    private byte layoutType;
    
    //Initial positions of points.
    private float[] offsets;
    
    //Points widths.
    private float[] widths;
    
    //Manual editing mode.
    private boolean manual;
    
    //Gaps between points.
    private float[] gaps;
    
    //Glyph widths.
    private float[] glyphWidths;
    
    //Minimum.
    private double minimum;
    
    //Maximum.
    private double maximum;
    
    //Flag, which indicates if the element is custom or not.
    private boolean custom;

    /*
     * Creates an empty DataSeries object.
     *
     * @param ownerIn the owner of the series, equal to a page model.
     */
    public DataSeries(PageModel ownerIn) {
        // The node type byte for DataSeries is 2.
        super(ownerIn, (byte) 2);
        pointCount = 0;
        fontSize = 11;
        readOnly = false;
        mode = 0;
        linkable = false;
        title = "";
        negative = false;
        layoutType = 0;
        offsets = null;
        widths = null;
        manual = false;
        gaps = null;
        glyphWidths = null;
        // NaN marks an unset bound; writeBody stores a presence flag and writes the value only
        // when it is not NaN.
        minimum = Double.NaN;
        maximum = Double.NaN;
        custom = false;
    }

    /*
     * Creates a copy of an original DataSeries object.
     *
     * @param anotherSeries the original dataseries.
     */
    public DataSeries(DataSeries anotherSeries) {
        super(anotherSeries);
        // layoutType is still 0 here, so this does not rebuild; setLayout below sets the layout.
        setPointCount(anotherSeries.getPointCount());
        setFontSize(anotherSeries.getFontSize());
        setReadOnly(anotherSeries.isReadOnly());
        setLinkable(anotherSeries.allowsChildren());
        setTitle(anotherSeries.getTitle());
        // This must come before setManual, because setMode clears manual for any mode but 4 and
        // setManual(true) then forces mode 4 back.
        setMode(anotherSeries.getMode());
        setNegative(anotherSeries.isNegative());
        // getOffsets and getWidths come back padded to the same length.
        setLayout(anotherSeries.getLayoutType(), anotherSeries.getOffsets(),
                anotherSeries.getWidths(), anotherSeries.getGaps(),
                anotherSeries.getGlyphWidths());
        // A manual source with zero points gets 8 points here, which rebuilds and replaces the
        // copied layout whenever the type is not 0.
        setManual(anotherSeries.isManual());
        setMinimum(anotherSeries.getMinimum());
        setMaximum(anotherSeries.getMaximum());
        setCustom(anotherSeries.isCustom());
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public Object clone() {
        return new DataSeries(this);
    }
    
   /*
     * Returns the number of points.
     *
     * @return the number of points.
     */
    public short getPointCount() {
        return pointCount;
    }

    /*
     * Sets the given number of points to the series.
     *
     * @param countIn the number of points.
     */
    public void setPointCount(short countIn) {
        this.pointCount = countIn;
        
        // Any non-zero type is rebuilt from defaults, which discards the current positions and
        // widths.
        if (0 != getLayoutType()) {
            rebuild();
        }
    }

    /*
     * Returns font size.
     *
     * @return font size.
     */
    public byte getFontSize() {
        return fontSize;
    }

    /*
     * Sets the given font size to the series.
     *
     * @param fontSizeIn the given font size.
     */
    public void setFontSize(int fontSizeIn) {
        fontSize = (byte) fontSizeIn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly() {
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
     * Returns the series mode.
     *
     * @return the series mode.
     */
    public byte getMode() {
        return mode;
    }
    
    /*
     * Sets the given mode to the series.
     *
     * @param modeIn the given mode.
     */
    public void setMode(int modeIn) {
        mode = (byte) modeIn;
        // Manual editing exists only in fixed mode 4; any other mode clears it.
        if (!isFixed()) {
            setManual(false);
        }
    }

    /*
     * Returns flag, which indicates the fixed mode of the series.
     *
     * @return flag, which indicates the fixed mode of the series.
     */
    public boolean isFixed() {
        return (mode == 4);
    }
    
    /*
     * Returns the flag, which indicates if the series keeps its value negative.
     *
     * @return the flag, which indicates if the series keeps its value negative.
     */
    public boolean isNegative() {
        return negative;
    }

    /*
     * Sets the flag, which indicates if the series keeps its value negative,
     * to the series.
     *
     * @param enable the given flag, which indicates if the series keeps its value negative.
     */
    public void setNegative(boolean enable) {
        this.negative = enable;
    }

    /*
     * Returns series type.
     *
     * @return series type.
     */
    public byte getLayoutType() {
        return layoutType;
    }
    
    /*
     * Sets the series layout parameters.
     *
     * @param typeIn the series type.
     * @param offsetsIn initial positions of points.
     * @param widthsIn points widths.
     * @param gapsIn sizes of the intervals between points.
     * @param glyphWidthsIn glyph widths.
     */
    public void setLayout(int typeIn, float[] offsetsIn, float[] widthsIn,
            float[] gapsIn, float[] glyphWidthsIn) {
        this.layoutType = (byte) typeIn;
        // Type 0 or missing offsets or widths resets everything to type 0 with no arrays.
        // Otherwise glyphWidthsIn must be non-null too; a null gapsIn gives no gaps.
        if (typeIn == 0 || offsetsIn == null || widthsIn == null) {
            layoutType = 0;
            offsets = null;
            widths = null;
            gaps = null;
            glyphWidths = null;            
        } else {
            offsets = new float[offsetsIn.length];
            System.arraycopy(offsetsIn, 0, offsets, 0, offsetsIn.length);
            widths = new float[widthsIn.length];
            System.arraycopy(widthsIn, 0, widths, 0, widthsIn.length);
            gaps = new float[gapsIn == null ? 0 : gapsIn.length];
            if (gapsIn != null) {
                System.arraycopy(gapsIn, 0, gaps, 0, gapsIn.length);
            }
            glyphWidths = new float[glyphWidthsIn.length];
            System.arraycopy(glyphWidthsIn, 0, glyphWidths, 0, glyphWidthsIn.length);
        }
    }

    /*
     * Gets initial positions of points.
     *
     * @return initial positions of points.
     */
    public float[] getOffsets() {
        if (offsets == null || offsets.length == 0) {
            return null;
        }
        int countAll = countPoints();
        float[] res = new float[countAll];
        System.arraycopy(offsets, 0, res, 0, offsets.length);
        for (int iter = offsets.length; iter < countAll; iter++) {
            res[iter] = 0f;
        }
        return res;
    }

    /*
     * Gets points widths.
     *
     * @return points widths.
     */
    public float[] getWidths() {
        if (widths == null || widths.length == 0) {
            return null;
        }
        int countAll = countPoints();
        float[] res = new float[countAll];
        System.arraycopy(widths, 0, res, 0, widths.length);
        for (int iter = widths.length; iter < countAll; iter++) {
            res[iter] = 0f;
        }
        return res;
    }

    /*
     * Gets sizes of intervals between points.
     *
     * @return sizes of intervals between points.
     */
    public float[] getGaps() {
        if (gaps == null || gaps.length == 0) {
            return null;
        }
        float[] res = new float[gaps.length];
        System.arraycopy(gaps, 0, res, 0, gaps.length);
        return res;
    }

    /*
     * Sets gaps between points.
     *
     * @param valsIn the given gaps between points.
     */
    public void setGaps(float[] valsIn) {
        if (valsIn == null || valsIn.length == 0) {
            return;
        }
        // Only the first gap is kept, so every slot uses the same gap.
        gaps = new float[1];
        System.arraycopy(valsIn, 0, gaps, 0, 1);

        int countAll = countSlots();

        // Type 3 has one slot more than countSlots reports; refreshTotal and rebuild use the same
        // count.
        if (getLayoutType() == 3) {
            countAll++;
        }

        offsets = new float[countAll];
        offsets[0] = 0;
        // Offsets step by glyphWidths[0] plus the gap, so glyphWidths must be set first. This runs
        // for every type, so type 1 gets offsets 0 and glyphWidths[0] + gap.
        for (int iter = 1; iter < countAll; iter++) {
            offsets[iter] = offsets[iter - 1]
                    + glyphWidths[0] + gaps[0];
        }
        refreshTotal();
    }

    /*
     * Gets glyphs widths.
     *
     * @return glyphs widths.
     */
    public float[] getGlyphWidths() {
        if (glyphWidths == null || glyphWidths.length == 0) {
            return null;
        }
        float[] res = new float[glyphWidths.length];
        System.arraycopy(glyphWidths, 0, res, 0, glyphWidths.length);
        return res;
    }

    /*
     * Sets glyph widths.
     *
     * @param valsIn the given glyphs widths.
     */
    public void setGlyphWidths(float[] valsIn) {
        if (valsIn == null || valsIn.length == 0) {
            return;
        }
        int lengthIn = valsIn.length;

        int countGlyphs;

        if (getLayoutType() == 3
                || getLayoutType() == 2) {
            // Types 2 and 3 use one uniform glyph width; other types keep up to two.
            countGlyphs = 1;
        } else {
            countGlyphs = Math.min(lengthIn, 2);
        }
        // Type 1 always keeps two glyph widths; a missing second one is 0.
        if (getLayoutType() == 1) {
            countGlyphs = 2;
        }
        
        glyphWidths = new float[countGlyphs];

        System.arraycopy(valsIn, 0, glyphWidths, 0, Math.min(lengthIn, countGlyphs));
        
        int slotCount;

        if (getLayoutType() == 3
                || getLayoutType() == 2) {
            slotCount = countSlots();
            if (getLayoutType() == 3) {
                slotCount++;
            }
            widths = new float[slotCount];
            for (int iter = 0; iter < slotCount; iter++) {
                widths[iter] = glyphWidths[0];
            }
        } else if (getLayoutType() == 1) {
            widths = new float[2];
            widths[0] = glyphWidths[0];
            widths[1] = glyphWidths[1];
        }

        // This runs after glyphWidths is assigned because setGaps reads glyphWidths[0]. Null gaps
        // make it return early.
        setGaps(gaps);
        refreshTotal();
    }

    /*
     * Gets minimum.
     *
     * @return minimum.
     */
    public double getMinimum() {
        return minimum;
    }

    /*
     * Sets minimum.
     *
     * @param d minimum.
     */
    public void setMinimum(double d) {
        minimum = d;
    }

    /*
     * Gets maximum.
     *
     * @return maximum.
     */
    public double getMaximum() {
        return maximum;
    }

    /*
     * Sets maximum.
     *
     * @param d maximum.
     */
    public void setMaximum(double d) {
        maximum = d;
    }
    
    /*
     * Returns the number of points.
     *
     * @return the number of points.
     */
    private int countPoints() {
        int offsetCount = 0;
        int widthCount = 0;
        if (offsets != null) {
            offsetCount = offsets.length;
        }
        if (widths != null) {
            widthCount = widths.length;
        }
        return Math.max(offsetCount, widthCount);
    }

    /*
     * Updates total size.
     */
    private void refreshTotal() {
        if (getLayoutType() == 2) {
            int countSlots = countSlots();
            // For type 2, 8 slots of 11.3 with gaps of 1.5 give 90.4 + 10.5 = 100.9. The base
            // setter is used so fitWidth does not redistribute the gaps.
            float total = countSlots * glyphWidths[0]
                    + (countSlots - 1) * gaps[0];
            super.setWidth(total);
        }
        
        if (getLayoutType() == 3) {
            // This matches type 2 with one extra slot, so 9 slots give 101.7 + 12.0 = 113.7.
            int countSlots = countSlots() + 1;
            float total = countSlots * glyphWidths[0]
                    + (countSlots - 1) * gaps[0];
            super.setWidth(total);
        }
        
        if (getLayoutType() == 1) {
            // Type 1 width is both parts plus the single gap between them.
            float total = glyphWidths[0] + glyphWidths[1] + gaps[0];
            super.setWidth(total);
        }
    }

    /*
     * Rebuilds size, initial positions, widths, gaps, glyphs widths.
     */
    public void rebuild() {
        float gap = 1.5f;
        float oldWidth = 11.3f;

        int countSlots = countSlots();
        // Type 1 splits the current width, less one gap, 75 to 25 and leaves the width unchanged.
        // For example, width 100 gives parts 73.875 and 24.625, with the second at 75.375.
        if (layoutType == 1) {
            offsets = new float[2];
            widths = new float[2];
            gaps = new float[1];
            glyphWidths = new float[2];

            float total = getWidth();
            total = total - gap;

            offsets[0] = 0;
            widths[0] = (float) (0.75 * total);
            glyphWidths[0] = widths[0];

            offsets[1] = offsets[0] + widths[0] + gap;
            widths[1] = (float) (0.25 * total);
            gaps[0] = gap;
            glyphWidths[1] = widths[1];

        } else {
            // Every type other than 1, including 0, gets evenly spaced slots of 11.3 with gaps of
            // 1.5.
            if (layoutType == 3) {
                countSlots++;
            }

            float total = countSlots * oldWidth + (countSlots - 1) * gap;
            super.setWidth(total);

            offsets = new float[countSlots];
            widths = new float[countSlots];
            gaps = new float[1];
            glyphWidths = new float[1];

            float sum = 0;

            for (int iter = 0; iter < countSlots; iter++) {
                offsets[iter] = sum;
                widths[iter] = oldWidth;
                sum = sum + oldWidth + gap;
            }

            gaps[0] = gap;
            glyphWidths[0] = oldWidth;
        }
    }

    /*
     * Returns the number of slots.
     *
     * @return the number of slots.
     */
    public int countSlots() {
        if (layoutType == 1) {
            return 2;
        }
        // Type 1 always has 2 slots. Without points the count is 8; otherwise it is pointCount
        // plus the value TypeCodeMapper.mapCode returns for the mode.
        return (pointCount > 0)
                ? (pointCount + TypeCodeMapper.mapCode(getMode())) : 8;
    }
    
    /*
     * Gets flag, which indicates, that the series is marked as manual or not.
     *
     * @return flag, which indicates, that the series is marked as manual or not.
     */
    public boolean isManual() {
        return manual;
    }

    /*
     * Sets the given flag, which indicates, that the series is marked as manual.
     *
     * @param z the given flag.
     */
    public void setManual(boolean z) {
        this.manual = z;
        if (manual) {
            // This sets the field directly, not through setMode.
            mode = 4;
            if (getPointCount() == 0) {
                // This goes through setPointCount, which rebuilds the layout when the type is not
                // 0.
                setPointCount((short) 8);
            }
        }
    }

    /*
     * Gets title of series.
     *
     * @return title of series.
     */
    public String getTitle() {
        return title;
    }

    /*
     * Sets title of series.
     *
     * @param titleIn title of series.
     */
    public void setTitle(String titleIn) {
        this.title = titleIn;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // This must stay in the same order as readBody.
        stream.writeShort(pointCount);
        stream.writeByte(fontSize);
        stream.writeBoolean(readOnly);
        stream.writeByte(mode);
        stream.writeBoolean(negative);
        stream.writeByte(layoutType);
        
        if (gaps != null) {
            // Counts are single bytes read back unsigned, so only 1 to 255 entries load.
            stream.writeByte(gaps.length);
            for (int iter = 0; iter < gaps.length; iter++) {
                stream.writeFloat(gaps[iter]);
            }
        } else {
            stream.writeByte(0);
        }
        if (glyphWidths != null) {
            stream.writeByte(glyphWidths.length);
            for (int iter = 0; iter < glyphWidths.length; iter++) {
                stream.writeFloat(glyphWidths[iter]);
            }
        } else {
            stream.writeByte(0);
        }
        stream.writeBoolean(linkable);
        stream.writeBoolean(manual);
        stream.writeUTF(title);
        stream.writeBoolean(!Double.isNaN(minimum));
        if (!Double.isNaN(minimum)) {
            stream.writeDouble(minimum);
        }
        stream.writeBoolean(!Double.isNaN(maximum));
        if (!Double.isNaN(maximum)) {
            stream.writeDouble(maximum);
        }
        stream.writeUTF(name);
        stream.writeBoolean(custom);
        
        // Offsets and widths are stored only for custom series. Other series write two zero
        // counts, so readBody can always read two count bytes here.
        if (custom) {
            if (offsets != null) {
                stream.writeByte(offsets.length);
                for (int iter = 0; iter < offsets.length; iter++) {
                    stream.writeFloat(offsets[iter]);
                }
            } else {
                stream.writeByte(0);
            }
            
            if (widths != null) {
                stream.writeByte(widths.length);
                for (int iter = 0; iter < widths.length; iter++) {
                    stream.writeFloat(widths[iter]);
                }
            } else {
                stream.writeByte(0);
            }            
        } else {
            stream.writeByte(0);
            stream.writeByte(0);
        }
    }

    /**
     * {@inheritDoc}
     */   
    @Override
    protected void readBody(DataInputStream stream) {
        // On an IOException the fields read so far keep their new values and the rest keep what
        // they had.
        try {
            pointCount = stream.readShort();
            fontSize = stream.readByte();
            readOnly = stream.readBoolean();
            mode = stream.readByte();
            negative = stream.readBoolean();
            layoutType = stream.readByte();

            int iterMax = 0;
            iterMax = stream.readUnsignedByte();
            if (iterMax > 0) {
                gaps = new float[iterMax];
                for (int iter = 0; iter < iterMax; iter++) {
                    gaps[iter] = stream.readFloat();
                }
                // When more than one gap is stored, the first is set to 1.5 after reading.
                if (iterMax > 1) {
                    gaps[0] = 1.5f;
                }
            }

            iterMax = stream.readUnsignedByte();
            if (iterMax > 0) {
                glyphWidths = new float[iterMax];
                for (int iter = 0; iter < iterMax; iter++) {
                    glyphWidths[iter] = stream.readFloat();
                }
            }
            linkable = stream.readBoolean();
            manual = stream.readBoolean();
            title = stream.readUTF();

            // An absent bound keeps the value the node already had, which is NaN for a new node.
            if (stream.readBoolean()) {
                minimum = stream.readDouble();
            }
            if (stream.readBoolean()) {
                maximum = stream.readDouble();
            }
            name = stream.readUTF();
            custom = stream.readBoolean();
            if (custom) {
                iterMax = stream.readUnsignedByte();
                if (iterMax > 0) {
                    offsets = new float[iterMax];
                    for (int iter = 0; iter < iterMax; iter++) {
                        offsets[iter] = stream.readFloat();
                    }
                }
                iterMax = stream.readUnsignedByte();
                if (iterMax > 0) {
                    widths = new float[iterMax];
                    for (int iter = 0; iter < iterMax; iter++) {
                        widths[iter] = stream.readFloat();
                    }
                }
            } else {
                // This consumes the two zero counts written for non-custom series.
                stream.readByte();
                stream.readByte();
            }
        } catch (IOException e) {
            
        } 
    }
    
     /**
     * {@inheritDoc}
     */
    @Override
    protected void afterLoad() {
        // Custom series keep their stored offsets and widths; others regenerate them. Glyph widths
        // come first, since setGaps reads glyphWidths[0].
        if(!isCustom()) {
            setGlyphWidths(glyphWidths);
            setGaps(gaps);
        }
    } 
    
     /*
     * Calculates new layout parameters, if the total size is changed.
     *
     * @param width given total size.
     */
    private void fitWidth(float width) {
        if (layoutType == 0) {
            return;
        }
        if (offsets == null || widths == null || gaps == null) {
            return;
        }

        if (layoutType == 1) {
            float total = width;
            // Type 1 pins the second part to the right edge and lets the gap absorb the change.
            // For example, widths 73.875 and 24.625 at width 120 give offsets[1] = 95.375 and a
            // gap of 21.5.
            offsets[1] = total - widths[1];
            gaps[0] = total - (widths[0] + widths[1]);
        } else {
            offsets[0] = 0;

            float total = width;
            for (int iter = 0; iter < widths.length; iter++) {
                total = total - widths[iter];
            }

            // Other types split the free space evenly over offsets.length - 1 gaps, with widths
            // unchanged. For example, 8 slots of 11.3 at width 120 leave 29.6, so each gap is
            // about 4.229.
            float gap = total / (offsets.length - 1);

            for (int iter = 1; iter < offsets.length; iter++) {
                offsets[iter] = offsets[iter - 1]
                        + widths[iter - 1] + gap;
            }

            for (int iter = 0; iter < gaps.length; iter++) {
                gaps[iter] = gap;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWidth(float width) {
        // Custom series keep their layout arrays on resize; only the base width changes.
        if (!isCustom()) {
            fitWidth(width);
        }        
        super.setWidth(width);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBounds(Rectangle2D rect) {        
        // This follows the same rule as setWidth: only the rectangle's width is used for the
        // layout.
        if (!isCustom()) {
            fitWidth((float) rect.getWidth());
        }
        super.setBounds(rect);
    }
    
    /*
     * Returns the flag, which indicates if the element is custom or not.
     *
     * @return the flag, which indicates if the element is custom or not.
     */
    public boolean isCustom() {
        return custom;
    }
    
    /*
     * Sets the given flag, which indicates if the element is custom or not.
     *
     * @param customIn the given flag.
     */
    public void setCustom(boolean customIn) {
        // Changing the flag does not rebuild; it affects resizing, afterLoad and what writeBody
        // stores.
        this.custom = customIn;
    }

}
