/*
 * Shows a BoxElement as a Swing child that paints a cached image of an AlignmentConstants render
 * model, plus a caption component placed just above the box. setScale maps the element's bounds to
 * pixels and can resize them to fit content. It also drops the cache and moves the caption into
 * the nearest JLayeredPane ancestor. bind accepts only ChoiceItem or BinaryField sources and feeds
 * their text or byte-array values through setFieldValue, which shows the caption only while the
 * render model has lines. OverlayUpdateListener repeats that on each source update until unbind.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.ChangeListener;

import com.beltavia.app.tool.AppState;

public final class OverlayComponent extends JComponent implements LayoutItem {
	private Theme2 context;
	private BoxElement model;
	private Rectangle2D.Float bounds;
	private String name = "";
	private boolean fitToBounds = false;
	/**
	 * Last factors given to setScale, used as the centring scale for non-editable content.
	 */
	private double scaleX = 1;
	private double scaleY = 1;
	private Dimension preferredSize = null;
	/**
	 * Null means stale: setScale and setFieldValue clear it, and the next paint rebuilds it.
	 */
	private BufferedImage cachedImage = null;
	protected AlignmentConstants renderModel = null;
	protected ValueNode source = null;
	protected int index = -1;
	/**
	 * Caption label above the box; setScale places it in the nearest layered pane rather than in
	 * this component's parent.
	 */
	private CheckLinkComponent overlay = null;
	/**
	 * Shared black, 8-point, shadowed theme for every caption, built once when the class loads.
	 */
	private static Theme2 defaultContext = createDefaultContext();
	private OverlayUpdateListener sourceListener = null;

    public OverlayComponent(Theme2 context, BoxElement model) {
		this.context = context;
		this.model = model;
		name = model.getKeyName().intern();
		bounds = model.getBounds();
		fitToBounds = model.isEditable();
		initialize();
	}

	private void initialize() {
		setOpaque(false);
		renderModel = createRenderModel(model);
		overlay = createOverlay(model, renderModel);
	}

	private static Theme2 createDefaultContext() {
		ThemeSettings t = new ThemeSettings();
		t.setTextForeground(Color.black);
		t.setFontSize(8);
		t.setFontStyle(0);
		t.setShadowed(true);
		return new Theme2(t);
	}

	/**
	 * The caption box is 14 high and ends one unit above the element, keeping its x and width: for
	 * a box at y 100 it spans y 85 to 99. It starts hidden unless the render model already has
	 * lines.
	 */
	private static CheckLinkComponent createOverlay(BoxElement model, AlignmentConstants renderModel) {
		TextStyleControl textControl = new TextStyleControl(model.getCaption());
		textControl.setFontSize(10);
		textControl.setDescription(model.getTooltip());
		Rectangle2D.Float bounds = model.getBounds();
		bounds.height = 14;
		bounds.y -= bounds.height + 1;
		textControl.setBounds(bounds);
		CheckLinkComponent overlay = new CheckLinkComponent(defaultContext, textControl);
		overlay.setVisible(renderModel.getLineCount() > 0);
		return overlay;
	}

	/**
	 * Copies the element's properties into a new render model one by one; the border colour serves
	 * as both foreground and border.
	 */
	public static AlignmentConstants createRenderModel(BoxElement model) {
		AlignmentConstants renderModel = new AlignmentConstants();
		renderModel.setForegroundColor(model.getBorderColor());
		renderModel.setBackgroundColor(model.getBackgroundColor());
		renderModel.setBorder(model.getBorderColor());
		renderModel.setFitted(true);
		renderModel.setHAlign(model.getHAlign());
		renderModel.setVAlign(model.getVAlign());
		renderModel.setStrokeWidth(model.getModuleSize());
		renderModel.setLocked(model.isLocked2());
		renderModel.setColumnSpan(model.getColumnSpan());
		renderModel.setRowSpan(model.getRowSpan());
		renderModel.setOffset(model.getOffset());
		renderModel.setFontSize(model.getErrorCorrectionPercent());
		renderModel.setTextMode(model.isTransparent());
		renderModel.setLineLimit(model.getLayers());
		renderModel.setVisible2(model.isVisible2());
		renderModel.setItalic(model.isItalic());
		return renderModel;
	}

	@Override
	public void paintComponent(Graphics g) {
		if(cachedImage == null) {
		    cachedImage = createImage();
		}
		if(cachedImage != null) {
		    g.drawImage(cachedImage, 0, 0, null);
		}
	}

	/**
	 * Works on a copy of the graphics; the background is filled unless the render model is
	 * transparent.
	 */
	public static void paintModel(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, BoxElement model, AlignmentConstants renderModel) {
		Graphics2D g2 = (Graphics2D)g.create();
		if(!renderModel.isTransparent()) {
			g2.setColor(renderModel.getBackgroundColor());
			g2.fill(bounds);
		}
		// Content is painted when a layer count is set (anything but -1) or lines exist.
		if(model.getLayers() != -1 || renderModel.getLineCount() > 0) {
			Dimension size = renderModel.getContentSize();
			// Editable elements stretch content to fill the box on each axis independently, so 200
			// by 50 bounds with 100 by 100 content give scales 2.0 and 0.5. Otherwise content
			// keeps the given scale and is centred: width 200 with content 100 at scale 1.5 shifts
			// it by 25.
			if(model.isEditable()) {
				scaleX = bounds.getWidth() / size.getWidth();
				scaleY = bounds.getHeight() / size.getHeight();
			} else {
				g2.translate((bounds.getWidth() - (size.getWidth() * scaleX)) / 2, (bounds.getHeight() - (size.getHeight() * scaleY)) / 2);
			}
			g2.scale(scaleX, scaleY);
			renderModel.paint(g2);
			// The highlight is filled after the content, so the light gray covers it.
			if(renderModel.isHighlighted()) {
				g2.setColor(Color.LIGHT_GRAY);
				g2.fill(bounds);
			}
		}
		g2.dispose();
	}

	public static void paintSource(Graphics g, BoxElement model, ValueNode source) {
		if(source == null) {
		    return;
		}
		// A fresh render model is built from the element, and the value is read now, independent
		// of any component's cache.
		AlignmentConstants renderModel = createRenderModel(model);
		Object value = source.computeValue();	
		applyValue(renderModel, value);
		Rectangle2D bounds = model.getBounds();
		Graphics2D g2 = (Graphics2D)g.create();
		// This fill happens before the translate, so it uses the element's bounds in the caller's
		// coordinates.
		if(!renderModel.isTransparent()) {
			g2.setColor(renderModel.getBackgroundColor());
			g2.fill(bounds);
		}
		g2.translate(model.getX(), model.getY());
		if(model.getLayers() != -1 || renderModel.getLineCount() > 0) {
			double scaleX = 1;
			double scaleY = 1;
			Dimension size = renderModel.getContentSize();
			// Same sizing rule as paintModel, except that non-editable content is centred at scale
			// 1.
			if(model.isEditable()) {
				scaleX = bounds.getWidth() / size.getWidth();
				scaleY = bounds.getHeight() / size.getHeight();
			} else {
				g2.translate((bounds.getWidth() - (size.getWidth())) / 2, (bounds.getHeight() - (size.getHeight() )) / 2);
			}
			g2.scale(scaleX, scaleY);
			renderModel.paint(g2);
			if(renderModel.isHighlighted()) {
				g2.setColor(Color.LIGHT_GRAY);
				g2.fill(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
			}
			// The caption is drawn on the caller's graphics, not the translated copy, so its
			// absolute position above the box applies.
			TextStyleControl textControl = (TextStyleControl)createOverlay(model, renderModel).getFormNode();
			CheckLinkComponent.paintText(g, textControl, defaultContext);
		}
		g2.dispose();
	}

    /**
     * Null clears the text, a String replaces it and a byte array becomes image data; any other
     * type changes nothing.
     */
    protected static void applyValue(AlignmentConstants renderModel, Object value) {
		if(value == null) {
			renderModel.setText("");
			return;
		}
		if(value instanceof String) {
			renderModel.setText((String)value);
			return;
		}
		if(value instanceof byte[]) {
		    renderModel.setImageData((byte[])value);
		}
    }

	protected BufferedImage createImage() {
		try {
			// Falls back to the application frame's configuration when the component is not yet
			// displayed; an image too large to allocate yields null, and the next paint tries
			// again.
			GraphicsConfiguration config = getGraphicsConfiguration();
			if(config == null) {
				config = AppState.getFrame().getGraphicsConfiguration();
			}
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
		// Pixel bounds are the model bounds times the factors, truncated toward zero.
		int x = (int)(bounds.getX() * scaleX);
		int y = (int)(bounds.getY() * scaleY);
		int width = (int)(bounds.getWidth() * scaleX);
		int height = (int)(bounds.getHeight() * scaleY);
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		super.setBounds(x , y, width, height);
		// Non-editable content with lines that overflows the pixel box sets the component to the
		// content size on both axes, centred on the old box, so an axis that fit can shrink: 40 by
		// 20 at 100,50 with 60 by 30 content becomes 60 by 30 at 90,45. The half-differences use
		// integer division, so a difference of 21 shifts by 10.
		if(!model.isEditable() && renderModel.getLineCount() > 0) {
			Rectangle currentBounds = getBounds();
			Dimension size = renderModel.getContentSize();
			if(size.width > currentBounds.width || size.height > currentBounds.height) {
				double dx = ((size.width - currentBounds.width) / 2);
				double dy = ((size.height - currentBounds.height) / 2);
				super.setBounds((int)(currentBounds.getX() - dx), (int)(currentBounds.getY() - dy), size.width, size.height);
			}
		}
		cachedImage = null;
		if(overlay != null) {
			overlay.setScale(scaleX, scaleY);
			// The caption is added to the nearest layered pane only while this component has a
			// parent that is not also the caption's parent; with no layered-pane ancestor it stays
			// unattached.
			if(getParent() != null && !getParent().equals(overlay.getParent())) {
				JComponent layeredPane = findLayeredPane();
				if(layeredPane != null) {
					layeredPane.add(overlay);
				}
			}
		}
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
		// Moves the shared bounds and stores them back on the element; the pixel bounds follow at
		// the next setScale.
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
		// The copy gets a cloned element and the same theme, with no binding, scale or index.
		return new OverlayComponent(context, (BoxElement)model.clone());
	}

	@Override
	public void setIndex(int value) {
	}

	@Override
	public Object getFieldValue() {
		// Always null, even when bound; the bound value is held only in the render model.
		return null;
	}

	@Override
	public void setFieldValue(Object value) {
	    // Relayout and repaint are requested directly on the calling thread, and the caption is
	    // shown only while the new value produced lines.
	    applyValue(renderModel, value);
		cachedImage = null;
		if(overlay != null) {
			overlay.setVisible(renderModel.getLineCount() > 0);
		}
		invalidate();
		repaint();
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
		// Clears the source's frozen flag and removes the listener, so the next bind creates a new
		// one.
		if(source != null) {
			source.setFrozen(false);
			source.removeValueUpdatedListener(sourceListener);
			source = null;
			sourceListener = null;
		}
	}

	@Override
	public void bind(ValueNode node) {
		// Other node types are ignored, and a previous source is not unbound here; the current
		// value is applied before the listener is added.
		if(node instanceof ChoiceItem || node instanceof BinaryField) {
			source = node;
			PropHelper.setAttachmentProps(source, this);
			setFieldValue(source.computeValue());
			if(sourceListener == null) {
				sourceListener = new OverlayUpdateListener(this);
			}
			source.addValueUpdatedListener(sourceListener);
		}
	}

	@Override
	public String getControlId() {
	    return getFormNode().getDisplayName();
	}

	@Override
	public boolean isValueValid() {
		// Unbound means valid; a bound component is valid while its source is enabled.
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

	/**
	 * Walks up from the parent and returns the first JLayeredPane, or null when there is none.
	 */
	private JComponent findLayeredPane() {
		JComponent component = (JComponent)getParent();
		while(component != null) {
			if(component instanceof JLayeredPane) {
				return component;
			}
			component = (JComponent)component.getParent();
		}
		return null;
	}

	@Override
	public void clearBinding() {
		// Also releases the caption's bindings; the listener is not removed from the source, but
		// with source null it ignores updates.
		context = null;
		model = null;
		cachedImage = null;
		renderModel = null;
		source = null;
		if(overlay != null) {
			overlay.clearBinding();
			overlay = null;
		}
		sourceListener = null;
	}

	@Override
	public void setStyle(DataModule value) {
	}

}
