package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Text whose letters are laid out with per-letter offsets and widths, gaps between neighbours and
 * one shared character width in charWidth[0]. While animated, the node width is derived from these
 * arrays.
 */
public final class TimedTextControl extends SceneNode {

    private String text = "";
    private byte   fontSize = 10;
    private boolean readOnly = false;
    private boolean wrapped = false;
    private String label = "";
    private boolean animated = false;
    private float[] offsets = null;
    private float[] widths = null;
    private float[] gaps = null;
    private float[] charWidth = null;
    private Date startTime = null;
    private Date endTime = null;

    public TimedTextControl(PageModel owner) {
        super(owner, (byte) 4);
    }

    /**
     * Copy constructor
	 * @param source
	 */
	public TimedTextControl(TimedTextControl source) {
		super(source);
        setText(source.getText());
        setFontSize(source.getFontSize());
        // This copies isReadOnly(), which is true whenever the source is in a read-only form, so the
        // copy's stored flag can be true even when the source's own flag is false.
        setReadOnly(source.isReadOnly());
        setWrapped(source.allowsChildren());
        setLabel(source.getLabel());
        // The getters return copies, with offsets and widths zero-padded to the longer of the two,
        // so the new arrays do not share storage with the source.
        setAnimation(source.isAnimated(), source.getOffsets(), source.getWidths(), source.getGaps(), source.getCharWidth());
        setStartTime(source.getStartTime());
        setEndTime(source.getEndTime());
	}

    @Override
    public Object clone() {
        return new TimedTextControl(this);
    }

    /**
     * @return Returns the text.
     */
    public String getText() {
    	if (text != null)
    		return new String(text);
    	else
    		return null;
    }

    /**
     * @param text The text to set.
     */
    public void setText(String text) {
    	if (text != null)
    		this.text = new String(text);
    	else
    		this.text = null;
    	// Any text change while animated discards the current spacing and rebuilds the default
    	// layout from the new letter count.
    	if (isAnimated())
    		initDefaults();
    }

    /**
     * @return Returns the fontSize.
     */
    public byte getFontSize() {
        return fontSize;
    }

    /**
     * @param fontSize The fontSize to set.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = (byte) fontSize;
    }

    /**
     * @return Returns the read-only flag.
     */
    @Override
    public boolean isReadOnly() {
        // A read-only form overrides the stored flag.
        if (isFormReadOnly())
            return true;
        return readOnly;
    }

    /**
     * @param readOnly The read-only flag to set.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return Returns the bordered.
     */
    @Override
    public boolean allowsChildren() {
        return wrapped;
    }

    /**
     * @param bordered The bordered to set.
     */
    public void setWrapped(boolean bordered) {
        this.wrapped = bordered;
    }

	/**
	 * @return Returns the animated.
	 */
	public boolean isAnimated() {
		return animated;
	}

	/**
	 * @param animated The animated to set.
	 */
	public void setAnimation(boolean animated, float[] offsets, float[] widths, float[] gaps, float[] charWidth) {
		this.animated = animated;
		// A missing offsets or widths array counts as "not animated". All four arrays are cleared
		// and the flag is forced false.
		if ((!animated) || (offsets == null) || (widths == null)) {
			this.animated = false;
			this.offsets = null;
			this.widths = null;
			this.gaps = null;
			this.charWidth = null;
			return;
		}
		this.offsets = new float[offsets.length];
		System.arraycopy(offsets, 0, this.offsets, 0, offsets.length);
		this.widths = new float[widths.length];
		System.arraycopy(widths, 0, this.widths, 0, widths.length);
		// getGaps gives null when there are no gaps, as for one letter or none.
		this.gaps = (gaps != null) ? gaps.clone() : new float[0];
		this.charWidth = new float[charWidth.length];
		System.arraycopy(charWidth, 0, this.charWidth, 0, charWidth.length);
	}

	/**
	 * @return Returns the offsets.
	 */
	public float[] getOffsets() {
		if ((offsets == null) || (offsets.length == 0))
			return null;
		// Pads to the longer of offsets and widths. For example, 3 offsets and 5 widths give a
		// result of length 5 whose last two entries are 0.
		int count = maxCount();
		float[] result = new float[count];
		System.arraycopy(offsets, 0, result, 0, offsets.length);
		for (int a = offsets.length; a < count; a++)
			result[a] = 0;
		return result;
	}

