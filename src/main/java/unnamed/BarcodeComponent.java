/*
 * Shows a barcode described by a TextStyle as a Swing component, and can also paint one directly
 * from a style and a value. The constructor builds a Pdf417Barcode2 from the style. bind attaches
 * a ValueNode, applies macro segment settings and pushes the value's computed result into the
 * renderer. It also registers a BarcodeComponentListener that repeats those two steps on each
 * value update. paintComponent draws an image built from the component's current bounds and scale.
 * unbind detaches the listener, while clearBinding only drops references.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.AppState;

/**
 * Swing view that paints a Pdf417Barcode2 for a TextStyle through a cached image that setScale and
 * setFieldValue clear.
 */
public final class BarcodeComponent extends JComponent implements LayoutItem {
	private Theme2 config;
	protected TextStyle source;
	
	private java.awt.geom.Rectangle2D.Float bounds;
	/**
	 * Interned key name of the style, returned by getInternedName.
	 */
	private String text = "";
	private boolean ready = false;

	private double scaleX = 1;
	private double scaleY = 1;
	private double zoom = 1;

	private Dimension size = null;
	/**
	 * Image drawn by paintComponent; null means it must be rebuilt, either because the scale or
	 * value changed or because the last build ran out of memory.
	 */
	private BufferedImage cachedImage = null;

	/**
	 * Renderer shared by painting and value updates; applyLayout and applyValue change it in
	 * place.
	 */
	protected Pdf417Barcode2 renderer = null;
	protected ValueNode boundValue = null;
	/**
	 * Backs getIndex2 and setIndex2 only; getIndex always returns -1.
	 */
	protected int index = -1;

	/**
	 * Created on the first bind and reused by later binds until unbind or clearBinding drops it.
	 */
	private BarcodeComponentListener listener = null;
	
	public BarcodeComponent(Theme2 config, TextStyle style) {
		this.config = config;
		this.source = style;
		text = style.getKeyName().intern();
		bounds = style.getBounds();
		ready = style.getVisible();
		
		init();
	}
	
