package unnamed;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node type 15 drawn as a square shape. Its depth is pinned at -1, and width always equals height.
 */
public final class ShapeElement extends SceneNode {
	
	private byte shapeKind = 0;
	private ArgbColor fillColor = new ArgbColor(Color.WHITE);
	private ArgbColor strokeColor = new ArgbColor(Color.BLACK);
	private boolean filled = false;
	private byte hAlign = (byte)Pdf417Barcode.AUTO_MODE;
	private byte vAlign = -1;
	private byte lineWidth = 2;
	private boolean dashed = false;

	public ShapeElement(PageModel aParent) {
		super(aParent,(byte)15);
		depth = -1;
	}

	public ShapeElement(ShapeElement src) {
		super(src);
		// This copies through the setters, so both colors get fresh ArgbColor instances.
		setShapeKind(src.getShapeKind());
		setFilled(src.isFilled());
		setFillColor(src.getFillColor());
		setStrokeColor(src.getStrokeColor());
		setHAlign(src.getHAlign());
		setVAlign(src.getVAlign());
		setLineWidth(src.getLineWidth());
		setDashed(src.isDashed());
	}

	@Override
	public Object clone() {
		return new ShapeElement(this);
	}

	@Override
	public int getDepth() {
		return -1;
	}
	
	@Override
	public void setDepth(int aValue) {}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean aValue) {
		filled = aValue;
	}

	public Color getFillColor() {
		return fillColor.toColor();
	}

	public void setFillColor(Color aValue) {
		fillColor = new ArgbColor(aValue);
	}

	public Color getStrokeColor() {
		return strokeColor.toColor();
	}

	public void setStrokeColor(Color aValue) {
		strokeColor = new ArgbColor(aValue);
	}

	public byte getHAlign() {
		return hAlign;
	}

	public void setHAlign(int aValue) {
		hAlign = (byte)aValue;
	}

	public byte getVAlign() {
		return vAlign;
	}

	public void setVAlign(int aValue) {
		vAlign = (byte)aValue;
	}

	public byte getShapeKind() {
		return shapeKind;
	}

	public void setShapeKind(int aValue) {
		shapeKind = (byte)aValue;
	}

	public boolean isDashed() {
		return dashed;
	}
	
	public void setDashed(boolean aValue) {
		dashed = aValue;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Stored as a byte, so values outside -128..127 wrap. For example, 300 becomes 44.
	 */
	public void setLineWidth(int aValue) {
		lineWidth = (byte)aValue;
	}

	@Override
	public void setBounds(Rectangle2D aRect) {
		x = (float)aRect.getX();
		y = (float)aRect.getY();
		width = (float)Math.max(aRect.getWidth(),aRect.getHeight());
		height = (float)Math.max(aRect.getWidth(),aRect.getHeight());
	}

	@Override
	public void setWidth(float aValue)
	{
		height = aValue;
		width = aValue;
	}

	@Override
	public void setHeight(float aValue)
	{
		width = aValue;
		height = aValue;
	}

	@Override
	protected void writeBody(DataOutputStream anOut) throws IOException {
		anOut.writeByte(shapeKind);
		anOut.writeInt(fillColor.toArgb());
		anOut.writeInt(strokeColor.toArgb());
		anOut.writeByte(hAlign);
		anOut.writeByte(vAlign);
		anOut.writeByte(lineWidth);
		anOut.writeBoolean(dashed);
		anOut.writeBoolean(filled);
	}

	@Override
	protected void readBody(DataInputStream anIn) {
		try {
			shapeKind = anIn.readByte();
			fillColor.setArgb(anIn.readInt());
			strokeColor.setArgb(anIn.readInt());
			hAlign = anIn.readByte();
			vAlign = anIn.readByte();
			lineWidth = anIn.readByte();
			dashed = anIn.readBoolean();
			filled = anIn.readBoolean();
		} catch (IOException e) {
		}
	}
}
