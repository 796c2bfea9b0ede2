package unnamed;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Row of slots laid out left to right. positions and widths hold one entry per slot, while gaps
 * and itemWidths keep only their first element as the shared gap and slot width.
 */
public final class RowLayout extends SceneNode {

	/**
	 * Column count in the layout.
	 */
	private short count = 0;

	/**
	 * Horizontal alignment stored as a byte.
	 */
	private byte alignment = 10;

	/**
	 * Read-only flag, see {@link #isReadOnly()}.
	 */
	private boolean readOnly = false;

	/**
	 * Children flag, see {@link #allowsChildren()}.
	 */
	private boolean linkable = false;

	/**
	 * Title.
	 */
	private String title = "";

	/**
	 * Layout is enabled.
	 */
	private boolean layoutEnabled = false;

	/**
	 * Positions.
	 */
	private float[] positions = null;

	/**
	 * Widths.
	 */
	private float[] widths = null;

	/**
	 * Gaps.
	 */
	private float[] gaps = null;

	/**
	 * Unified widths.
	 */
	private float[] itemWidths = null;

	/**
	 * Flag indicating if controls should be 
	 * automatically spaced.
	 */
	private boolean autoSpaced = false;

	/**
	 * Centering.
	 */
	private boolean centered = false;

	/**
	 * Alignment.
	 */
	private boolean rightAligned = false;