	/**
	 * @return Returns the widths.
	 */
	public float[] getWidths() {
		if ((widths == null) || (widths.length == 0))
			return null;
		int count = maxCount();
		float[] result = new float[count];
		System.arraycopy(widths, 0, result, 0, widths.length);
		for (int a = widths.length; a < count; a++)
			result[a] = 0;
		return result;
	}

	/**
	 * @return Returns the gaps.
	 */
	public float[] getGaps() {
		if ((gaps == null) || (gaps.length == 0))
			return null;
		float[] result = new float[gaps.length];
		System.arraycopy(gaps, 0, result, 0, gaps.length);
		return result;
	}

	/**
	 * @param g The gaps to set.
	 */
	public void setGaps(float[] g) {
		if ((g == null) || (g.length == 0))
			return;
		gaps = new float[g.length];
		System.arraycopy(g, 0, gaps, 0, gaps.length);
		if (isAnimated()) {
			int count = countLetters();
			offsets = new float[count];
			// Each letter starts after the previous letter's width plus its gap. With charWidth
			// 11.3 and gaps of 1.5 this gives 0, 12.8, 25.6. Requires at least one letter and at
			// least count - 1 gaps.
			offsets[0] = 0.0f;
			for (int a = 1; a < count; a++)
				offsets[a] = offsets[a - 1] + charWidth[0] + gaps[a - 1];
			updateDuration();
		}
	}

	/**
	 * @return Returns the charWidth.
	 */
	public float[] getCharWidth() {
		if ((charWidth == null) || (charWidth.length == 0))
			return null;
		float[] result = new float[1];
		System.arraycopy(charWidth, 0, result, 0, 1);
		return result;
	}

	/**
	 * @param c The charWidth to set.
	 */
	public void setCharWidth(float[] c) {
		if ((c == null) || (c.length == 0))
			return;
		charWidth = new float[c.length];
		System.arraycopy(c, 0, charWidth, 0, charWidth.length);
		if (isAnimated()) {
			int count = countLetters();
			// Every letter gets the same width. Reapplying the gaps then rebuilds the offsets and
			// the node width from the new character width.
			widths = new float[count];
			for (int a = 0; a < count; a++)
				widths[a] = charWidth[0];
			setGaps(gaps);
		}
	}

	/**
	 * @return Returns the startTime.
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param t The startTime to set.
	 */
	public void setStartTime(long t) {
		startTime = new Date(t);
	}

	/**
	 * @param d The startTime to set.
	 */
	public void setStartTime(Date d) {
		if (d != null)
			startTime = (Date)d.clone();
		else
			startTime = null;
	}

	/**
	 * @return Returns the endTime.
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param t The endTime to set.
	 */
	public void setEndTime(long t) {
		endTime = new Date(t);
	}

	/**
	 * @param d The endTime to set.
	 */
	public void setEndTime(Date d) {
		if (d != null)
			endTime = (Date)d.clone();
		else
			endTime = null;
	}

	private int maxCount() {
		int a = 0, b = 0;
		if (offsets != null)
			a = offsets.length;
		if (widths != null)
			b = widths.length;
		return Math.max(a, b);
	}

	private void updateDuration() {
		if (!isAnimated())
			return;

    	int count = countLetters();
    	// Width is the sum of the first count - 1 gaps plus one character width per letter. For 3
    	// letters, 11.3 and gaps of 1.5, that is 3.0 + 33.9 = 36.9.
    	float dur = 0, avg = charWidth[0];
		for (int a = 0; a < count - 1; a++)
			dur += gaps[a];
    	// This goes to the base setter on purpose, because the override here would rescale the
    	// gaps against the old width.
    	super.setWidth(dur + (count * avg));
	}

    /**
	 * Initialize default values. Called when the text changes.
	 */
	public void initDefaults() {
		// Defaults are 11.3 per letter and 1.5 between letters. For 4 letters the width is 1.5 * 3
		// + 11.3 * 4 = 49.7, with offsets 0, 12.8, 25.6 and 38.4. With no letters the gaps array
		// is empty.
		float dur = 1.5f;
		float offs = 11.3f;
    	int count = countLetters();
    	
    	// init defaults
    	super.setWidth(dur * (count - 1) + (offs * count));
    	offsets = new float[count];
    	widths = new float[count];
    	gaps = new float[Math.max(count - 1, 0)];
    	charWidth = new float[1];
    	float pos = 0.0f;
        for (int a = 0; a < count; a++) {
        	offsets[a] = pos;
        	widths[a] = offs;
        	pos += offs + dur;
        }
        for (int a = 0; a < count - 1; a++)
        	gaps[a] = dur;
	    charWidth[0] = offs;
	}

