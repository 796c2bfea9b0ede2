package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A text block node, which can lay out its letters one by one with defined
 * positions, widths and gaps.
 */
public final class TextBlock extends SceneNode {

    //Text.
    private String text;
    
    //Fill char.
    private String fillChar;

    //Alignment of text.
    private byte alignment;

    //Flag returned by isReadOnly, unless the node is in a read-only form.
    private boolean readOnly;
    
    //Flag returned by allowsChildren.
    private boolean linkable;
    
    //Font name.
    private String fontName;
    
    //Flag, which indicates if the text block has vertical representation.
    private boolean vertical;

    //Flag, which indicates that the text lines are drawn by the letter from left the right
    //with defined intervals between letters.
    private boolean spaced;

    //Initial positions of letters.
    private float[] offsets;
    
    //Widths of letters.
    private float[] widths;
    
    //Intervals between letters.
    private float[] gaps;
    
    //Glyph widths; the first one is used for every letter.
    private float[] glyphWidths;

    /*
     * Creates an empty TextBlock object.
     *
     * @param ownerIn the owner of the text block, equal to a page model.
     */
    public TextBlock(PageModel ownerIn) {
        // The byte passed to the base constructor is fixed per node class: 3 here, 5 in Legend, 2
        // in DataSeries and 21 in Caption.
        super(ownerIn, (byte) 3);
        text = "";
        // This is the same default that setFillChar falls back to for null or empty input.
        fillChar = "_";
        alignment = 10;
        readOnly = false;
        linkable = false;
        fontName = "";
        vertical = false;        
        spaced = false;
        offsets = null;
        widths = null;
        gaps = null;
        glyphWidths = null;
    }

    /*
     * Creates a copy of an original TextBlock object.
     *
     * @param anotherTextBlock the original text block.
     */
    public TextBlock(TextBlock anotherTextBlock) {
        super(anotherTextBlock);
        setText(anotherTextBlock.getText());
        setFillChar(anotherTextBlock.getFillChar());
        setAlignment(anotherTextBlock.getAlignment());
        // This copies isReadOnly(), not the raw field, so a source that is in a read-only form gives
        // the copy a stored flag of true.
        setReadOnly(anotherTextBlock.isReadOnly());
        setLinkable(anotherTextBlock.allowsChildren());
        setFontName(anotherTextBlock.getFontName());
        setVertical(anotherTextBlock.isVertical());
        // The getters return copies, so the new node shares no arrays with the source.
        // getGlyphWidths yields only the first glyph width, and offsets and widths come back
        // padded to the same length.
        setSpacing(anotherTextBlock.isSpaced(), anotherTextBlock.getOffsets(),
                anotherTextBlock.getWidths(), anotherTextBlock.getGaps(),
                anotherTextBlock.getGlyphWidths());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        // This goes through the copy constructor rather than Object.clone, so the layout arrays
        // are new arrays.
        return new TextBlock(this);
    }
    
    /*
     * Returns the text of this text block as string.
     *
     * @return the text of this text block as string.
     */
    public String getText() {
        return text;
    }

    /*
     * Sets the given string as the text of this text block.
     *
     * @param textIn the given string.
     */
    public void setText(String textIn) {
        this.text = textIn;
        // Empty or null text turns spacing off, which also drops all four layout arrays.
        if (this.text == null || this.text.length() == 0) {
            setSpaced(false);
        } else if (spaced && countOffsets() != charCount()) {
            rebuild();
        }
    }
  
    /*
     * Returns the fill char of the text block.
     *
     * @return the fill char of the text block.
     */
    public String getFillChar() {
        return fillChar;
    }

    /*
     * Sets the first char of the given string as the fill char, or "_" if it is empty.
     *
     * @param charIn the given fill char.
     */
    public void setFillChar(String charIn) {
        if (charIn != null && charIn.length() > 0) {
            // Only the first UTF-16 unit is kept, so "ab" becomes "a".
            fillChar = charIn.substring(0, 1);
        } else {
            fillChar = "_";
        }
    }

    /*
     * Returns the code of text alignment.
     *
     * @return the code of text alignment.
     */
    public byte getAlignment() {
        return alignment;
    }