	/**
	 * Default constructor.
	 * 
	 * @param owner the owner model.
	 */
	public RowLayout(PageModel owner) {
		super(owner, (byte) 1);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param delegate a row layout to copy.
	 */
	public RowLayout(RowLayout delegate) {
		super(delegate);

		// When the layout is enabled, setCount rebuilds the default layout. The setLayout call
		// below then replaces it with the delegate's arrays.
		setCount(delegate.getCount());
		setAlignment(delegate.getAlignment());

		setReadOnly(delegate.isReadOnly());

		setLinkable(delegate.allowsChildren());

		setTitle(delegate.getTitle());

		// The getters return padded copies, and getGaps returns only the first gap. If the
		// delegate has no positions or widths, they return null and the copy ends up with the
		// layout disabled.
		setLayout(delegate.isLayoutEnabled(), 
				delegate.getPositions(), 
				delegate.getWidths(),
				delegate.getGaps(), 
				delegate.getItemWidths());

		setAutoSpaced(delegate.isAutoSpaced());
		setCentered(delegate.isCentered());
		setRightAligned(delegate.isRightAligned());
	}

	@Override
	public Object clone() {
		return new RowLayout(this);
	}

	/**
	 * @return the count
	 */
	public short getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(short count) {
		// When the layout is enabled, any count change discards custom positions and widths and
		// restores the defaults.
		this.count = count;

		if (isLayoutEnabled()) {
			reset();
		}
	}

	/**
	 * @return the alignment
	 */
	public byte getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment the alignment to set
	 */
	public void setAlignment(int alignment) {
		// Only the low 8 bits are kept, so values above 127 wrap; for example 200 is stored as
		// -56.
		this.alignment = (byte) alignment;
	}

	@Override
	public boolean isReadOnly() {
		// A read-only form overrides the stored flag.
		if (isFormReadOnly()) {
			return true;
		}

		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean allowsChildren() {
		return linkable;
	}

	/**
	 * @param linkable the linkable to set
	 */
	public void setLinkable(boolean linkable) {
		this.linkable = linkable;
	}

	/**
	 * @return the layoutEnabled
	 */
	public boolean isLayoutEnabled() {
		return layoutEnabled;
	}

	/**
	 * @param layoutEnabled1
	 * @param p
	 * @param w
	 * @param g
	 * @param wi
	 */
	public void setLayout(
			boolean layoutEnabled1,
			float[] p,
			float[] w,
			float[] g,
			float[] wi) {

		this.layoutEnabled = layoutEnabled1;

		// The layout stays enabled only when p and w are non-null. In that case g and wi must also
		// be non-null. Every array is copied, so later changes to the caller's arrays do not
		// affect this layout. Otherwise the layout is switched off and all arrays are cleared.
		if (layoutEnabled && p != null && w != null) {
			positions = new float[p.length];
			System.arraycopy(p, 0, positions, 0, p.length);

			widths = new float[w.length];
			System.arraycopy(w, 0, widths, 0, w.length);

			gaps = new float[g.length];
			System.arraycopy(g, 0, gaps, 0, g.length);

			itemWidths = new float[wi.length];
			System.arraycopy(wi, 0, itemWidths, 0, wi.length);
		} else {
			layoutEnabled = false;
			positions = null;
			widths = null;
			gaps = null;
			itemWidths = null;
		}
	}

	/**
	 * @return the positions
	 */
	public float[] getPositions() {
		// Returns a copy padded with zeros to the longer of positions and widths; 3 positions and
		// 5 widths give 5 entries, the last two being 0. A null or empty array returns null.
		if (positions == null || positions.length == 0) {
			return null;
		} else {
			int maxCount = maxSlots();
			float[] p = new float[maxCount];
			System.arraycopy(positions, 0, p, 0, positions.length);

			for (int i = positions.length; i < maxCount; i++) {
				p[i] = 0;
			}

			return p;
		}
	}

	/**
	 * @return the widths
	 */
	public float[] getWidths() {
		if (widths == null || widths.length == 0) {
			return null;
		} else {
			int maxCount = maxSlots();
			float[] w = new float[maxCount];
			System.arraycopy(widths, 0, w, 0, widths.length);

			for (int i = widths.length; i < maxCount; i++) {
				w[i] = 0;
			}

			return w;
		}
	}

	/**
	 * @return the gaps
	 */
	public float[] getGaps() {
		if (gaps == null || gaps.length == 0) {
			return null;
		} else {
			// Only the single shared gap is returned, whatever the stored length.
			int maxCount = 1;
			float[] g = new float[maxCount];
			System.arraycopy(gaps, 0, g, 0, maxCount);

			return g;
		}
	}

	/**
	 * @param gaps the gaps to set
	 */
	public void setGaps(float[] gaps) {
		// A null or empty argument leaves everything unchanged. Only the first element is kept.
		if (gaps == null || gaps.length == 0) {
			return;
		} else {
			this.gaps = new float[1];
			System.arraycopy(gaps, 0, this.gaps, 0, 1);

			if (isLayoutEnabled()) {
				int maxCount = effectiveCount();
				this.positions = new float[maxCount];

				// Positions step by slot width plus gap; with 11.3 and 1.5 they are 0, 12.8, 25.6
				// and so on. itemWidths must be set here.
				this.positions[0] = 0;
				for (int i = 1; i < maxCount; i++) {
					this.positions[i] = this.positions[i - 1] + itemWidths[0] + gaps[0];
				}
			}

			// Goes through setWidth, so relayout then recomputes the gaps from the total width.
			updateExtent();
		}
	}

	/**
	 * @return the itemWidths
	 */
	public float[] getItemWidths() {
		if (itemWidths == null || itemWidths.length == 0) {
			return null;
		} else {
			float[] wi = new float[itemWidths.length];
			System.arraycopy(itemWidths, 0, wi, 0, itemWidths.length);

			return wi;
		}
	}

	/**
	 * @param itemWidths the itemWidths to set
	 */
	public void setItemWidths(float[] itemWidths) {
		if (itemWidths == null || itemWidths.length == 0) {
			return;
		} else {
			// Only the first width is kept, and every slot gets that width.
			this.itemWidths = new float[1];
			System.arraycopy(itemWidths, 0, this.itemWidths, 0, 1);

			if (isLayoutEnabled()) {
				int maxCount = effectiveCount();
				this.widths = new float[maxCount];

				for (int i = 0; i < maxCount; i++) {
					this.widths[i] = this.itemWidths[0];
				}
			}

			// Positions are rebuilt after the widths so they use the new slot width. If gaps is
			// null this does nothing.
			setGaps(this.gaps);

			updateExtent();
		}
	}

	/**
	 * Returns count of positions and widths.
	 * 
	 * @return maximum of count
	 */
	private int maxSlots() {
		// Returns 0 when both arrays are null.
		int pn = 0;
		int wn = 0;

		if (positions != null) {
			pn = positions.length;
		}

		if (widths != null) {
			wn = widths.length;
		}

		return Math.max(pn, wn);
	}

	/**
	 * Updates extent of this rowlayout.
	 */
	private void updateExtent() {
		if (isLayoutEnabled()) {
			int maxCount = effectiveCount();
			float gap = gaps[0];

			// For 10 slots of 11.3 with gap 1.5: 113 + 9 * 1.5 = 126.5.
			setWidth(maxCount * itemWidths[0] + (maxCount - 1) * gap);
		}
	}

	/**
	 * Resets layout to default widths and gaps.
	 */
	public void reset() {
		// setWidth runs relayout on the old arrays, which are replaced right after. This produces
		// 10 default slots spanning 126.5.
		float w = 11.30F;
		float g = 1.50F;

		int maxCount = effectiveCount();

		// A count of zero or below is stored as 10 from here on.
		this.count = (short) maxCount;
		setWidth(maxCount * w + (maxCount - 1) * g);

		positions = new float[maxCount];
		widths = new float[maxCount];
		gaps = new float[1];
		itemWidths = new float[1];

		float p = 0;
		for (int i = 0; i < maxCount; i++) {
			positions[i] = p;
			widths[i] = w;
			p += w + g;
		}

		gaps[0] = g;
		itemWidths[0] = w;
	}

	/**
	 * Return count or 10 (default) when count is not positive.
	 * 
	 * @return count or default value
	 */
	public int effectiveCount() {
		// Any count of zero or below falls back to 10 slots.
		if (this.count > 0) {
			return this.count;
		} else {
			return 10;
		}
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the autoSpaced
	 */
	public boolean isAutoSpaced() {
		return autoSpaced;
	}

	/**
	 * @param autoSpaced the autoSpaced to set
	 */
	public void setAutoSpaced(boolean autoSpaced) {
		this.autoSpaced = autoSpaced;

		// The three alignment flags exclude each other. Setting one true clears the other two;
		// setting it false clears only itself.
		if (this.autoSpaced) {
			rightAligned = false;
			centered = false;
		}
	}

	/**
	 * @return the centered
	 */
	public boolean isCentered() {
		return centered;
	}

	/**
	 * @param centered the centered to set
	 */
	public void setCentered(boolean centered) {
		this.centered = centered;

		if (this.centered) {
			rightAligned = false;
			autoSpaced = false;
		}
	}

	/**
	 * @return the rightAligned
	 */
	public boolean isRightAligned() {
		return rightAligned;
	}

	/**
	 * @param rightAligned the rightAligned to set
	 */
	public void setRightAligned(boolean rightAligned) {
		this.rightAligned = rightAligned;

		if (this.rightAligned) {
			centered = false;
			autoSpaced = false;
		}
	}

	@Override
	protected void writeBody(DataOutputStream output) throws IOException {
		// The field order must match readBody exactly. Positions and widths are not written;
		// afterLoad rebuilds them. Each array length is written as one byte.
		output.writeShort(count);
		output.writeByte(alignment);
		output.writeBoolean(readOnly);
		output.writeBoolean(layoutEnabled);

		if (gaps != null) {
			output.writeByte(gaps.length);
			for (int i = 0; i < gaps.length; i++) {
				output.writeFloat(gaps[i]);
			}
		} else {
			output.writeByte(0);
		}

		if (itemWidths != null) {
			output.writeByte(itemWidths.length);
			for (int i = 0; i < itemWidths.length; i++) {
				output.writeFloat(itemWidths[i]);
			}
		} else {
			output.writeByte(0);
		}

		output.writeBoolean(linkable);
		output.writeUTF(title);

		output.writeBoolean(autoSpaced);

		// name belongs to SceneNode but is stored inside this body.
		output.writeUTF(name);
		output.writeBoolean(centered);
		output.writeBoolean(rightAligned);
	}

	@Override
	protected void readBody(DataInputStream input) {
		try {
			// An IOException stops reading partway. Fields not yet read keep their previous
			// values.
			count = input.readShort();
			alignment = input.readByte();
			readOnly = input.readBoolean();
			layoutEnabled = input.readBoolean();

			byte length = input.readByte();
			if (length > 0) {
				gaps = new float[length];
				for (int i = 0; i < length; i++) {
					gaps[i] = input.readFloat();
				}

				// When more than one gap is stored, the first gap is forced to the 1.50 default.
				if (length > 1) {
					gaps[0] = 1.50F;
				}
			}

			length = input.readByte();
			if (length > 0) {
				itemWidths = new float[length];
				for (int i = 0; i < length; i++) {
					itemWidths[i] = input.readFloat();
				}
			}

			linkable = input.readBoolean();
			title = input.readUTF();
			autoSpaced = input.readBoolean();
			name = input.readUTF();
			centered = input.readBoolean();
			rightAligned = input.readBoolean();
		} 
		catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Rebuilds the unstored widths and positions from the loaded item width and gap. Widths come
	 * first so positions use the loaded width.
	 */
	@Override
	protected void afterLoad() {
		// restore positions result
		setItemWidths(this.itemWidths);
		setGaps(this.gaps);
	}

	/**
	 * Relayouts all gaps to respect layout extent.
	 * 
	 * @param newWidth new layout extent
	 */
	private void relayout(float newWidth) {
		// Spreads the width left after all slot widths evenly over the spaces between slots. For
		// example, 126.5 minus 10 × 11.3 leaves 13.5, giving 9 gaps of 1.5. A single position
		// divides by zero, which in float arithmetic gives infinity or NaN rather than an
		// exception.
		if (!layoutEnabled) {
			return;
		}

		if (gaps == null || positions == null || widths == null) {
			return;
		}

		positions[0] = 0f;
		gaps[0] = 0f;
		for (int i = 0; i < widths.length; i++) {
			newWidth -= widths[i];
		}

		float gapw = newWidth / (positions.length - 1);

		for (int i = 1; i < positions.length; i++) {
			positions[i] = positions[i - 1] + widths[i - 1] + gapw;
		}

		for (int i = 0; i < gaps.length; i++) {
			gaps[i] = gapw;
		}
	}

	@Override
	public void setWidth(float width) {
		// Relayout comes before the super call so positions already match the new width.
		relayout(width);
		super.setWidth(width);
	}

	@Override
	public void setBounds(Rectangle2D bounds) {
		relayout((float) bounds.getWidth());
		super.setBounds(bounds);
	}
}