	private void init() {
		setOpaque(false);
		renderer = createRenderer(source);
	}
	/**
	 * The style's minimum and maximum rows, columns, security level and encoding mode are copied
	 * as they are.
	 */
	public static Pdf417Barcode2 createRenderer(TextStyle style) {

		Pdf417Barcode2 renderer = new Pdf417Barcode2();
		renderer.filled = style.isFilled();
		renderer.fillColor = style.getFillColor();
		renderer.barColor = style.getBarColor();
		renderer.minRows = style.getMinRows();
		renderer.columns = style.getColumns();
		renderer.offsetRatio = style.getOffsetRatio();
		renderer.sizeRatio = style.getSizeRatio();
		renderer.maxRows = style.getMaxRows();

		renderer.securityLevel = style.getSecurityLevel();
		renderer.encodingMode = style.getEncodingMode();

		return renderer;
	}
	public void paintComponent(Graphics g) {
		// When createImage returns null the image stays null, so nothing is drawn and the next
		// paint tries again.
		if (cachedImage == null) {
			cachedImage = createImage();
		}
		if (cachedImage != null) {
			g.drawImage(cachedImage, 0, 0, null);
		}
	}
	/**
	 * Paints the barcode onto the given graphics.
	 */
	public static void paintBarcode(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, TextStyle style, Pdf417Barcode2 renderer) {
		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive		
		if (!renderer.filled) {
			g2d.setColor(renderer.fillColor);
			g2d.fill(bounds); // draw the solid background
		}
		// Nothing is scaled or painted when the renderer holds no data, so an empty value leaves
		// only the background fill, if any.
		if (renderer.getDataLength() > 0) {
			double maxScale = scaleX;
			Dimension barcodeSize = renderer.getBarcodeSize();
			// For a visible style the horizontal scale is capped so the barcode fits the bounds
			// width. Bounds 100 wide, a barcode 200 wide and scaleX 1 give 0.5, while the vertical
			// scale stays as passed.
			if (style.getVisible()) {
				maxScale = Math.min(maxScale, bounds.getWidth() / barcodeSize.getWidth());
			}
			g2d.scale(maxScale, scaleY);
			
			renderer.paint(g2d); 

			// The overflow check runs after painting, so the grey fill covers the painted bars.
			if (renderer.isOverflow()) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(bounds);
			}
		}
		g2d.dispose();
	}
	public static void paintModel(Graphics g, TextStyle style, ValueNode value) {
		
		// No value means nothing is painted, not even the background.
		if (value == null) {
			return;
		}
		double scaleX = 1;
		double scaleY = 1;
		// A fresh renderer is built for each call, and layout is applied before the value, in the
		// same order as bind.
		Pdf417Barcode2 renderer = createRenderer(style);
		applyLayout(renderer, style, value);
		applyValue(renderer, value.computeValue());

		Rectangle2D.Float bounds = style.getBounds();
		
		Dimension barcodeSize = renderer.getBarcodeSize();
		int w = (int) (barcodeSize.width * scaleX);
		int h = (int) (barcodeSize.height * scaleY);

		// For a visible style the width is forced to the bounds width, and scaleX drops to the
		// width ratio when that ratio is below 1. Bounds 150 wide and a barcode 300 wide give
		// scaleX 0.5 and w 150.
		if (style.getVisible()) {
			double maxScale = bounds.getWidth() / barcodeSize.getWidth();
			if (maxScale < scaleX) {
				scaleX = maxScale;
			}
			barcodeSize.width = (int)bounds.getWidth();
			w = barcodeSize.width;
		}
		
		// For visible styles w already equals the bounds width, so only a height difference
		// triggers this, and the width becomes the truncated bounds width.
		if (w != (int)bounds.getWidth() || h != (int)bounds.getHeight()) {
			bounds.setRect(bounds.getX(), bounds.getY(), barcodeSize.width, barcodeSize.height);
		}

		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive
		
		if (!renderer.filled) {
			g2d.setColor(renderer.fillColor);
			g2d.fill(bounds); // draw the solid background
		}
		
		// The background is filled before the translate, while the bars are drawn after the origin
		// moves to the style's position.
		g2d.translate(style.getX(), style.getY());
		if (renderer.getDataLength() > 0) {
			g2d.scale(scaleX, scaleY);
			// The renderer is sized to the possibly updated bounds before it paints.
			renderer.setSize((int)bounds.getWidth(), (int)bounds.getHeight());
			renderer.paint(g2d); 

			if (renderer.isOverflow()) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(bounds);
			}
		}
		g2d.dispose();
	}
	/**
	 * Works only for macro styles. The segment number is one-based, so number 3 gives index 2. A
	 * BinaryField's scale and precision override both values only when both are non-negative, so
	 * precision 0 keeps the style's values.
	 */
	protected static void applyLayout(Pdf417Barcode2 renderer, TextStyle style, ValueNode valueNode) {
		if (style.getMacro()) {
			renderer.extraCodewords = style.toCharCodes();
			renderer.segmentCount = style.getSegmentCount();
			renderer.macroIndex = style.getSegmentNumber() - 1;
			if (valueNode instanceof BinaryField) {
				byte segmentCount = ((BinaryField) valueNode).getScale();
				int segmentIdx = ((BinaryField) valueNode).getPrecision() - 1;
				if (segmentCount > -1 && segmentIdx > -1) {
					renderer.segmentCount = segmentCount;
					renderer.macroIndex = segmentIdx;
				}
			}
		}
	}
	protected static void applyValue(Pdf417Barcode2 renderer, Object value) {
		// Null clears the data with an empty string. Types other than String and byte[] leave the
		// renderer's data unchanged.
		if (value == null) {
			renderer.setData((Object) "");
		}
		else if (value instanceof String) {
			renderer.setData(value);
		}
		else if (value instanceof byte[]) {
			renderer.setData(value);
		}
	}
	private BufferedImage createImage() {
		
        try 
        {
    		java.awt.GraphicsConfiguration gc = getGraphicsConfiguration();
    		// getGraphicsConfiguration is null until the component joins a displayed hierarchy, so
    		// the application frame's configuration is used instead.
    		if (gc == null)
    		{
    			gc = AppState.getFrame().getGraphicsConfiguration();
    		}
            // The image matches the component's current size, which setScale derived from the
            // model bounds. BITMASK keeps unpainted pixels transparent.
            BufferedImage image = gc.createCompatibleImage(getBounds().width, getBounds().height, Transparency.BITMASK);
    		paintBarcode(image.getGraphics(), new Rectangle2D.Double(0,0,getWidth(),getHeight()), scaleX, scaleY, source, renderer);
    		return image;
        }
        catch (OutOfMemoryError oome)
        {
            // Running out of memory yields no image, and paintComponent then draws nothing.
            return null;
        }
    }
	/* Interface members */
	
	public Rectangle2D getRectangle() {
		return bounds;
	}
	
	public void setScale(double scaleX, double scaleY) {

		// Model bounds are scaled and truncated to component pixels, so bounds (10, 20, 100, 50)
		// at scale 2 and 1.5 give (20, 30, 200, 75).
		int x2 = (int) (bounds.getX() * scaleX);
		int y2 = (int) (bounds.getY() * scaleY);
		int w2 = (int) (bounds.getWidth() * scaleX);
		int h2 = (int) (bounds.getHeight() * scaleY);

		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		super.setBounds(x2, y2, w2, h2);
		// Dropping the image makes the next paint render at the new size.
		cachedImage = null;
	}
	public int getMaxLength() {
		return 0;
	}
	public int getIndex() {
		return -1;
	}
	public String getInternedName() {
		return text.intern();
	}
	public void shiftVertical(float r) {
		// Moves the model rectangle and writes it back to the style so the style keeps the new
		// position.
		bounds.y += r;
		source.setBounds(bounds);
	}
	public void shiftHorizontal(float r) {
		bounds.x += r;
		source.setBounds(bounds);
	}
	public Object clone()
	{
		// The copy gets a cloned style and its own renderer, but no binding, listener or value.
		return new BarcodeComponent(config, (TextStyle) source.clone());
	}
	public void setIndex(int index) {
	}
	public Object getFieldValue() {
		return null;
	}
	public void setFieldValue(Object newValue) {
		// Clearing the image before repaint makes the new value show on the next paint, and
		// invalidate marks the layout for revalidation.
		applyValue(renderer, newValue);
		cachedImage = null;
		invalidate();
		repaint();
	}
	public void setSelectable(boolean selectable) {
	}
	public SceneNode getFormNode() {
		return source;
	}
	public void unbind() {	
		if (boundValue != null) 
		{
			// Unfreezes the value before detaching, then forgets both the value and the listener
			// so a later bind starts fresh.
			boundValue.setFrozen(false);
			boundValue.removeValueUpdatedListener(listener);
			boundValue = null;	
			listener = null;
		}
	}
	public void bind(ValueNode value2) {

 		// Only ChoiceItem and BinaryField values are bound; any other value is ignored and an
 		// earlier binding stays.
 		if (value2 instanceof ChoiceItem || value2 instanceof BinaryField)
 		{
 			boundValue = value2;
 			PropHelper.setAttachmentProps(value2, this);
	 		// Layout comes before the value so a BinaryField's segment settings are in place when
	 		// its data is set.
	 		applyLayout(renderer, source, boundValue);
 			setFieldValue(boundValue.computeValue());
 			if (listener == null)
 			{
 				listener = new BarcodeComponentListener(this);
 			}
 			// bind does not call unbind first, so a previously bound value keeps its listener
 			// unless unbind ran before.
 			boundValue.addValueUpdatedListener(listener);
 		}
	}
	public String getControlId() {
 		return getFormNode().getDisplayName();
 	}
	public boolean isValueValid() {
 		if (boundValue != null)
 		{
 			// An unbound component counts as valid; a bound one follows its value's enabled flag.
 			return boundValue.isEnabled();
 		}
 		return true;
 	}
	public void addChangeListener(ChangeListener listener) {
	}

	public int getIndex2() {
		return index;
	}
	public void setIndex2(int index) {
		this.index = index;
	}
	public boolean isLocked() {
		return false;
	}
	public void setClickable(boolean clickable, MouseListener l) {
	}

	public void setReadOnly(boolean readOnly) {
	}
	public boolean isTableCell() {
		return false;
	}

	public void setTableCell(boolean tableCell) {
	}
	/**
	 * Drops references only. Removing the listener from the bound value is left to unbind.
	 */
	public void clearBinding() {
		config = null;
		source = null;
		cachedImage = null;
		renderer = null;
		boundValue = null;
		listener = null;
	}
	public void setStyle(DataModule style) {
	}
	
}
