/*
 * A square scene node holding colours, alignment, sizing, display flags and texts; it is copied
 * field by field and written to or read from a binary stream in one fixed order. The size
 * overrides keep width and height equal: setBounds takes the larger side and setWidth/setHeight
 * set both. Depth is pinned at -1: the constructor sets it, getDepth returns it and setDepth
 * ignores its argument. writeBody and readBody must list the same fields with the same types in
 * the same order, or every later field is misread.
 */
package unnamed;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BoxElement extends SceneNode {

	/**
	 * Starts as white, built from three components; kept as an ArgbColor so writeBody can pack it
	 * into one int.
	 */
	private ArgbColor backgroundColor = new ArgbColor(255, 255, 255);
	private ArgbColor borderColor = new ArgbColor();
	private boolean transparent = false;
	/**
	 * Alignments are bytes; the int setters cast, so out-of-range values wrap, e.g. 200 is stored
	 * as -56.
	 */
	private byte hAlign = (byte)AlignmentConstants.DEFAULT_H_ALIGN;
	private byte vAlign = (byte)AlignmentConstants.DEFAULT_V_ALIGN;
	private int moduleSize = 2;
	private int errorCorrectionPercent = 23;
	/**
	 * Defaults to -1; stored and serialized as a plain int with no range check here.
	 */
	private int layers = -1;
	private int offset = 0;
	private boolean visible2 = true;
	private boolean locked2 = false;
	private int columnSpan = 1;
	private int rowSpan = 1;
	private String caption = "";
	private boolean italic = false;
	private boolean editable = true;
	private String tooltip = "";

	public BoxElement(PageModel aParent) {
		// Sets depth to -1 so the field agrees with what getDepth reports.
		super(aParent,(byte)12);
		depth = -1;
	}

	public BoxElement(BoxElement src) {
		// Copies through the setters, so the colours become new ArgbColor objects built from Color
		// values rather than shared with the source, and a null caption becomes "".
		super(src);
		setBackgroundColor(src.getBackgroundColor());
		setBorderColor(src.getBorderColor());
		setHAlign(src.getHAlign());
		setVAlign(src.getVAlign());
		setModuleSize(src.getModuleSize());
		setErrorCorrectionPercent(src.getErrorCorrectionPercent());
		setLayers(src.getLayers());
		setOffset(src.getOffset());
		setVisible2(src.isVisible2());
		setLocked2(src.isLocked2());
		setColumnSpan(src.getColumnSpan());
		setRowSpan(src.getRowSpan());
		setCaption(src.getCaption());
		setItalic(src.isItalic());
		setDescription(src.getDescription());
		setEditable(src.isEditable());
		setTooltip(src.getTooltip());
		setTransparent(src.isTransparent());
	}

	@Override
	public Object clone() {
		return new BoxElement(this);
	}

	@Override
	public int getDepth() {
		return -1;
	}

	@Override
	public void setDepth(int aValue) {}

	public boolean isTransparent() {
		return transparent;
	}	public void setTransparent(boolean aValue) {
		transparent = aValue;
	}

	public Color getBackgroundColor() {
		return backgroundColor.toColor();
	}	public void setBackgroundColor(Color aValue) {
		backgroundColor = new ArgbColor(aValue);
	}

	public Color getBorderColor() {
		return borderColor.toColor();
	}	public void setBorderColor(Color aValue) {
		borderColor = new ArgbColor(aValue);
	}

	public byte getHAlign() {
		return hAlign;
	}	public void setHAlign(int aValue) {
		hAlign = (byte)aValue;
	}

	public byte getVAlign() {
		return vAlign;
	}	public void setVAlign(int aValue) {
		vAlign = (byte)aValue;
	}
	public int getModuleSize() {
		return moduleSize;
	}
	public void setModuleSize(int arg) {
		moduleSize = arg;
	}

	public int getErrorCorrectionPercent() {
		return errorCorrectionPercent;
	}	public void setErrorCorrectionPercent(int aValue) {
		errorCorrectionPercent = aValue;
	}

	public int getLayers()
	{
		return layers;
	} 
	public void setLayers(int aValue)
	{
		layers = aValue;
	}

	public int getOffset() { return offset; }
	public void setOffset( int o ) { offset = o; }


	public boolean isVisible2() { return visible2; }  
	public void setVisible2( boolean v ) { visible2 = v; }
	public boolean isLocked2() { return locked2; }  
	public void setLocked2( boolean v ) { locked2 = v; }
	public int getColumnSpan() { return columnSpan; }  
	public void setColumnSpan( int v ) { columnSpan = v; }
	public int getRowSpan() { return rowSpan; }  
	public void setRowSpan( int v ) { rowSpan = v; }
	public String getCaption() { return caption; }  
	/**
	 * Maps null to "" so writeUTF in writeBody always has a caption string to write.
	 */
	public void setCaption( String s ) {  if ( s != null ) caption = s; else caption = ""; }
	public boolean isItalic() { return italic; }  
	public void setItalic( boolean v ) { italic = v; }
	public boolean isEditable() { return editable; }  
	public void setEditable( boolean v ) { editable = v; }
	public String getTooltip() { return tooltip; }  
	public void setTooltip( String s ) { tooltip = s; }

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
		// Setting both keeps the node square whichever dimension is changed.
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
		anOut.writeInt(backgroundColor.toArgb());
		anOut.writeInt(borderColor.toArgb());
		anOut.writeByte(hAlign);
		anOut.writeByte(vAlign);
		anOut.writeInt(moduleSize);
		anOut.writeInt(errorCorrectionPercent);
		anOut.writeInt(layers);
		anOut.writeInt(offset);
		anOut.writeBoolean(visible2);
		anOut.writeBoolean(locked2);
		anOut.writeInt(columnSpan);
		anOut.writeInt(rowSpan);
		anOut.writeUTF(caption);
		anOut.writeBoolean(italic);
		anOut.writeBoolean(editable);
		anOut.writeUTF(tooltip);
		anOut.writeBoolean(transparent);
	}

	@Override
	protected void readBody(DataInputStream anIn) {
		try {
			// Calls setArgb on the existing colour objects instead of replacing them as the
			// setters do.
			backgroundColor.setArgb(anIn.readInt());
			borderColor.setArgb(anIn.readInt());
			hAlign = anIn.readByte();
			vAlign = anIn.readByte();
			moduleSize = anIn.readInt();
			errorCorrectionPercent = anIn.readInt();
			layers = anIn.readInt();
			offset = anIn.readInt();
			visible2 = anIn.readBoolean();
			locked2 = anIn.readBoolean();
			columnSpan = anIn.readInt();
			rowSpan = anIn.readInt();
			caption = anIn.readUTF();
			italic = anIn.readBoolean();
			editable = anIn.readBoolean();
			tooltip = anIn.readUTF();
			transparent = anIn.readBoolean();
		} catch (IOException e) {
		}
	}

}