	public int countLetters() {
		// Only Character.isLetter characters get a slot, so "A-b 1" counts 2. Empty or null text
		// falls back to the material's date pattern.
		String s = text;
    	if ((s == null) || (s.length() == 0))
    		s = getMaterial().getDatePattern();
    	char[] chars = s.toCharArray();
    	int count = 0;
    	for (int a = 0; a < chars.length; a++)
    		if (Character.isLetter(chars[a]))
    			count++;
    	return count;
	}
	
    /**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        stream.writeUTF(text != null ? text : "");
        stream.writeByte(fontSize);
        stream.writeBoolean(readOnly);
        stream.writeBoolean(animated);
        if (gaps != null) {
        	// Lengths are stored as one byte each. Offsets and widths are not stored, because
        	// afterLoad rebuilds them from gaps and charWidth.
        	stream.writeByte((byte)gaps.length);
        	for (int a = 0; a < gaps.length; a++)
        		stream.writeFloat(gaps[a]);
        } else {
        	stream.writeByte(0);
        }
        if (charWidth != null) {
        	stream.writeByte((byte)charWidth.length);
        	for (int a = 0; a < charWidth.length; a++)
        		stream.writeFloat(charWidth[a]);
        } else {
        	stream.writeByte(0);
        }
        stream.writeBoolean(wrapped);
        stream.writeUTF(label);
        if (startTime != null) {
            stream.writeBoolean(true);
            stream.writeLong(startTime.getTime());
        } else {
            stream.writeBoolean(false);
        }
        if (endTime != null) {
            stream.writeBoolean(true);
            stream.writeLong(endTime.getTime());
        } else {
            stream.writeBoolean(false);
        }
        stream.writeUTF(name);
    }

	@Override
	protected void readBody(DataInputStream stream) {
        try {
            text = stream.readUTF();
            fontSize = stream.readByte();
            readOnly = stream.readBoolean();
            animated = stream.readBoolean();
            int len = stream.readUnsignedByte();
            // A length of zero leaves the array as it was before reading.
            if (len > 0) {
            	gaps = new float[len];
            	for (int a = 0; a < len; a++)
            		gaps[a] = stream.readFloat();
            }
            len = stream.readUnsignedByte();
            if (len > 0) {
            	charWidth = new float[len];
            	for (int a = 0; a < len; a++)
            		charWidth[a] = stream.readFloat();
            }
            wrapped = stream.readBoolean();
            label = stream.readUTF();
            boolean haveTime = stream.readBoolean();
            if (haveTime)
            	setStartTime(stream.readLong());
            haveTime = stream.readBoolean();
            if (haveTime)
            	setEndTime(stream.readLong());
            name = stream.readUTF();
        } catch (IOException ex) {
        }
    }

	@Override
	protected void afterLoad() {
		try {
			// charWidth must go first: it rebuilds the widths, then the gaps rebuild the offsets
			// and the width. Any exception is swallowed so that loading still completes.
			setCharWidth(charWidth);
			setGaps(gaps);
		} catch (Exception ex) {
		}
	}

    private void scaleGaps(float newWidth) {
    	if (!animated)
    		return;

    	if ((gaps == null) || (offsets == null) || (widths == null))
    		return;
    	
    	// sum up all character widths
    	float _cw = 0;
    	for (int a = 0; a < widths.length; a++)
    		_cw += widths[a];

    	// adjusting factor
		float _a = (newWidth - _cw) / (getWidth() - _cw);

		// adjust
		for (int a = 0; a < gaps.length; a++)
			gaps[a] *= _a;
		offsets[0] = 0.0f;
		for (int a = 1; a < offsets.length; a++)
			offsets[a] = offsets[a - 1] + charWidth[0] + gaps[a - 1];
    }

	@Override
	public void setWidth(float width) {
		// Gaps must be scaled before the base width changes, because the factor reads the current
		// width.
		scaleGaps(width);
		super.setWidth(width);
	}

	@Override
	public void setBounds(Rectangle2D bounds) {
		// Same ordering rule as setWidth: scale against the old width first.
		scaleGaps((float)bounds.getWidth());
		super.setBounds(bounds);
	}
}
