/*
 * Shows a LabelRenderer barcode described by a LabelStyle, with a separate text label just above
 * it, and can also paint both directly from a style and a value. The constructor builds the
 * renderer and the label component. setScale resizes this component and may enlarge it around its
 * center to fit the rendered barcode. It also rescales the label and moves it into the nearest
 * JLayeredPane ancestor. bind accepts ChoiceItem, BinaryField and ObjectField values and registers
 * a LabeledBarcodeListener that passes each new computed result to setFieldValue, which shows the
 * label only while the renderer holds content.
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

public final class LabeledBarcodeComponent extends JComponent implements LayoutItem 
{
	private Theme2 config;
	private LabelStyle source;
	
	private java.awt.geom.Rectangle2D.Float bounds;
	private String text = "";
	private boolean ready = false;

	private double scaleX = 1;
	private double scaleY = 1;

	private Dimension size = null;
	private BufferedImage cachedImage = null;

	protected LabelRenderer renderer = null;
	protected ValueNode boundValue = null;
	protected int index = -1;
	/**
	 * Text label drawn above the barcode; setScale adds it to the nearest JLayeredPane ancestor
	 * rather than to this component.
	 */
	private CheckLinkComponent labelComponent = null;
	
	/**
	 * One theme shared by every label: black, 8-point, shadowed text with font style 0.
	 */
	private static Theme2 labelConfig = createLabelConfig();

	private LabeledBarcodeListener listener = null;
	
	public LabeledBarcodeComponent(Theme2 config, LabelStyle style) {
		this.config = config;
		this.source = style;
		text = style.getKeyName().intern();
		bounds = style.getBounds();
		ready = style.getEnabled();
		
		init();
	}
	
	private void init() {
		setOpaque(false);
		renderer = buildRenderer(source);
		labelComponent = createLabel(source, renderer);
	}
	private static Theme2 createLabelConfig() {
		ThemeSettings t = new ThemeSettings();
		t.setTextForeground(Color.BLACK);
		t.setFontSize(8);
		t.setFontStyle(0);
		t.setShadowed(true);
		return new Theme2(t);
	}
	private static CheckLinkComponent createLabel(LabelStyle style, LabelRenderer renderer) {
		
		TextStyleControl model = new TextStyleControl(style.getLabel());
		// The label model's font size of 10 is set separately from the shared theme's 8.
		model.setFontSize(10);
		model.setForeColor(style.getForegroundColor());
		
		// place the label just above the barcode
		java.awt.geom.Rectangle2D.Float bounds = style.getBounds();
		// The label is 9 units tall and sits 1 unit above the barcode, so a style at y 100 gives a
		// label at y 90.
		bounds.height = 9;
		bounds.y -= bounds.height + 1;
		model.setBounds(bounds);
		
		CheckLinkComponent labelComponent = new CheckLinkComponent(labelConfig, model);
		// The label starts hidden while the renderer has no content.
		labelComponent.setVisible(renderer.getLength() > 0);
		return labelComponent;
	}
	public static LabelRenderer buildRenderer(LabelStyle style) {

		LabelRenderer renderer = new LabelRenderer();		
		renderer.setItalic(style.getItalic());
		renderer.setBackgroundColor(style.getBackgroundColor());
		renderer.setForegroundColor(style.getForegroundColor());
		renderer.setBorderWidth(style.getBorderWidth());
		renderer.setErrorCorrection(style.getErrorCorrection());
		// The module size is truncated to an int, so 2.7 becomes 2.
		renderer.setModuleSize((int) style.getModuleSize());
		renderer.setFocusable(style.getFocusable());
		renderer.setIndent(style.getIndent());
		renderer.setQuietZone(style.getQuietZone());
		renderer.setTransparent(style.getTransparent());
		renderer.setOrientation(style.getOrientation());
		renderer.setColumnSpan(style.getColumnSpan());
		renderer.setRowSpan(style.getRowSpan());

		return renderer;
	}
	public void paintComponent(Graphics g) {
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
	public static void paintBarcode(Graphics g, Rectangle2D bounds, double scaleX, double scaleY, LabelStyle style, LabelRenderer renderer) {
		
		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive
		if (!renderer.isTransparent()) {
			g2d.setColor(renderer.getBackgroundColor());
			g2d.fill(bounds); // draw the solid background
		}
		// A renderer that failed to encode is greyed out instead of painted.
		if (renderer.isEncodingFailed()) {
			// grey out the area
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.fill(bounds);
		}
		else if (renderer.getLength() > 0) {
			// Any exception while sizing or painting is caught below and greys out the area
			// instead of propagating.
			try {
				Dimension d = renderer.getRenderedSize();
				// An enabled style stretches the barcode to fill the bounds on both axes,
				// overriding the passed scales. Bounds of 200 by 100 and a rendered size of 100 by
				// 50 give a scale of 2 by 2.
				if (style.getEnabled()) {
					scaleX = bounds.getWidth() / d.getWidth();
					scaleY = bounds.getHeight() / d.getHeight();
				}
				g2d.scale(scaleX, scaleY);
				renderer.paint(g2d); // render the barcode
			}
			catch (Exception e) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(bounds);
			}
		}
		g2d.dispose();
	}
	public static void paintModel(Graphics g, LabelStyle style, ValueNode value) {
		
		if (value == null) {
			return;
		}
		LabelRenderer renderer = buildRenderer(style);
		applyValue(renderer, value.computeValue());

		Rectangle2D.Float bounds = style.getBounds();

		Graphics2D g2d = (Graphics2D) g.create(); // clone the graphics primitive
			
		if (!renderer.isTransparent()) {
			g2d.setColor(renderer.getBackgroundColor());
			g2d.fill(bounds); // draw the solid background
		}
		// The background uses the style bounds in the caller's coordinates. After this translate,
		// the grey fills use a rectangle at the origin with the bounds' size.
		g2d.translate(style.getX(), style.getY());

		if (renderer.isEncodingFailed()) {
			// grey out the area
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.fill(new Rectangle2D.Float(0, 0, bounds.width, bounds.height));
		}
		else if (renderer.getLength() > 0) {
			// Scales default to 1, so a disabled style paints at its rendered size.
			double scaleX = 1;
			double scaleY = 1;
			try {
				Dimension d = renderer.getRenderedSize();
				if (style.getEnabled()) {
					scaleX = bounds.getWidth() / d.getWidth();
					scaleY = bounds.getHeight() / d.getHeight();
				}
				g2d.scale(scaleX, scaleY);
				renderer.paint(g2d); // render the barcode
			}
			catch (Exception e) {
				// grey out the area
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fill(new Rectangle2D.Float(0, 0, bounds.width, bounds.height));
			}
		}
		// A label component is built only to get its text model, and the text is painted on the
		// caller's graphics, not on the translated copy.
		CheckLinkComponent labelComponent = createLabel(style, renderer);
		CheckLinkComponent.paintText(g, (TextStyleControl)labelComponent.getFormNode(), labelConfig);
		g2d.dispose();
	}
	protected static void applyValue(LabelRenderer renderer, Object value) {

		// A null renderer, as after clearBinding, raises an exception with its own message;
		// otherwise the value is passed on as it is, of any type.
		if (renderer == null) {
			throw new NullPointerException("barcode is null");
		}
		renderer.setValue(value);
	}
	protected BufferedImage createImage() {
       try 
       {
		   // Falls back to the application frame's configuration while the component has none,
		   // which Swing reports before the component joins a displayed hierarchy.
		   GraphicsConfiguration gc = getGraphicsConfiguration();
			if (gc == null)
			{
				gc = AppState.getFrame().getGraphicsConfiguration();
			}
           BufferedImage image = gc.createCompatibleImage(getBounds().width, getBounds().height, Transparency.BITMASK);
			Graphics ig = image.getGraphics();
			// Paints at the component's current size; the passed scales apply only when the style
			// is disabled.
			paintBarcode(ig, new Rectangle2D.Double(0,0,getWidth(),getHeight()), scaleX, scaleY, source, renderer);
			// The image graphics is disposed once painting is done.
			ig.dispose();
			return image;
       }
       catch (OutOfMemoryError oome)
       {
           return null;
       }
    }
	/* Interface members */
	
	public Rectangle2D getRectangle() {
		return bounds;
	}
	
	public void setScale(double scaleX, double scaleY) {

		// Model bounds are scaled and truncated to component pixels before any enlargement.
		int x = (int) (bounds.getX() * scaleX);
		int y = (int) (bounds.getY() * scaleY);
		int w = (int) (bounds.getWidth() * scaleX);
		int h = (int) (bounds.getHeight() * scaleY);

		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		super.setBounds(x, y, w, h);
		
		// Errors while checking the rendered size are swallowed, leaving the scaled bounds set
		// above.
		try
		{
			// grow around the center when the rendered barcode does not fit
			if (!source.getEnabled() && renderer.getLength() > 0)
			{
				Rectangle r = getBounds();
				Dimension d = renderer.getRenderedSize();
				if (d.width > r.width || d.height > r.height)
				{
					// The offsets use integer division before widening to double, so an odd excess
					// of 41 gives 20. Bounds (50, 50, 100, 40) with a rendered size of 140 by 60
					// become (30, 40, 140, 60).
					double xDiff = (d.width - r.width) / 2;
					double yDiff = (d.height - r.height) / 2;
					super.setBounds((int) (r.getX() - xDiff), (int) (r.getY() - yDiff), d.width, d.height);
				}
			}
		}
		catch (Exception e) {
		}
		// The image is dropped after any enlargement so the next image matches the final size.
		cachedImage = null;
		
		if (labelComponent != null) {
			labelComponent.setScale(scaleX, scaleY);
			// The label is moved only when this component has a parent and the label does not
			// already share it; it goes to the nearest JLayeredPane ancestor, if there is one.
			if (getParent() != null && !getParent().equals(labelComponent.getParent())) {
				JComponent parent = findLayeredPane();
				if (parent != null) {
					parent.add(labelComponent);
				}
			}
		}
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
		// Writes the moved rectangle back to the style; the label component is not moved here.
		bounds.y += r;
		source.setBounds(bounds);
	}
	public void shiftHorizontal(float r) {
		bounds.x += r;
		source.setBounds(bounds);
	}
	public Object clone()
	{
		// The copy builds its own renderer and label from the cloned style and starts unbound.
		return new LabeledBarcodeComponent(config, (LabelStyle) source.clone());
	}
	public void setIndex(int index) {
	}
	public Object getFieldValue() {
		return null;
	}
	public void setFieldValue(Object newValue) {
		applyValue(renderer, newValue);
		cachedImage = null;
		if (labelComponent != null) {
			// The label is shown only while the renderer holds content after the new value.
			labelComponent.setVisible(renderer.getLength() > 0);
		}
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
			boundValue.setFrozen(false);
			boundValue.removeValueUpdatedListener(listener);
			boundValue = null;	
			listener = null;
		}
	}
	public void bind(ValueNode value2) {

 		// ObjectField values are accepted here as well as ChoiceItem and BinaryField; any other
 		// value is ignored.
 		if (value2 instanceof ChoiceItem || value2 instanceof BinaryField || value2 instanceof ObjectField)
 		{
 			boundValue = value2;
 			PropHelper.setAttachmentProps(value2, this);
 			setFieldValue(boundValue.computeValue());
 			if (listener == null)
 			{
 				listener = new LabeledBarcodeListener(this);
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
	public void setClickable(boolean clickable, MouseListener listener) {
	}

	public void setReadOnly(boolean readOnly) {
	}
	public boolean isTableCell() {
		return false;
	}

	public void setTableCell(boolean tableCell) {
	}
	
	private JComponent findLayeredPane() {
		// Walks up from the parent and returns the first JLayeredPane ancestor, or null when there
		// is none.
		JComponent component = (JComponent) getParent();
		while (component != null) {
			if (component instanceof JLayeredPane) {
				return component;
			}
			component = (JComponent) component.getParent();
		}
		return null;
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
