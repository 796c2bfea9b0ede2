/*
 * Shows a Pdf417Barcode built from a ShapeElement as a Swing component, and can also paint one
 * directly from a shape and a value. bind accepts ChoiceItem and BinaryField values, pushes their
 * computed result into the renderer, and registers a BarcodeImageListener that does the same on
 * each update. paintComponent renders into a cached image. When the barcode's scaled size differs
 * from the component's size, it resets the model bounds to the barcode size and queues setScale,
 * which resizes the component and clears the cache so the next paint renders again. Unlike
 * BarcodeComponent, no macro layout step is applied.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public final class BarcodeImageView extends JComponent implements LayoutItem {
	private Theme2 config;
	/**
	 * Model shape; shifts write this view's bounds back into it.
	 */
	private ShapeElement barcode;
	
	private java.awt.geom.Rectangle2D.Float bounds;
	private String text = "";
	private boolean ready = false;

	/**
	 * Scale last passed to setScale, used when rendering the cached image and by the queued
	 * resize.
	 */
	protected double scaleX = 1;
	protected double scaleY = 1;

	private Dimension size = null;
	private BufferedImage cachedImage = null;

	protected Pdf417Barcode renderer = null;
	protected ValueNode boundValue = null;
	protected int index = -1;

	private BarcodeImageListener listener = null;
	
	public BarcodeImageView(Theme2 config, ShapeElement shape) {
		this.config = config;
		this.barcode = shape;
		text = shape.getKeyName().intern();
		bounds = shape.getBounds();
		
		init();
	}
	
	private void init() {
		setOpaque(false);
		renderer = createRenderer(barcode);
	}
	/**
	 * Builds a fresh renderer from the shape. Its encode mode, forced table, module
	 * size and escapes flag are copied as they are.
	 */
	public static Pdf417Barcode createRenderer(ShapeElement element) {

		Pdf417Barcode renderer = new Pdf417Barcode();
		renderer.shapeKind = element.getShapeKind();
		renderer.filled = element.isFilled();
		renderer.fillColor = element.getFillColor();
		renderer.barColor = element.getBarColor();
		renderer.encodeMode = element.getEncodeMode();
		renderer.forcedTable = element.getForcedTable();
		renderer.moduleSize = element.getModuleSize();
		renderer.useEscapes = element.isUseEscapes();

		return renderer;
	}
	/**
	 * The image is built lazily and kept until setScale or setFieldValue clears it.
	 */
	public void paintComponent(Graphics g) {
		if (cachedImage == null) {
			// Renders at the component's current, already scaled pixel size.
			cachedImage = renderImage(getBounds(), scaleX, scaleY, barcode, renderer);
			Dimension size = renderer.getBarcodeSize();
			// swap width and height for shape kinds 1 and 3
			if (barcode.getShapeKind() == 1 || barcode.getShapeKind() == 3) {
				int w = size.width;
				size.width = size.height;
				size.height = w;
			}
	
			// A barcode with no width or height skips the resize check.
			if (size.width > 0 && size.height > 0) {
				Dimension d = getSize();			
				int w = (int) (size.width * scaleX);
				int h = (int) (size.height * scaleY);
				// When the scaled barcode size differs from the component's size, the model bounds
				// take the unscaled barcode size. A 120 by 40 barcode at scale 2 on a 200 by 80
				// component sets the bounds to 120 by 40 and later resizes the component to 240 by
				// 80.
				if (w != d.width || h != d.height) {
					bounds.setRect(bounds.getX(), bounds.getY(), size.width, size.height);
					// setScale is deferred with invokeLater so the component is not resized while
					// it paints; it clears the image, so the next paint renders at the new size.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setScale(scaleX, scaleY);
						}
					});
				}
			}
		}
		if (cachedImage != null) {
			g.drawImage(cachedImage, 0, 0, null);
		}
	}
	/**
	 * Paints the barcode onto the given graphics.
	 */
	public static void paintRenderer(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, ShapeElement barcode, Pdf417Barcode renderer) {
		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive		
		if (!renderer.filled) {
			g2d.setColor(renderer.fillColor);
			g2d.fill(bounds); // draw the solid background
		}
		// Empty text paints only the background fill, if any.
		if (renderer.text.length() > 0) {
			g2d.scale(scaleX, scaleY);
			// The renderer gets the unscaled bounds size, and the graphics scale stretches the
			// result.
			renderer.setSize((int)bounds.getWidth(), (int)bounds.getHeight());
			renderer.paint(g2d); 

			if (renderer.isFailed()) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(bounds);
			}
		}
		g2d.dispose();
	}
	public static void paintModel(Graphics g, ShapeElement element, ValueNode value) {
		
		if (value == null) {
			return;
		}
		double scaleX = 1;
		double scaleY = 1;
		Pdf417Barcode renderer = createRenderer(element);

		applyValue(renderer, value.computeValue());

		Rectangle2D.Float bounds = element.getBounds();
		// The returned image is discarded; the call paints the renderer once before its barcode
		// size is read below.
		renderImage(bounds, scaleX, scaleY, element, renderer);
		
		Dimension size = renderer.getBarcodeSize();
		int w = (int) (size.width * scaleX);
		int h = (int) (size.height * scaleY);
		
		// Both scales are 1 here, so w and h are the raw barcode size, and the bounds take that
		// size whenever the truncated sizes differ.
		if (w != (int)bounds.getWidth() || h != (int)bounds.getHeight()) {
			bounds.setRect(bounds.getX(), bounds.getY(), size.width, size.height);
		}

		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive
		
		if (!renderer.filled) {
			g2d.setColor(renderer.fillColor);
			g2d.fill(bounds); // draw the solid background
		}
		
		// The background is filled before the origin moves to the element's position, and the bars
		// are drawn after.
		g2d.translate(element.getX(), element.getY());
		if (renderer.text.length() > 0) {
			g2d.scale(scaleX, scaleY);
			renderer.setSize((int)bounds.getWidth(), (int)bounds.getHeight());
			renderer.paint(g2d); 

			if (renderer.isFailed()) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(bounds);
			}
		}
		g2d.dispose();
	}
	protected static void applyValue(Pdf417Barcode renderer, Object value) {
		// Null clears the text without setting the dirty flag. A String sets the flag, and other
		// types are ignored.
		if (value == null) {
			renderer.text = "";
		}
		else if (value instanceof String) {
			renderer.text = (String) value;
			renderer.dirty = true;
		}
	}
	protected static BufferedImage renderImage(Rectangle2D bounds, double scaleX, double scaleY, ShapeElement barcode, Pdf417Barcode renderer) {

		try {
			//Create an image compatible with the default screen configuration
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = env.getDefaultScreenDevice();
			GraphicsConfiguration gConfig = device.getDefaultConfiguration();
			// The image size truncates the bounds to whole pixels, so 100.7 by 40.2 gives 100 by
			// 40.
			BufferedImage image = gConfig.createCompatibleImage((int)bounds.getWidth(), (int)bounds.getHeight(), Transparency.BITMASK);
			
			//Render the barcode on the image
			Graphics g = image.getGraphics();
			// Painting uses an origin-based rectangle of the same size, so the barcode starts at
			// the image's top-left corner.
			paintRenderer(g, new Rectangle2D.Double(0,0,bounds.getWidth(),bounds.getHeight()), scaleX, scaleY, barcode, renderer);
			g.dispose();
			
			return image;
		} catch (OutOfMemoryError oome) {
			// Running out of memory yields null, and paintComponent then draws nothing.
			return null;
		}
	}
	/* Interface members */
	
	public Rectangle2D getRectangle() {
		return bounds;
	}
	
	public void setScale(double scaleX, double scaleY) {

		// Scales the model bounds to component pixels with truncation, so (10, 10, 120, 40) at
		// scale 1.5 gives (15, 15, 180, 60).
		int x2 = (int) (bounds.getX() * scaleX);
		int y2 = (int) (bounds.getY() * scaleY);
		int w2 = (int) (bounds.getWidth() * scaleX);
		int h2 = (int) (bounds.getHeight() * scaleY);

		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		super.setBounds(x2, y2, w2, h2);
		// Dropping the image makes the next paint render again, which runs the size check in
		// paintComponent once more.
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
		// Moves the model rectangle and writes it back to the shape.
		bounds.y += r;
		barcode.setBounds(bounds);
	}
	public void shiftHorizontal(float r) {
		bounds.x += r;
		barcode.setBounds(bounds);
	}
	public Object clone()
	{
		// The copy starts unbound, with a renderer built from the cloned shape.
		return new BarcodeImageView(config, (ShapeElement) barcode.clone());
	}
	public void setIndex(int index) {
	}
	public Object getFieldValue() {
		return null;
	}
	public void setFieldValue(Object newValue) {
		// The image is cleared so the next paint renders the new text.
		applyValue(renderer, newValue);
		cachedImage = null;
		invalidate();
		repaint();
	}
	public void setSelectable(boolean selectable) {
	}
	public SceneNode getFormNode() {
		return barcode;
	}
	/**
	 * Unfreezes the bound value and detaches the listener. This does nothing when no value is bound.
	 */
	public void unbind() {	
		if (boundValue != null) 
		{
			boundValue.setFrozen(false);
			boundValue.removeValueUpdatedListener(listener);
			boundValue = null;	
			listener = null;
		}
	}
	public void bind(ValueNode value2) {

 		// Only ChoiceItem and BinaryField values bind; any other value is ignored.
 		if (value2 instanceof ChoiceItem || value2 instanceof BinaryField)
 		{
 			boundValue = value2;
 			PropHelper.setAttachmentProps(value2, this);
 			setFieldValue(boundValue.computeValue());
 			if (listener == null)
 			{
 				listener = new BarcodeImageListener(this);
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
 		// An unbound view counts as valid; a bound one follows its value's enabled flag.
 		if (boundValue != null)
 		{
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
		barcode = null;
		cachedImage = null;
		renderer = null;
		boundValue = null;
		listener = null;
	}
	public void setStyle(DataModule style) {
	}
}
