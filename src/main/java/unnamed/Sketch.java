/*
 * Holds one page's drawing data. It is built either from a GroupElement, which sets the page size
 * from its offsets and makes a fresh GraphicsState and a background-filling PageRenderer sized to
 * that page, or as a sketch linked to a GridNode by index, which takes its owner from the node.
 * createEmpty returns a bare instance flagged empty. dispose drops the renderer and style, unbinds
 * and clears each BoundControl child while ignoring their exceptions, then empties the child list.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public final class Sketch{

    private GroupElement page;

    private PageModel owner;
    private float width;
    private float height;
   
    private int originX = 0, originY = 0;

    private PageRenderer renderer = null;

    private GraphicsState style = null;

    private List children = new ArrayList();
 
    private boolean linked = false;
    private GridNode source = null;
    private boolean bound = false;
    private int sourceIndex = -1;
    private int index = -1;
    private int targetIndex = -1;
    private boolean landscape = false;
    private String title = "";
    private String label = "";
    private int priority = -1;
    private Rectangle2D bounds;
    private boolean empty = false;

    public Sketch(GroupElement currentElement, PageModel model){
            // title and label are empty strings.
            this.page = currentElement; // the element that this sketch is being constructed with
            this.owner = model;         // the model that owns it.
            // Width and height come from the element's offsets, and bounds starts at the origin
            // with that size; for example, offsets 600 and 800 give a 600 by 800 rectangle at 0,0.
            this.width = currentElement.getOffsetX();
            this.height = currentElement.getOffsetY();
            this.bounds = new Rectangle2D.Float(0, 0, width, height);
            style = new GraphicsState(0, 0);
            // The renderer is told to fill a white background. Its page size is set right away
            // because PageRenderer.paint fills pageBounds, which stays null until setPageSize
            // runs.
            renderer = new PageRenderer(true);
            renderer.setPageSize(width, height);
    }
    /**
     * Constructs a sketch from a grid node.
     */
    public Sketch(GridNode node, int i){
            // This constructor leaves page, width, height, renderer and style at their defaults,
            // so getRenderer and getStyle return null for linked sketches.
            linked = true;
            this.source = node;
            index = i;

            // A null node leaves owner null.
            if (source != null)owner = source.getOwner();
    }
    /**
     * A utility constructor used for generating empty sketches.
     */
    private Sketch(){
        super();
    }
    
   
    /**
     * Every field keeps its default except the empty flag, which isEmpty reports.
     */
    public static Sketch createEmpty(){
    	Sketch s = new Sketch();
    	s.empty = true;
    	return s;
    }
    
    public void dispose(){
    	
    	this.renderer = null;
    	this.style = null;
    	
    	for(Object element : children){
    		if(element instanceof BoundControl){
    			// unbind runs before clearBinding, and each call swallows its own exception so
    			// that one failing control does not stop the rest. Children that are not
    			// BoundControl are only dropped by clear.
    			closeQuietly((BoundControl)element);
    			disposeQuietly((BoundControl)element);
    		}
    		
    	}
    	
    	Object element = null;
    	children.clear();
    	
    }
    
    private void closeQuietly(BoundControl control){
    	try{
    		control.unbind();
    	}catch (Exception ex){
    		// ignore
    	}
    }
    
    private void disposeQuietly(BoundControl control){
    	try{
    		control.clearBinding();
    	}catch (Exception ex){
    		// ignore
    	}
    }
    
    public GroupElement getPage() {
        return page;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    
    public PageRenderer getRenderer() {
        return renderer;
    }

    public GraphicsState getStyle() {
        return style;
    }

    public PageModel getOwner() {
        return owner;
    }

    public List getChildren() {
        return children;
    }

    public boolean isLinked() {
        return linked;
    }
    
    public GridNode getSource() {
        return source;
    }

    public boolean isBound() {
        return bound;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }
    
    public int getIndex() {
        return index;
    }
    
    public int getTargetIndex() {
        return targetIndex;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }
    
    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * This sets only source, bound and sourceIndex; linked and index keep whatever they held
     * before.
     */
    public void bind(GridNode node, int index) {
        this.source = node;
        bound= true;
        sourceIndex = index;
        
    }
    public int getLabel() {
        return priority;
    }
    public Rectangle2D getPriority() {
        return bounds;
    }
   
    
    public boolean isEmpty(){
    	return empty;
    }
    
}
