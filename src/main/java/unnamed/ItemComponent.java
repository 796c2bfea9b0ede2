/*
 * Shows a CheckElement as a lightweight Swing child that paints a cached image of a BarcodeBase
 * render model copied from the element at construction. setScale maps the element's bounds to
 * pixels and drops the cache, and the next paintComponent rebuilds it through createImage and
 * paintModel. bind accepts only ChoiceItem or BinaryField sources and pushes their current value
 * into the render model's text via setFieldValue. It then registers a ComponentUpdateListener that
 * repeats this on each update until unbind. The static paintModel and paintSource draw an element
 * without a component, and paintSource builds a fresh render model on each call.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.AppState;

/**
 * Draws a CheckElement through a BarcodeBase render model into a cached image. The cache is rebuilt
 * lazily on the next paint after a scale or value change.
 */
public final class ItemComponent extends JComponent implements LayoutItem {
	private Theme2 context;
	private CheckElement model;
	/**
	 * Taken from the model at construction; the shift methods change it in place and write it back
	 * with setBounds, and setScale derives the pixel bounds from it.
	 */
	private Rectangle2D.Float bounds;
	private String name = "";
	private boolean ready = false;
	/**
	 * Last factors given to setScale; createImage passes them to paintModel, where continuous
	 * elements may shrink them further.
	 */
	protected double scaleX = 1;
	protected double scaleY = 1;
	private Dimension preferredSize = null;
	/**
	 * Null means stale: setScale and setFieldValue clear it, and the next paint rebuilds it.
	 */
	private BufferedImage cachedImage = null;
	protected BarcodeBase renderModel = null;
	/**
	 * Bound value node, or null when unbound; ComponentUpdateListener reads it through the owner
	 * and does nothing while it is null.
	 */
	protected ValueNode source = null;
	/**
	 * Read and written only through getIndex2 and setIndex2; getIndex ignores it and returns -1.
	 */
	protected int index = -1;
	private ComponentUpdateListener listener = null;

    public ItemComponent(Theme2 context, CheckElement model) {
		this.context = context;
		this.model = model;
		this.name = this.model.getKeyName().intern();
		bounds = model.getBounds();
		initialize();
	}

	private void initialize() {
		setOpaque(false);
		renderModel = createRenderModel(model);
	}

	/**
	 * Copies the element's properties one by one into a new BarcodeBase whose text starts as the
	 * element's own text; a bound value later replaces that text through applyText.
	 */
	public static BarcodeBase createRenderModel(CheckElement model) {
		BarcodeBase renderModel = new BarcodeBase(model.getText());
		renderModel.barcodeType = model.getBarcodeType();
		renderModel.checkChar = model.getCheckChar();
		renderModel.bold = model.getBold();
		renderModel.fillColor = model.getFillColor();
		renderModel.barColor = model.getBarColor();
		renderModel.font = model.getFont();
		renderModel.offsetRatio = model.getIndentStep();
		renderModel.hangingIndent = model.getHangingIndent();
		renderModel.spaceAfter = model.getSpaceAfter();
		renderModel.spaceBefore = model.getSpaceBefore();
		renderModel.level = model.getRotation();
		renderModel.firstMarker = model.getFirstMarker();
		renderModel.secondMarker = model.getSecondMarker();
		renderModel.thirdMarker = model.getThirdMarker();
		renderModel.restartNumbering = model.getRestartNumbering();
		// The check character is shown only when both the show flag and the check-character flag
		// are set.
		renderModel.showCheckChar = model.getShowCheckChar() && model.getCheckChar();
		renderModel.scale = model.getScale();
		renderModel.labelOffset = model.getLabelOffset();
		renderModel.tabWidth = model.getTabWidth();
		renderModel.lineHeight = model.getLineHeight();
		renderModel.verticalAlign = model.getVerticalAlign();
		renderModel.ascending = model.getAscending();
		renderModel.descending = model.getDescending();
		renderModel.numberDigits = model.getNumberDigits();
		renderModel.numeralStyle = model.getNumeralStyle();
		return renderModel;
	}

	/**
	 * Rotation codes 1, 2 and 3 turn the graphics by 90, 180 and 270 degrees, then translate so
	 * content drawn from the origin lands back inside the box; for a 100 by 40 box, code 2 maps x
	 * in 0..100 to 100-x and y in 0..40 to 40-y. Any other code leaves the transform alone.
	 */
	private static Rectangle2D applyRotation(Graphics2D g2, byte rotation, Rectangle2D bounds) {
		switch(rotation) {
			case 1: {
				g2.rotate(Math.toRadians(90.0));
				g2.translate(0, -bounds.getWidth());
				break;
			}
			case 2: {
				g2.rotate(Math.toRadians(180.0));
				g2.translate(-bounds.getWidth(), -bounds.getHeight());
				break;
			}
			case 3: {
				g2.rotate(Math.toRadians(270.0));
				g2.translate(-bounds.getHeight(), 0);
				break;
			}
		}
		return rotateRect(rotation, bounds);
	}

