/*
 * Stores a shape kind, fill and bar colours, a filled flag and encoding settings, copies them
 * through getters and setters, and writes or reads them as a fixed binary sequence. The size
 * overrides keep width equal to height, and depth is fixed at -1 by the constructor, getDepth and
 * an ignoring setDepth. writeBody and readBody must keep the same fields, types and order.
 */
package unnamed;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShapeElement extends SceneNode {
	
	private byte shapeKind = 0;
	private ArgbColor fillColor = new ArgbColor(Color.WHITE);
	private ArgbColor barColor = new ArgbColor(Color.BLACK);
	private boolean filled = false;
	/**
	 * Defaults to Pdf417Barcode.AUTO_MODE narrowed to a byte.
	 */
	private byte encodeMode = (byte)Pdf417Barcode.AUTO_MODE;
	private byte forcedTable = -1;
	/**
	 * Held as a byte although the accessors use int, so setModuleSize(300) stores 44.
	 */
	private byte moduleSize = 2;
	private boolean useEscapes = false;

	public ShapeElement(PageModel aParent) {
		super(aParent,(byte)15);
		depth = -1;
	}

	public ShapeElement(ShapeElement src) {
		// Copies through the setters, so colours are rebuilt as new ArgbColor objects rather than
		// shared.
		super(src);
		setShapeKind(src.getShapeKind());
		setFilled(src.isFilled());
		setFillColor(src.getFillColor());
		setBarColor(src.getBarColor());
		setEncodeMode(src.getEncodeMode());
		setForcedTable(src.getForcedTable());
		setModuleSize(src.getModuleSize());
		setUseEscapes(src.isUseEscapes());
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

	public Color getBarColor() {
		return barColor.toColor();
	}

	public void setBarColor(Color aValue) {
		barColor = new ArgbColor(aValue);
	}

	public byte getEncodeMode() {
		return encodeMode;
	}

	public void setEncodeMode(int aValue) {
		encodeMode = (byte)aValue;
	}

	public byte getForcedTable() {
		return forcedTable;
	}

	public void setForcedTable(int aValue) {
		forcedTable = (byte)aValue;
	}

	public byte getShapeKind() {
		return shapeKind;
	}

	public void setShapeKind(int aValue) {
		shapeKind = (byte)aValue;
	}

	public boolean isUseEscapes() {
		return useEscapes;
	}
	
	public void setUseEscapes(boolean aValue) {
		useEscapes = aValue;
	}

	public int getModuleSize() {
		return moduleSize;
	}

	public void setModuleSize(int aValue) {
		moduleSize = (byte)aValue;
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
		anOut.writeInt(barColor.toArgb());
		anOut.writeByte(encodeMode);
		anOut.writeByte(forcedTable);
		anOut.writeByte(moduleSize);
		anOut.writeBoolean(useEscapes);
		anOut.writeBoolean(filled);
	}

	@Override
	protected void readBody(DataInputStream anIn) {
		try {
			shapeKind = anIn.readByte();
			fillColor.setArgb(anIn.readInt());
			barColor.setArgb(anIn.readInt());
			encodeMode = anIn.readByte();
			forcedTable = anIn.readByte();
			moduleSize = anIn.readByte();
			useEscapes = anIn.readBoolean();
			filled = anIn.readBoolean();
		} catch (IOException e) {
		}
	}
}
