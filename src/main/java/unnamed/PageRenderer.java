package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.ImagingOpException;
import java.util.Vector;

/**
 *  A simple class that is used to turn 2D shapes into graphical representation for display on a Screen, GUI or ...
 *  A Renderer object draws or fills 2D shapes and images, It uses styles or attributes that are passed to Paint methods.
 */
public final class PageRenderer{
	/**
	 * Draws queued shapes and images onto a page. By default the page is first filled with white.
	 */
	public PageRenderer(){

	}
	
	/**
	 * With false, paint leaves the page area unfilled, so only the background image or earlier
	 * drawing shows through.
	 */
	public PageRenderer(boolean fillBackground){
		this.fillBackground = fillBackground;
	}
	
	// pageWidth, pageHeight : the width and height of the page size.
	private float pageWidth = 0F, pageHeight = 0F;
	
	// the shapes, areas and images that will be painted
	private Vector shapes = new Vector(2000);
	// if true then fill backgorund of the Panel with white, otherwise should paint another background
	private boolean fillBackground = true;
	
	// the styles and types of each shape that should be painted.
	private Vector styles = new Vector(2000);
	/**
	 * shapes, styles and itemTypes are parallel lists indexed together. Every add appends to all
	 * three so the indices stay aligned.
	 */
	private IntList itemTypes = new IntList(2000);

	private Rectangle2D pageBounds = null;
	private Image backgroundImage = null;
	
	public void setBackgroundImage(Image image){
		this.backgroundImage = image;
	}
	
	private final void fillArea(Area area, GraphicsState state, Graphics2D graph){
		int st = state.getPaintMode();
		// Bit 2 selects the fill paint and bit 1 the stroke paint. When both are set the stroke
		// paint wins because it is applied last. With neither bit set, the current paint is used.
		if ((st & 2) == 2){
			graph.setPaint(state.getFillPaint());
		}
		if ((st & 1) == 1){
			graph.setPaint(state.getStrokePaint());
		}
		graph.fill(area);
	}
	
	private final void drawImageItem(Image img, GraphicsState state, Graphics2D graph){
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		int x = (int)state.x;
		int y = (int)state.y;
		AffineTransform trs = new AffineTransform();
		
		if(h > 1){
			trs.translate(w, h);
			trs.scale(1, -1);
			trs.translate(-pageWidth, 0);
		}
		AffineTransformOp op = new AffineTransformOp(trs, QualityRenderingHints.hints);
		
		Composite savedComposite = graph.getComposite();
		// An alpha of -1 means keep the current composite. The saved composite is always restored
		// afterwards.
		if (state.getAlpha() != -1F){
			graph.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, state.getAlpha()));
		}
		graph.drawImage(img, state.getTransform() ,null);
		graph.setComposite(savedComposite);
	}
		
	
	private final boolean drawShape(Shape shape, GraphicsState state, Graphics2D graph){
		boolean restoreClip = false;
		Stroke saveTheStroke = graph.getStroke();
		graph.setStroke(state.getStroke());
		
		int renderMode = state.getRenderMode();
		Area savedShape = state.getClip();
		
		// The item clip narrows the device clip. Returning true tells paint to restore it.
		if (savedShape != null) {
			graph.clip(savedShape);
			restoreClip = true;
		}
						
		// Render mode 1 strokes, 2 fills and 3 does both, fill first so the outline stays on top.
		// Any other mode draws nothing.
		final boolean DOFILL = renderMode == 2 | renderMode == 3;
		final boolean DOSTROKE = renderMode == 1 | renderMode == 3;
		
		if (DOFILL){
			graph.setPaint(state.getFillPaint());
			graph.fill(shape);
		}
		if (DOSTROKE){
			graph.setPaint(state.getStrokePaint());
			graph.draw(shape);
		}
				
		graph.setStroke(saveTheStroke);
		
		return restoreClip;
	}
	/*
	 * Paints all the scene onto the canvas. 
     * @param graph - The canvas onto which the shapes will be painted. getGraphics() 
     */
	public void paint(Graphics2D graph){
		int size = shapes.size();
		
		int type = 0;
		
		Object shp;
		GraphicsState st ;
				
		graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graph.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// pageBounds is only set by setPageSize, so it must be called before painting.
		if (fillBackground) {
			graph.setColor(Color.white);
			graph.fill(pageBounds);
		}
		
		if (backgroundImage != null) {
			AffineTransform trs = new AffineTransform();
			// Stretches the image to the page. A 400x400 image on a 200x100 page scales by 0.5 and
			// 0.25.
			trs.scale(pageBounds.getWidth() / (double) backgroundImage.getWidth(null), pageBounds.getHeight() / (double) backgroundImage.getHeight(null));
			try {
				graph.drawImage(backgroundImage, trs, null);
			} catch (ImagingOpException e) {
			}
		}
		
		// the clip of the device.
		Area clip = graph.getClip() == null ? null : new Area(graph.getClip());
		
		for (int i = 0; i < size; i++){
			boolean restoreClip = false;
			type = itemTypes.get(i);
			// Types of zero or below are skipped.
			if(type > 0){ // type 1 is an area, 2 a shape, 3 an image
				shp = shapes.elementAt(i);
				st = (GraphicsState)styles.elementAt(i);
				if (type == 2){
					restoreClip  = drawShape((Shape)shp, st, graph);
				}else if (type == 1){
					fillArea((Area)shp, st, graph);
				}else if (type == 3){
					drawImageItem((Image)shp, st, graph);
				}
			}
			if (restoreClip)
				graph.setClip(clip);
		}
	}
	
	// This method is used to set up the coordinates used for drawing 
	public final void setPageSize(float pageWidth, float pageHeight){
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		pageBounds =new Rectangle2D.Float(0, 0, this.pageWidth, this.pageHeight);
	}
	
	public final void addImage(Image img, GraphicsState state){
		styles.add(state.clone());
		shapes.add(img);
		itemTypes.add(3);
	}
	
	// this method is used to add shapes, those shapes will be painted on canvas.
	public final void addShape(Shape shape, GraphicsState state){
		styles.add(state.clone());
		shapes.add(shape);
		itemTypes.add(2);
	}
}