	/**
	 * Gives the box in the rotated frame: codes 1 and 3 swap width and height, so a 100 by 40 box
	 * becomes 40 by 100, and coordinates are negated as in the switch; other codes return the
	 * values unchanged.
	 */
	private static Rectangle2D rotateRect(byte rotation, Rectangle2D bounds) {
		double x = bounds.getX();
		double y = bounds.getY();
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		switch(rotation) {
			case 1: {
				x = bounds.getX();
				y = -bounds.getY();
				width = bounds.getHeight();
				height = bounds.getWidth();
				break;
			}
			case 2: {
				x = -bounds.getX();
				y = -bounds.getY();
				width = bounds.getWidth();
				height = bounds.getHeight();
				break;
			}
			case 3: {
				x = -bounds.getX();
				y = bounds.getY();
				width = bounds.getHeight();
				height = bounds.getWidth();
				break;
			}
		}
		return new Rectangle2D.Double(x, y, width, height);
	}

	@Override
	public void paintComponent(Graphics g) {
		// When createImage returns null the cache stays null, so nothing is drawn and the build is
		// tried again on the next paint.
		if(cachedImage == null) {
		    cachedImage = createImage();
		}
		if(cachedImage != null) {
		    g.drawImage(cachedImage, 0, 0, null);
		}
	}

