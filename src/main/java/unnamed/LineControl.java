/*
 * Describes a line node, type code 17, with color, width, style, dash length, end cap and a
 * reversed flag. The line style decides which side of the bounds is pinned to the line width. The
 * size getters and setters and getBounds reapply that pin on each call, so a new line width shows
 * up the next time the size is read. Color is kept as an ArgbColor and written as one ARGB int,
 * and writeBody and readBody use the same field order. Depth is fixed at -1.
 */
package unnamed;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LineControl extends SceneNode {

    private ArgbColor color = new ArgbColor();
    private float lineWidth = 1;
    private byte lineStyle = 1;
    private float dashLength = 0;
    private byte endCap = 0;
    private boolean reversed = false;

    /**
     * @param owner
     */
    public LineControl(PageModel owner) {
        super(owner, (byte) 17);
        this.depth = -1;
    }

    /**
     * Copy constructor
     * 
     * @param source
     *            control from which attributes to copy
     */
    public LineControl(LineControl source) {
        super(source);
        // setColor builds a new ArgbColor, so the copy does not share the source's color object.
        setColor(source.getColor());
        setLineWidth(source.getLineWidth());
        setLineStyle(source.getLineStyle());
        setDashLength(source.getDashLength());
        setEndCap(source.getEndCap());
        setReversed(source.isReversed());
    }

    @Override
    public Object clone() {
        return new LineControl(this);
    }

    @Override
    public int getDepth() {
        return -1;
    }

    @Override
    public void setDepth(int depth) {
    }

    /**
     * @return color
     */
    public Color getColor() {
        return color.toColor();
    }

    /**
     * @param color
     */
    public void setColor(Color color) {
        this.color = new ArgbColor(color);
    }

    /**
     * @return line width
     */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * @param lineWidth
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * @return line style value
     */
    public byte getLineStyle() {
        return lineStyle;
    }

    /**
     * @param lineStyle
     */
    private void setLineStyle(byte lineStyle) {
        // Only the copy constructor calls this; readBody assigns lineStyle directly.
        this.lineStyle = lineStyle;
    }

    /**
     * @return Returns the dash length.
     */
    public float getDashLength() {
        return dashLength;
    }

    /**
     * @param dashLength The dash length to set.
     */
    public void setDashLength(float dashLength) {
        this.dashLength = dashLength;
    }

    /**
     * @return Returns the end.
     */
    public byte getEndCap() {
        return endCap;
    }

    /**
     * @param endCap The end to set.
     */
    public void setEndCap(int endCap) {
        // Values outside the byte range wrap, so 256 is stored as 0.
        this.endCap = (byte)endCap;
    }

    /**
     * @return reversed flag
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * @param reversed
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    // style 1 keeps the height at the line width, style 0 keeps the width at it
    @Override
    public Rectangle2D.Float getBounds() {
        if (lineStyle == 1)
            height = lineWidth;
        else if (lineStyle == 0)
            width = lineWidth;
        return super.getBounds();
    }

    @Override
    public float getWidth() {
        // For style 0 the width is reset to lineWidth before it is returned, so a line width
        // changed since the last call takes effect here.
        if (lineStyle == 0)
            width = lineWidth;
        return super.getWidth();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // super stores the requested width first, then style 0 overwrites it. With lineWidth 2,
        // setWidth(50) leaves the width at 2, while style 1 keeps 50; other styles are not pinned
        // at all.
        if (lineStyle == 0)
        	this.width = lineWidth;
    }

    @Override
    public float getHeight() {
        if (lineStyle == 1)
            height = lineWidth;
        return super.getHeight();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Style 1 overwrites the requested height with lineWidth, the mirror of setWidth; other
        // styles keep the value passed in.
        if (lineStyle == 1)
        	this.height = lineWidth;
    }

    @Override
    protected void writeBody(DataOutputStream stream) throws IOException {
        stream.writeInt(color.toArgb());
        stream.writeFloat(lineWidth);
        stream.writeByte(lineStyle);
        stream.writeFloat(dashLength);
        stream.writeByte(endCap);
        stream.writeBoolean(reversed);
    }

    @Override
    protected void readBody(DataInputStream stream) {
        try {
            // setArgb updates the existing color object in place, where setColor would replace it.
            color.setArgb(stream.readInt());
            lineWidth = stream.readFloat();
            lineStyle = stream.readByte();
            dashLength = stream.readFloat();
            endCap = stream.readByte();
            reversed = stream.readBoolean();
        } catch (IOException ex) {
        }
    }
}