    /*
     * Sets the alignment with defined code to the text block.
     *
     * @param codeIn the code of the given alignment.
     */
    public void setAlignment(int codeIn) {
        // The cast keeps the low 8 bits, so codes above 127 wrap: 200 is stored as -56.
        alignment = (byte) codeIn;
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly() {
        // A read-only form overrides the stored flag; the flag only matters while the node
        // is not in a read-only form.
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
     * Returns the flag, which indicates if the text block has vertical representation.
     *
     * @return the flag, which indicates if the text block has vertical representation.
     */
    public boolean isVertical() {
        return vertical;
    }
    
    /*
     * Sets the flag, which indicates if the text block has vertical representation,
     * to the text block.
     *
     * @param enable the given flag, which indicates if the text block has vertical representation.
     */
    public void setVertical(boolean enable) {
        this.vertical = enable;
    }
    
    /*
     * Returns font name.
     *
     * @return font name.
     */
    public String getFontName() {
        return fontName;
    }
    
    /*
     * Sets font name to the text block.
     *
     * @param fontNameIn font name.
     */
    public void setFontName(String fontNameIn) {
        this.fontName = fontNameIn;
    }

    /*
     * Returns the flag, which indicates that the text lines are drawn by the letter from left the right
     * with defined intervals between letters.
     *
     * @return the flag, which indicates that the text lines are drawn by the letter from left
     * the right with defined intervals between letters.
     */
    public boolean isSpaced() {
        return spaced;
    }

    /*
     * Sets the flag, which indicates that the text lines are drawn by the letter from left the right
     * with defined intervals between letters, to the object.
     *
     * @param enable the flag, which indicates if the text lines are spaced.
     */
    public void setSpaced(boolean enable) {
        boolean regen = false;
        // A layout is generated only on a false-to-true change; setting true again keeps the
        // current arrays.
        if ((spaced != enable) && enable==true) {
            regen = true;
        }        
        this.spaced = enable;
        // Turning spacing off discards the arrays, so turning it back on starts from the rebuild
        // defaults.
        if (!spaced) {            
            offsets = null;
            widths = null;
            gaps = null;
            glyphWidths = null;            
        }
        if (regen) {
            rebuild();
        }
    }

    /*
     * Sets the spacing flag together with the letter layout arrays.
     *
     * @param enable the given flag, which indicates that the text lines are drawn by the letter from left the right
     * with defined intervals between letters .
     * @param offsetsIn the positions of letters.
     * @param widthsIn the string widths of letters.
     * @param gapsIn the intervals between letters.
     * @param glyphWidthsIn the glyph widths of letters.
     */
    public void setSpacing(boolean enable, float[] offsetsIn, float[] widthsIn,
            float[] gapsIn, float[] glyphWidthsIn) {
        this.spaced = enable;
        // Both offsets and widths must be given for spacing to stay on. In that case gapsIn and
        // glyphWidthsIn are copied as well; glyphWidthsIn must be non-null, a null gapsIn gives no gaps.
        if (spaced && offsetsIn != null && widthsIn != null) {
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
        } else {           
            spaced = false;
            offsets = null;
            widths = null;
            gaps = null;
            glyphWidths = null;
        }
    }

    /*
     * Returns initial positions of letters.
     *
     * @return the initial positions of letters.
     */
    public float[] getOffsets() {
        if (offsets == null || offsets.length == 0) {
            return null;
        }
        // The result has as many entries as the longer of offsets and widths, and missing tail
        // entries are 0. With 3 offsets and 5 widths, this returns 5 values ending in two zeros.
        int count = countOffsets();
        float[] res = new float[count];
        System.arraycopy(offsets, 0, res, 0, offsets.length);
        for (int iter = offsets.length; iter < count; iter++) {
            res[iter] = 0f;
        }
        return res;
    }

    /*
     * Returns the widths of letters.
     *
     * @return the widths of letters.
     */
    public float[] getWidths() {
        if (widths == null || widths.length == 0) {
            return null;
        }
        int count = countOffsets();
        float[] res = new float[count];
        System.arraycopy(widths, 0, res, 0, widths.length);
        for (int iter = widths.length; iter < count; iter++) {
            res[iter] = 0f;
        }
        return res;
    }

    /*
     * Returns the gaps between letters.
     *
     * @return the gaps between letters.
     */
    public float[] getGaps() {
        if (gaps == null || gaps.length == 0) {
            return null;
        }
        // Gaps are not padded; they keep their own length, one less than the letter count after
        // rebuild.
        float[] res = new float[gaps.length];
        System.arraycopy(gaps, 0, res, 0, gaps.length);
        return res;
    }

    /*
     * Sets gaps between letters.
     *
     * @param valsIn the given gaps between letters.
     */
    public void setGaps(float[] valsIn) {
        // Null or empty input leaves the current gaps and offsets as they are.
        if (valsIn == null || valsIn.length == 0) {
            return;
        }
        gaps = new float[valsIn.length];
        System.arraycopy(valsIn, 0, gaps, 0, gaps.length);
        if (isSpaced()) {
            int charCount = charCount();
            // Offsets step by the single glyph width glyphWidths[0] plus the preceding gap, so
            // glyphWidths must be set and gaps must have at least charCount - 1 entries. With a
            // glyph width of 11.3 and gaps of 1.5, offsets are 0, 12.8, 25.6.
            offsets = new float[charCount];
            offsets[0] = 0;
            for (int iter = 1; iter < charCount; iter++) {
                offsets[iter] = offsets[iter - 1] + glyphWidths[0] + gaps[iter - 1];
            }
            updateTotal();
        }
    }

    /*
     * Returns the glyph widths of letters.
     *
     * @return the glyph widths of letters.
     */
    public float[] getGlyphWidths() {
        if (glyphWidths == null || glyphWidths.length == 0) {
            return null;
        }
        // Only the first glyph width is returned, since every letter uses it.
        float[] res = new float[1];
        System.arraycopy(glyphWidths, 0, res, 0, 1);
        return res;
    }

    /*
     * Sets glyph widths of letters.
     *
     * @param valsIn the glyph widths of letters.
     */
    public void setGlyphWidths(float[] valsIn) {
        if (valsIn == null || valsIn.length == 0) {
            return;
        }
        glyphWidths = new float[valsIn.length];
        System.arraycopy(valsIn, 0, glyphWidths, 0, glyphWidths.length);
        
        if (isSpaced()) {
            int charCount = charCount();
            // Every letter gets the first glyph width, then offsets and total width are recomputed
            // from the current gaps.
            widths = new float[charCount];
            for (int iter = 0; iter < charCount; iter++) {
                widths[iter] = glyphWidths[0];
            }
            // This must come after glyphWidths is assigned, because setGaps reads glyphWidths[0].
            // With null gaps this call returns early and offsets stay as they were.
            setGaps(gaps);
            updateTotal();
        }        
    }

    /*
     * Returns the number of elements in coordinate arrays depending of non-empty initial positions arrays
     * or letter widths arrays.
     *
     * return the number of elements in coordinate arrays depending of non-empty initial positions arrays
     * or letter widths arrays.
     */
    private int countOffsets() {
        int iter = 0;
        int iter2 = 0;
        if (offsets != null) {
            iter = offsets.length;
        }
        if (widths != null) {
            iter2 = widths.length;
        }
        return Math.max(iter, iter2);
    }

    /*
     * Updates total size.
     */
    private void updateTotal() {        
        if (isSpaced()) {
            float totalOld = 0;
            int charCount = charCount();
            float oldWidth = glyphWidths[0];
            for (int iter = 0; iter < charCount - 1; iter++) {
                totalOld = totalOld + gaps[iter];
            }
            
            // Width is the letter count times the glyph width plus the first charCount - 1 gaps.
            // For example, 3 letters of 11.3 with gaps of 1.5 give 33.9 + 3.0 = 36.9.
            float total = charCount * oldWidth + totalOld;
            // This calls the base setter so fitWidth does not rescale the gaps that produced this
            // width.
            super.setWidth(total);
        }
    }

    /*
     * Rebuilds size, initial positions, widths, gaps, glyphs widths.
     */
    public void rebuild() {
        // Defaults are 1.5 between letters and 11.3 per letter. For four letters the width is 4 *
        // 11.3 + 3 * 1.5 = 49.7 and offsets are 0, 12.8, 25.6, 38.4.
        float totalGap = 1.5f;
        float totalOld = 11.3f;
        
        int count = charCount();
        
        float total = (count)*totalOld + (count - 1) * totalGap;
        // The base setter is used so the old gaps are not rescaled just before they are replaced.
        super.setWidth(total);

        offsets = new float[count];
        widths = new float[count];
        gaps = new float[Math.max(count - 1, 0)];
        glyphWidths = new float[1];

        float sum = 0;

        for (int iter = 0; iter < count; iter++) {
            offsets[iter] = sum;
            widths[iter] = totalOld;            
            sum = sum + totalOld + totalGap;
        }

        for (int iter = 0; iter < count - 1; iter++) {
            gaps[iter] = totalGap;
        }

        glyphWidths[0] = totalOld;
    }
    
    /*
     * Calculates the number of chars in the text.
     *
     * @return the number of chars.
     */
    public int charCount() {
        String forApply = text;
        if (forApply == null || forApply.length() == 0) {
            forApply = getText();
        }
        // This counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as
        // two letters.
        int charCount = forApply.toCharArray().length;
        return charCount;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        // The write order must match readBody field for field. writeUTF throws
        // UTFDataFormatException for strings over 65535 encoded bytes.
        stream.writeUTF(text != null ? text : "");
        stream.writeByte(alignment);
        stream.writeBoolean(readOnly);
        stream.writeBoolean(vertical);
        stream.writeBoolean(linkable);
        stream.writeUTF(fillChar);
        stream.writeUTF(fontName);
        stream.writeBoolean(spaced);
        // Offsets and widths are not stored; afterLoad rebuilds them from gaps and glyph widths.
        if (gaps != null) {
            // The count is one byte and readBody reads it unsigned, so only 1 to 255 entries are
            // loaded back.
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
        stream.writeUTF(name);
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    protected void readBody(DataInputStream stream) {
        try {
            text = stream.readUTF();
            alignment = stream.readByte();
            readOnly = stream.readBoolean();
            vertical = stream.readBoolean();
            linkable = stream.readBoolean();
            fillChar = stream.readUTF();
            fontName = stream.readUTF();
            spaced = stream.readBoolean();

            int iterMax = 0;
            iterMax = stream.readUnsignedByte();
            // A zero count leaves the array the node already had, which is null for a new node.
            if (iterMax > 0) {
                gaps = new float[iterMax];
                for (int iter = 0; iter < iterMax; iter++) {
                    gaps[iter] = stream.readFloat();
                }
            }

            iterMax = stream.readUnsignedByte();
            if (iterMax > 0) {
                glyphWidths = new float[iterMax];
                for (int iter = 0; iter < iterMax; iter++) {
                    glyphWidths[iter] = stream.readFloat();
                }
            }
            // On an IOException the fields read so far keep their new values and the rest keep
            // what they had; nothing is rethrown.
            name = stream.readUTF();
        } catch (IOException e) {
            
        }  
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void afterLoad() {
        // Glyph widths come first, because setGlyphWidths rebuilds widths and offsets from
        // glyphWidths[0] and setGaps needs that value. Both calls only copy the arrays unless the
        // node is spaced.
        setGlyphWidths(glyphWidths);
        setGaps(gaps);
    } 
    
    /*
     * Calculates new layout parameters, if the total size is changed.
     *
     * @param width given total size.
     */
    private void fitWidth(float width) {
        // Resizing changes only the gaps; letter widths stay fixed.
        if (!spaced) {
            return;
        }
        if (gaps == null || offsets == null || widths == null) {
            return;
        }
        float totalOld = 0.0f;
        
        for (int iter = 0; iter < widths.length; iter++) {
            totalOld = totalOld + widths[iter];
        }

        // Gaps are scaled by new free space over old free space, where free space is width minus
        // the sum of letter widths. For example, widths summing to 33.9 at width 36.9 resized to
        // 39.9 give a factor of 2, so gaps of 1.5 become 3.0.
        float diff = width - totalOld;
        // getWidth() still returns the old width here because callers run fitWidth before the base
        // setter.
        float diffOld = getWidth() - totalOld;
        float koef = diff / diffOld;

        for (int iter = 0; iter < gaps.length; iter++) {
            gaps[iter] = diffOld != 0 ? gaps[iter] * koef : diff / gaps.length;
        }

        offsets[0] = 0;
        for (int iter = 1; iter < offsets.length; iter++) {
            // This uses the single glyph width like setGaps, so glyphWidths must be set while
            // spaced.
            offsets[iter] = offsets[iter - 1] + glyphWidths[0]
                    + gaps[iter - 1];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWidth(float width) {
        // Order matters here: fitWidth reads the old width through getWidth().
        fitWidth(width);
        super.setWidth(width);
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public void setBounds(Rectangle2D rect) {
        // Only the rectangle's width affects the letter layout; the position is passed on as is.
        fitWidth((float) rect.getWidth());
        super.setBounds(rect);
    }
}