	public static void paintModel(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, CheckElement model, BarcodeBase renderModel) {
		// Empty text draws nothing at all, not even the fill colour.
		if(renderModel.text.length() <= 0) {
			return;
		}
		// Works on a copy so the rotation, scale and hints do not leak into the caller's graphics.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(model.getFillColor());
		// The background is filled before rotating, so it always covers the unrotated box.
		g2.fill(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
		applyRotation(g2, model.getRotation(), bounds);
		// Content size comes from the element's own bounds, not the pixel bounds passed in, so it
		// stays in model units while the scale maps it to pixels.
		Rectangle2D rotated = rotateRect(model.getRotation(), model.getBounds());

		renderModel.setSize((int)Math.round(rotated.getWidth()), (int)Math.round(rotated.getHeight()));
		Dimension size = renderModel.getContentSize();
		// Continuous elements shrink only on an axis where content overflows; with a rotated width
		// of 100, content width 200 and scaleX 1.5, scaleX becomes 0.75. Content that fits keeps
		// the given scale.
		if(model.getContinuous()) {
			if(rotated.getWidth() < size.getWidth()) {
				scaleX = scaleX * rotated.getWidth() / size.getWidth();
			}
			if(rotated.getHeight() < size.getHeight()) {
				scaleY = scaleY * rotated.getHeight() / size.getHeight();
			}
		}
		g2.scale(scaleX, scaleY);
		// Paint failures are printed and swallowed, so the graphics copy is still disposed and the
		// caller goes on painting.
		try {
			renderModel.paint(g2);
		} catch(Exception e) {
			e.printStackTrace();
		}
		g2.dispose();
	}

	public static void paintSource(Graphics g, CheckElement model, ValueNode source) {
		if(source == null) {
		    return;
		}
		// create up-to-date render model
		BarcodeBase renderModel = createRenderModel(model);
		// The value is read now, so the drawing reflects the source at call time regardless of any
		// component's cached image.
		Object value = source.computeValue();	
		applyText(renderModel, value);
		Rectangle2D.Float bounds = model.getBounds();
		Graphics2D g2 = (Graphics2D)g.create();
		// Moves the origin to the element's position because paintModel draws from 0,0, while
		// scale 1 keeps model units.
		g2.translate(model.getX(), model.getY());
		paintModel(g2, bounds, 1, 1, model, renderModel);
		g2.dispose();
	}

    /**
     * Null becomes empty text, which makes paintModel draw nothing; values other than null or a
     * String leave the current text as it was.
     */
    protected static void applyText(BarcodeBase renderModel, Object value) {
		if(value == null) {
			renderModel.text = "";
			return;
		}
		if(value instanceof String) {
			renderModel.text = (String)value;
			return;
		}
    }

	protected BufferedImage createImage() {
		try {
			// A component not yet in a displayed hierarchy has no configuration, so the
			// application frame's one is used instead.
			GraphicsConfiguration config = getGraphicsConfiguration();
			if(config == null) {
				config = AppState.getFrame().getGraphicsConfiguration();
			}
			// BITMASK transparency lets areas that paintModel leaves untouched stay see-through
			// when the image is drawn.
			BufferedImage image = config.createCompatibleImage(getBounds().width, getBounds().height, Transparency.BITMASK);
			paintModel(image.getGraphics(), new Rectangle2D.Double(0, 0, getWidth(), getHeight()), scaleX, scaleY, model, renderModel);
			return image;
		} catch(OutOfMemoryError e) {
			// Too big image. Paint nothing.
		}
		return null;
	}

	@Override
    public Rectangle2D getRectangle() {
		return bounds;
	}

	@Override
	public void setScale(double scaleX, double scaleY) {
		// Pixel bounds are the model bounds times the factors, truncated toward zero: x 10 and
		// width 55 at 1.5 give x 15 and width 82.
		int x = (int)(bounds.getX() * scaleX);
		int y = (int)(bounds.getY() * scaleY);
		int width = (int)(bounds.getWidth() * scaleX);
		int height = (int)(bounds.getHeight() * scaleY);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		super.setBounds(x , y, width, height);
		// The cached image has the old size, so it is dropped and rebuilt at the next paint.
		cachedImage = null;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	@Override
	public int getIndex() {
		return -1;
	}

	@Override
	public String getInternedName() {
		return name.intern();
	}
	
	@Override
	public void shiftVertical(float value) {
		// Moves the shared bounds and stores them back on the element; the component's pixel
		// bounds change only at the next setScale.
		bounds.y += value;
		model.setBounds(bounds);
	}

	@Override
	public void shiftHorizontal(float value) {
		bounds.x += value;
		model.setBounds(bounds);
	}

	@Override
    public Object clone() {
		// The copy gets a cloned element and the same theme, but no binding, scale or index.
		return new ItemComponent(context, (CheckElement)model.clone());
	}

	@Override
	public void setIndex(int value) {
	}

	@Override
	public Object getFieldValue() {
	    if(source != null) {
			return source.computeValue();
		}
		return null;
	}

	@Override
	public void setFieldValue(Object value) {
	    // The cache is cleared at once, while relayout and repaint are queued on the event
	    // dispatch thread, so those Swing calls run there whatever thread delivers the update.
	    applyText(renderModel, value);
		cachedImage = null;
	    SwingUtilities.invokeLater(new Runnable() {
		   	public void run() {
	    		invalidate();
	    		repaint();
		   	}
		});
	}

	@Override
	public void setSelectable(boolean value) {
	}

	@Override
	public SceneNode getFormNode() {
		return model;
	}

	@Override
	public void unbind() {
		// Only a bound component has anything to release: the source's frozen flag is cleared and
		// the listener removed before both references are dropped, so the next bind creates a new
		// listener.
		if(source != null) {
			source.setFrozen(false);
			source.removeValueUpdatedListener(listener);
			source = null;
			listener = null;
		}
	}

	@Override
	public void bind(ValueNode node) {
		// Other node types are ignored and leave any existing binding in place; a previous source
		// is not unbound here and would keep its listener.
		if(node instanceof ChoiceItem || node instanceof BinaryField) {
			source = node;
			PropHelper.setAttachmentProps(source, this);
			// The current value is applied before the listener is registered, so the component
			// shows data right away.
			setFieldValue(source.computeValue());
			if(listener == null) {
				listener = new ComponentUpdateListener(this);
			}
			source.addValueUpdatedListener(listener);
		}
	}

	@Override
	public String getControlId() {
	    return getFormNode().getDisplayName();
	}

	@Override
	public boolean isValueValid() {
		// An unbound component always reports a valid value; a bound one is valid while its source
		// is enabled.
		if(source != null) {
			return source.isEnabled();
		}
		return true;
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
	}

	@Override
	public int getIndex2() {
		return index;
	}

	@Override
	public void setIndex2(int value) {
		this.index = value;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void setClickable(boolean value, MouseListener listener) {
	}

	@Override
	public void setReadOnly(boolean value) {
	}

	@Override
	public boolean isTableCell() {
		return false;
	}

	@Override
	public void setTableCell(boolean value) {
	}

	@Override
	public void clearBinding() {
		// Drops every reference without removing the listener from the source; a listener still
		// registered then sees a null source and ignores updates.
		context = null;
		model = null;
		renderModel = null;
		source = null;
		listener = null;
	}

	@Override
	public void setStyle(DataModule value) {
	}

}
