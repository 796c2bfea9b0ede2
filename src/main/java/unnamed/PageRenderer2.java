package unnamed;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import com.beltavia.app.tool.AppState;

/**
 * Renders the groups of a document into sketch items and creates
 * the components of a page.
 */
public final class PageRenderer2 {
    
    /**
     * Render a vector graphic document into a Renderer and returns
     * the sketch items.
     *
     * @param doc document to be rendered
     * @param conf graphics configuration to use
     * @return list of sketch items
     */
    public static ArrayList collectRenderItems(final Document2 doc, final GraphicsConfiguration conf) {
        // create a list for the rendered items
        final ArrayList list= new ArrayList();
        
        // render page
        renderCore(null, doc, list, null, conf, false, true, false, -1);
        
        // return list of rendered items
        return list;
    }
    
    /**
     * Render a vector graphic document into a Renderer and returns
     * the sketch items.
     *
     * @param doc document to be rendered
     * @param conf graphics configuration to use
     * @param index index of item to render
     * @return list of sketch items
     */
    public static ArrayList collectRenderItemsAt(final Document2 doc, final GraphicsConfiguration conf, final int index) {
        // create a list for the rendered items
        final ArrayList list= new ArrayList();
        
        // render page
        renderCore(null, doc, list, null, conf, false, true, false, index);
        
        // return list of rendered items
        return list;
    }
    
    /**
     * Render a vector graphic document into a Renderer and returns
     * the sketch items.
     *
     * @param sign flag that indicates the termination status
     * @param doc document to be rendered
     * @param list list of sketch items
     * @param hist history part of the document
     * @param conf graphics configuration
     */
    public static void renderInto(final ToggleFlag sign, final Document2 doc, final List list, final UndoHistory hist, final
    GraphicsConfiguration conf) {
        // render page
        renderCore(sign, doc, list, hist, conf, false, false, false, -1);
    }
    
    /**
     * Core for rendering document into a Sketch.
     *
     * @param sign flag, indicating the termination status of the rendering process
     * @param doc document to be rendered
     * @param list list of sketch items
     * @param hist history part of the document
     * @param conf graphics configuration
     * @param shareLayout flag that indicates to use the document's layout instead of a copy
     * @param print only load print items
     * @param skipLayers skip the layer assignment in print mode
     * @param index which page should be rendered, -1 for all
     */
    private static void renderCore(final ToggleFlag sign, final Document2 doc, final List list, final UndoHistory hist, final

    GraphicsConfiguration conf, boolean shareLayout, final boolean print, final boolean skipLayers, final int index) {
        // check for missing document or configuration
        if(doc == null || conf == null) return;
        
        // get layout
        Project layout= null;
        
        // check for shared layout
        if(shareLayout == true) { layout= doc.getLayout(); }
        
        // check for layout
        else { layout= new Project(doc.getLayout()); }
        // Layer indices are handed out in visiting order and only to pages that take part, so they
        // stay consecutive while skipped pages get -1. In print mode, with pages 0 to 3 of which
        // only 1 and 3 are printable, those two get layers 0 and 1. When skipLayers is set in print
        // mode, or when shareLayout is set outside print mode, the layer index of the page is left
        // untouched.
        int layer = 0;
        
        // layering
        for(int i= 0; i < doc.getObjectCount() && !isCancelled(sign); i++) {
            // get page from layout
            PageModel page= null;
            
            // check for layout
            if(layout != null) { page= layout.getPage(i); }
            
            // check page for null
            if(page != null) {
                // check for print mode
                if(print == true) {
                    // check for layer assignment
                    if(skipLayers == false) {
                        // reset layer
                        page.setLayerIndex(-1);
                        
                        // check for printable page and associate layer
                        if(page.isPrintable() == true && (index==-1 ||
                        index==i)) {
                            // register next layer
                            page.setLayerIndex(layer++);
                        }
                        
                        // skip page
                        else continue;
                    }
                }
                
                // check for document mode
                else if(shareLayout == false) {
                    // check for semantic auto-definition
                    if(page.isVisible() == true || AppState.isEnabled()) {
                        // register next layer
                        page.setLayerIndex(layer++);
                    }
                    
                    // no mapping
                    else {
                        // In document mode a page that is neither visible nor enabled through
                        // AppState gets -1 and is skipped. Its group is not rendered and nothing
                        // is added to the list or the history.
                        page.setLayerIndex(-1);
                        
                        // skip page
                        continue;
                    }
                }
            }
            
            // a group missing from the layout has no page to render into: skip it
            else continue;
            
            // get group
            final GroupElement group= doc.getObject(i);
            
            // setup drawing context
            final Sketch ctxt= new Sketch(group, page);
            
            // remove clip mask
            ctxt.getStyle().setClipMask((Area)null);
            
            // setup group boundings
            group.setBounds(new Rectangle2D.Float(group.getOffsetX() / 2.0f, group.getOffsetY() / 2.0f, 1.0f, 1.0f));
            
            // check for image
            if(page.hasImageName() == true) {
                // create image
                final Image image= page.getImage();
                
                // check for image and draw
                if(image != null) {
                    // render image
                    ctxt.getRenderer().setBackgroundImage(image);
                    
                    // change bounds
                    group.setBounds(new Rectangle2D.Float(0, 0, group.getOffsetX(), group.getOffsetY()));
                }
            }
            
            // layering
            for(int j= 0; j < group.childCount() && !isCancelled(sign); j++) {
                // get element
                final Element3 elem= group.getChild(j);
                
                // get bounds of element
                Rectangle2D ebounds= null;
                
                // build path depending on type
                switch(elem.getType()) {
                    // path
                    case 1:
                        // fill path
                        boolean drawn= fillPath(doc, group, ctxt, (StyledElement)elem, print);
                        
                        // check all data are available
                        if(drawn == false) break;
                        
                        // get bounds of path
                        if(((StyledElement)elem).isHidden() == false) {
                            // A hidden path only sets a clip, so its bounds never widen the group.
                            // When fillPath returns false, ebounds stays null. A path that covers
                            // the whole group does not store new bounds in fillPath, so getBounds
                            // returns what the element held before.
                            ebounds= elem.getBounds();
                        }
                        
                        // A path with zero width or height, such as a straight horizontal line,
                        // counts as empty and is not merged below.
                        break;
                        
                    // text (bounds are available)
                    case 2:
                        // draw text
                        drawText(doc, group, ctxt, (TextItem)elem);
                        
                        // get bounds of text
                        ebounds= elem.getBounds();
                        // Every merge below unions with the current group bounds. These start as a
                        // 1×1 box at half the group offset, or as the full offset box after a page
                        // image, so that seed box is always part of the result. An offset of
                        // 200×100 seeds (100, 50, 1, 1). Text bounds are merged even when the text
                        // was not drawn.
                        break;
                        
                    // image
                    case 3:
                        doc.getColorCount();
                        
                        // get image of element
                        final PlacedImage image= doc.findColor((TransformElement)elem);
                        
                        // check for image
                        if(image != null) {
                            // draw image
                            drawImage(doc, group, ctxt, image, conf);
                        }
                        // Placed images leave ebounds null, so they never widen the group bounds.
                        break;
                        
                    // reset clip
                    case 8:
                        // reset clip mask
                        ctxt.getStyle().setClipMask((Area)null);
                        // Clearing applies only to the elements that follow, because elements are
                        // handled in list order. The element contributes no bounds.
                        break;
                        
                    // ignored element type
                    case 7:
                        // ignore
                        break;
                    
                    // unknown element type
                    default: {
                        // report unknown type
                        throw new AssertionError(elem.getType());
                    }
                }
                
                // check for bounds
                if(ebounds != null && ebounds.isEmpty() == false) {
                    // create new rectangle
                    final Rectangle2D.Float rect= new Rectangle2D.Float();
                    
                    // get union
                    Rectangle2D.union(group.getBounds(), ebounds, rect);
                    
                    // set unified bounds
                    group.setBounds(rect);
                }
            }
            
            // get bounds of group
            final Rectangle2D grect= group.getBounds();
            
            // normalize to positive range
            if(grect.getX() < 0.0 && grect.getY() < 0.0) {
                // A negative origin is moved to 0 and the extent is shortened by the same amount,
                // which keeps the right or bottom edge fixed. x = -5 with width 20 becomes x = 0
                // with width 15. grect still holds the bounds from before this step, so the 1×1
                // check below tests the unclamped size.
                group.setBounds(new Rectangle2D.Float(0.0f, 0.0f, (float)(grect.getWidth() + grect.getX()), (float)(grect.getHeight() + grect.getY())));
            }
            
            // normalize to positive range
            else if(grect.getX() < 0.0) {
                // Only x is negative here, so y and the height stay as they are.
                group.setBounds(new Rectangle2D.Float(0.0f, (float)grect.getY(), (float)(grect.getWidth() + grect.getX()), (float)grect.getHeight()));
            }
            
            // normalize to positive range
            else if(grect.getY() < 0.0) {
                // Only y is negative here, so x and the width stay as they are. A group whose
                // bounds are still exactly the 1×1 seed then falls back to the full offset box,
                // before components are merged and the result is clamped to the page size.
                group.setBounds(new Rectangle2D.Float((float)grect.getX(), 0.0f, (float)grect.getWidth(), (float)(grect.getHeight() + grect.getY())));
            }
            
            // check for empty bounds
            if(grect.getWidth() == 1.0f && grect.getHeight() == 1.0f) {
                // set bounds from group size
                group.setBounds(new Rectangle2D.Float(0.0f, 0.0f, group.getOffsetX(), group.getOffsetY()));
            }
            
            // add components
            PageRenderer2.addComponents(ctxt.getOwner(), ctxt.getChildren(), group);
            
            // get bounds
            final Rectangle2D bbounds= group.getBounds();
            
            // limit boundings to page size
            group.setBounds(new Rectangle2D.Float((float)bbounds.getX(),
            (float)bbounds.getY(), (float)Math.min(bbounds.getWidth(),
            ctxt.getOwner().getPageWidth()),
            (float)Math.min(bbounds
            .getHeight(), ctxt.getOwner().getPageHeight())));
            
            // setup clip
            ctxt.getStyle().setClip(new Area(group.getBounds()));
            
            // check for termination
            if(isCancelled(sign) == true) {
                // skip item
                continue;
            }
            
            // add item to list
            list.add(ctxt);
            
            // add item to history
            if(hist != null) {
                // register frame
                hist.add();
                
                // check for first page
                if(i == 0) {
                    // One history frame is registered per item added to the list. When page 0 is
                    // added, the history moves to the first frame. If page 0 was skipped or
                    // rendering was cancelled, that move never happens.
                    hist.goTo(0);
                }
            }
        }
    }
    
    /**
     * Fill path into rendering context
     *
     * @param doc document to which the path belongs
     * @param group parent shape of the path
     * @param ctxt rendering context
     * @param elem element to be processed
     * @param print print mode
     * @return false, if the path was skipped
     */
    private static boolean fillPath(final Document2 doc, final GroupElement group, final Sketch ctxt, final StyledElement elem, final boolean print) {
        // retrieve path of element
        final PathIterator iter= elem.getSettings().getPathIterator(null);
        
        // check all data are available
        if(iter == null) return false;
        
        // create general path from iterator
        final GeneralPath path= new GeneralPath();
        
        // set filltype
        path.setWindingRule(elem.getStyle());
        
        // append path iterator to path
        path.append(iter, false);
        
        // get fill style of draw element
        final FillStyle fstyle= doc.getResource(elem.getLength());
        
        // check whether the path covers the group
        final boolean cover= boundsCover(path, group.getOffsetX(), group.getOffsetY());
        
        // check for priority refresh
        if(elem.isHidden() == false) {
            // estimate the render bounds
            final Rectangle2D bounds= path.getBounds();
            
            // check for priority
            if(ctxt.getPriority().intersects(bounds) == false) {
                // quit handling
                return false;
            }
            
            // skip big items for printing if not in auto size mode
            if(print && cover
            && ctxt.getOwner().getOwner().isWrapping() == false) {
                // quit handling
                return false;
            }
            
            // shadow and glow used
            if(fstyle.hasGlow() && fstyle.hasShadow()) {
                // select corresponding mode
                ctxt.getStyle().setPaintMode(3);
            }
            
            // glow used
            else if(fstyle.hasGlow()) {
                // select mode
                ctxt.getStyle().setPaintMode(2);
            }
            
            // draw shadow
            else if(fstyle.hasShadow()) {
                // select mode
                ctxt.getStyle().setPaintMode(1);
            }
            
            // check for glow
            if(fstyle.hasGlow()) {
                // check back type
                switch(fstyle.getFillType()) {
                    // color
                    case 1:
                        // select color
                        ctxt.getStyle().setFillColor(fstyle.getBackColor());
                        // For glow, the switch uses the fill type but takes its paint from the
                        // back color or back gradient. An unlisted fill type sets no paint.
                        break;
                    
                    // gradient
                    case 2:
                        // select gradient
                        ctxt.getStyle().setFillGradient(fstyle.getBackGradient());
                        break;
                    
                    // texture
                    case 3:
                        // (un)implemented behavior
                        System.err.println("Texture Paint is not yet implemented");
                        // Texture only logs a warning here and the path is still drawn. drawText
                        // throws an AssertionError instead.
                        break;
                }
            }
            
            // check for shadow
            if(fstyle.hasShadow()) {
                // check fill type
                switch(fstyle.getBackType()) {
                    // color
                    case 1:
                        // select color
                        ctxt.getStyle().setStrokeColor(fstyle.getFillColor());
                        // For shadow, the switch uses the back type but sets the stroke from the
                        // fill color or fill gradient.
                        break;
                    
                    // gradient
                    case 2:
                        // select gradient
                        ctxt.getStyle().setStrokePaint(fstyle.getFillGradient());
                        break;
                    
                    // texture
                    case 3:
                        // (un)implemented behavior
                        System.err.println("Texture Paint is not yet implemented");
                        // After this switch the stroke width carries the shadow x offset and the
                        // dash offset carries the blur radius. Both, along with the opacity, are
                        // set for every back type, including unlisted ones.
                        break;
                }
                
                // set shadow offset
                ctxt.getStyle().setStrokeWidth(fstyle.getOffsetX());
                
                // set blur radius
                ctxt.getStyle().setDashOffset(fstyle.getBlurRadius());
                
                // set blending opacity
                ctxt.getStyle().setOpacity(fstyle.getOpacity());
            }
            
            // draw path
            ctxt.getRenderer().addShape(path, ctxt.getStyle());
        }
        
        // hidden mask
        if(elem.isHidden() == true) {
            // create shape by path
            ctxt.getStyle().setClip(new java.awt.geom.Area(path));
        }
        
        // store bounds unless the path covers the whole group
        if(cover == false) {
            // set bounds
            elem.setBounds(path.getBounds2D());
        }
        
        // no error
        return true;
    }
    
    /**
     * Check whether the rounded bounds of the path cover the given size.
     */
    private static boolean boundsCover(final GeneralPath path, final float ox, final float oy) {
        final Rectangle2D bounds= path.getBounds2D();
        // Sizes are rounded to whole units first. A width of 99.6 covers an offset of 100 because
        // both round to 100, but 99.4 does not.
        final float bw= Math.round(bounds.getWidth());
        final float bh= Math.round(bounds.getHeight());
        final float dw= Math.round(ox);
        final float dh= Math.round(oy);
        
        // Only sizes are compared, never positions, and both dimensions must reach the group
        // offset. A wider but shorter path does not count as covering. In print mode a covering
        // path is skipped unless the owner serializes metadata, and in any mode a covering path
        // keeps its old bounds.
        return bw >= dw && bh >= dh;
    }
    
    /**
     * Draw text.
     */
    private static void drawText(final Document2 doc, final GroupElement group, final Sketch ctxt, final TextItem elem) {
        // get word map from document
        final Zone map= doc.getPageData(elem.getGroup());
        
        // get text of element
        final String text= elem.getLabel();
        
        // get element transform
        final AffineTransform texform= elem.getTransform();
        
        // calculate dpi scale
        final double dpis= Math.sqrt(texform.getShearY() * texform.getShearY() + texform.getScaleY() * texform.getScaleY());
        
        // dpi scaling of opacity
        final float dopc= (float)(elem.getOpacity() * dpis);
        
        // target line
        final int h= map.getLevel();
        
        // create general path
        GeneralPath gp= new GeneralPath(GeneralPath.WIND_NON_ZERO);
        
        // Glyphs start at the element anchor. After each character the anchor moves to stored
        // offset k+1 when the element is locked. Otherwise it moves right by the element height
        // for a space, or by the width for any other character, plus the glyph spacing. The
        // spacing stays 0 for characters not in the map.
        elem.getAnchor();
        
        // base anchor
        Point2D bp= elem.getAnchor();
        
        // render characters
        for(int k= 0; k < text.length(); k++) {
            // get character
            char ch= text.charAt(k);
            
            // character spacing
            float cs= 0.0f;
            
            // check word map for character
            if(map.containsItem(ch) == true) {
                // get merge global transform
                final AffineTransform type3= group.getEndTransform();
                
                // pre concatenation of start transform
                type3.preConcatenate(group.getStartTransform());
                
                // The combined matrix is start × end × texform. A glyph point therefore goes
                // through the text transform first, then the end transform, then the start
                // transform. Changing the pre/post order changes the result, because matrix
                // products do not commute.
                type3.concatenate(texform);
                
                // create shift transform
                final AffineTransform jump= new AffineTransform(0.0, 0.0, 0.0, 0.0, bp.getX(), bp.getY());
                
                // concatenate shift transform
                jump.preConcatenate(type3);
                
                // get transform
                final float tx= (float)jump.getTranslateX();
                // tx and ty are the anchor bp mapped through type3. jump has a zero linear part,
                // so only its translation survives the product. Example: type3 scales by 2 and
                // translates by (10, 0), and bp = (3, 4); then tx = 16 and ty = 8. In the flagged
                // branch below, the two y transforms together reduce to y → -y (y = 3 with h = 10
                // gives 7, then -3), and the result is then scaled by 1/h. In the other branch,
                // 1000/h followed by 0.001 also gives a net scale of 1/h (h = 50 gives 20 × 0.001
                // = 0.02). An h of 0 makes both scales infinite.
                final float ty= (float)jump.getTranslateY();
                
                // get matrix
                final double[] matrix= new double[6];
                
                // set matrix
                type3.getMatrix(matrix);
                
                // get vector symbol
                final Item2 cell= map.getItem(ch);
                
                // character spacing
                cs= cell.getValue();
                
                // get character path
                PathIterator ci= cell.getPayload().getPathIterator(null);
                
                // check for non-empty path
                if(ci != null) {
                    // create new general path
                    final GeneralPath cp= new GeneralPath();
                    
                    // append path
                    cp.append(ci, false);
                    
                    // check special information
                    if(map.isFlagged() == true) {
                        // translate to pseudo baseline
                        cp.transform(new AffineTransform(1.0f, 0.0f, 0.0f, -1.0f, 0.0f, h));
                        
                        // translate
                        cp.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, -h));
                        
                        // scale to target transform
                        AffineTransform scale= new AffineTransform(matrix[0], matrix[1], matrix[2], matrix[3], tx, ty);
                        
                        // scale by line level
                        scale.scale(1.0f / h, 1.0f / h);
                        
                        // apply transform
                        cp.transform(scale);
                        
                        // release reference
                        scale= null;
                    }
                    
                    else {
                        // setup base vector
                        float ly=map.getPosY();
                        
                        // check for flipped
                        if(matrix[0] < 0.0f && matrix[1] == 0.0f) {
                            // invert vector line
                            ly=map.getCount()-map.getLevel()+map.getPosY();
                        }
                        
                        // translate to pseudo baseline
                        cp.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, -ly));
                        
                        // scale to 1000 units per level
                        cp.transform(new AffineTransform(1000f/h,0.0f,0.0f,1000f/h,0.0f,0.0f));
                        
                        // scale to target transform
                        AffineTransform scale= new AffineTransform(matrix[0], matrix[1], Math.abs(matrix[2]),
                                                                      Math.abs(matrix[3]), tx, ty);
                        
                        // scale back from 1000 units
                        scale.scale(0.001f, 0.001f);
                        
                        // apply transform
                        cp.transform(scale);
                        
                        // release reference
                        scale=null;
                    }
                    
                    // append glyph
                    gp.append(cp,false);
                    
                    // release reference
                    ci=null;
                }
            }
            
            // check for locked
            if(elem.isLocked() == true) {
                // set base anchor of text
                bp=elem.getOffset(k+1);
            }
            
            // set base anchor of text
            else {
                // set base anchor of text
                float xa= (ch == ' ' ? elem.getHeight() : elem.getWidth());
                
                // increment and consider offset
                float xb= (float)(bp.getX() + (xa + cs));
                
                // set base anchor of text
                bp=new Point2D.Float(xb, (float)bp.getY());
            }
        }
        
        // get fill style of draw element
        final FillStyle fstyle= doc.getResource(elem.getLayer());
        
        // fill path
        if(elem.isVisible() == false) {
            // estimate the render bounds
            final Rectangle2D bounds= gp.getBounds();
            
            // check for priority
            if(ctxt.getPriority().intersects(bounds) == false) {
                // quit handling
                return;
            }
            
            // shadow and glow used
            if(fstyle.hasGlow() && fstyle.hasShadow()) {
                // select corresponding mode
                ctxt.getStyle().setPaintMode(3); // select
            }
            
            // glow used
            else if(fstyle.hasGlow()) {
                // select mode
                ctxt.getStyle().setPaintMode(2); // select
            }
            
            // draw shadow
            else if(fstyle.hasShadow()) {
                // select mode
                ctxt.getStyle().setPaintMode(1); // select
            }
            
            // check for glow
            if(fstyle.hasGlow()) {
                // check back type
                switch(fstyle.getFillType()) {
                    // color
                    case 1:
                        // select color
                        ctxt.getStyle().setFillColor(fstyle.getBackColor()); // select
                        // Text is drawn only when the element is not visible and its glyph bounds
                        // intersect the priority area, as paths are. When text returns early here,
                        // its stored bounds are not updated.
                        break;
                    
                    // gradient
                    case 2:
                        // select gradient
                        ctxt.getStyle().setFillGradient(fstyle.getBackGradient()); // select
                        // Texture throws here, unlike fillPath, which only logs a warning.
                        break;
                    
                    // texture
                    case 3:
                        // (un)implemented behavior
                        throw new AssertionError("Texture Paint is not yet implemented");
                }
            }
            
            // check for shadow
            if(fstyle.hasShadow()) {
                // check fill type
                switch(fstyle.getBackType()) {
                    // color
                    case 1:
                        // select color
                        ctxt.getStyle().setStrokeColor(fstyle.getFillColor()); // select
                        break;
                    
                    // gradient
                    case 2:
                        // select gradient
                        ctxt.getStyle().setStrokePaint(fstyle.getFillGradient()); // select
                        // The shadow switch uses the same pairing as fillPath: the back type
                        // selects, and the fill color or fill gradient supplies the stroke.
                        break;
                    
                    // texture
                    case 3:
                        // (un)implemented behavior
                        throw new AssertionError("Texture Paint is not yet implemented");
                }
                
                // set shadow offset
                ctxt.getStyle().setStrokeWidth(fstyle.getOffsetX()); // set
                
                // set blur radius
                ctxt.getStyle().setDashOffset(fstyle.getBlurRadius()); // set
                
                // set blending opacity
                ctxt.getStyle().setOpacity(fstyle.getOpacity());
            }
            
            // draw glyph
            ctxt.getRenderer().addShape(gp, ctxt.getStyle()); // draw
        }
        
        // fill word
        if(elem.isVisible() == true) {}
        
        // store text bounds
        elem.setBounds(gp.getBounds2D());
        
        // release reference
        gp=null;
    }
    
    /**
     * Draw image.
     */
    private static void drawImage(final Document2 doc, final GroupElement group, final Sketch ctxt, final PlacedImage elem, final GraphicsConfiguration conf) {
        // define mask image
        BufferedImage mask= null;
        
        // get image dimensions
        final int wi= elem.getWidth();
        // The first matrix shrinks the pixel grid to a unit square, and princ then flips y as y' =
        // 1 - y. After that the element transform and the group start transform are applied, in
        // that order. With wi = 200 and hi = 100, pixel corner (200, 100) goes to (1, 1) and then
        // to (1, 0). A width or height of 0 makes the scale an infinite float.
        final int hi= elem.getHeight();
        
        // create displacement transform
        AffineTransform trans= new AffineTransform(1.0f / wi, 0.0f, 0.0f, 1.0f / hi, 0.0f, 0.0f);
        
        // transform to design
        final AffineTransform princ= new AffineTransform(1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f);
        
        // create scaling transform
        final AffineTransform scale= elem.getTransform();
        
        // create scaling transform
        final AffineTransform local= group.getStartTransform();
        
        // set displacement transform
        trans.preConcatenate(princ);
        
        // scale to pixel size
        trans.preConcatenate(scale);
        
        // set displacement transform
        trans.preConcatenate(local);
        
        // get image data
        byte[] data= elem.getImageData();
        
        // target image
        BufferedImage image= null;
        
        // check image
        if(data != null) {
            // pointer
            int k= 0;
            
            // create image array
            final int[] rgba= new int[wi * hi];
            
            // pointer
            int m= 0;
            
            // check for masked image
            try {
                // Both branches read three bytes per pixel, so data must hold at least 3 × wi × hi
                // bytes. A shorter array throws inside the loop and the catch below only logs it.
                // The image already exists at that point, so it is still drawn, and the pixels
                // that were never written keep the int default 0: transparent in the mask branch,
                // black in the RGB branch.
                if(elem.isMask() == true) {
                    // create destination image
                    image= conf.createCompatibleImage(wi, hi, BufferedImage.TYPE_INT_ARGB);
                    
                    // check image
                    if(image.getType() == BufferedImage.TYPE_CUSTOM) {
                        // create fallback explicitely
                        image= new BufferedImage(wi, hi, BufferedImage.TYPE_INT_ARGB);
                    }
                    
                    // create color
                    Color col= Color.BLACK;
                    
                    // get color from mask image
                    try {
                        // get color
                        col= elem.getColor();
                    }
                    
                    // catch errors
                    catch(final Exception thr) {
                        // ignore
                    }
                    
                    // In the mask branch only the first byte of each three-byte triple is tested.
                    // A zero byte gives an opaque pixel (alpha 0xFF) in the mask color; any other
                    // value gives a fully transparent pixel. For example, color (255, 0, 0) with
                    // byte 0 gives 0xFFFF0000. If getColor throws, the color stays black.
                    for(int i= 0; i < hi; i++) {
                        // render scan lines
                        for(int l= 0; l < wi; l++) {
                            // transparent, check for transparency
                            int alpha= (data[k] == 0 ? 0xFF000000 : 0x000000);
                            
                            // get mask value
                            k+= 3;
                            
                            // set pixel data
                            rgba[m++]= alpha + (col.getRed() << 16) + (col.getGreen() << 8) + col.getBlue();
                        }
                    }
                }
                
                // render into image
                else {
                    // create destination image
                    image= conf.createCompatibleImage(wi, hi, BufferedImage.TYPE_INT_RGB);
                    
                    // check image
                    if(image.getType() == BufferedImage.TYPE_CUSTOM) {
                        // create fallback explicitely
                        image= new BufferedImage(wi, hi, BufferedImage.TYPE_INT_RGB);
                    }
                    
                    // Pixels are read row by row, three bytes each in R, G, B order. Row 0 is the
                    // first row written by setRGB, since the scan size equals wi.
                    for(int i= 0; i < hi; i++) {
                        // render scan lines
                        for(int l= 0; l < wi; l++) {
                            // read color components
                            int v0= data[k++];
                            int v1= data[k++];
                            // Java bytes are signed, so each component is masked with 0xFF before
                            // shifting. Without the mask a byte of -1 would sign-extend to
                            // 0xFFFFFFFF and spill into the other channels; with it the byte
                            // becomes 255.
                            int v2= data[k++];
                            
                            // set pixel data
                            rgba[m++]= ((v0 & 0xFF) << 16) + ((v1 & 0xFF) << 8) + (v2 & 0xFF);
                        }
                    }
                }
            }
            
            // dump error
            catch(final Throwable thr) {
                // status message
                System.err.println("WARN! qfDocRenderer.DrawImage: " + thr);
            }
            
            // check for image and mask
            if(image != null) {
                // update pixels of image
                image.setRGB(0, 0, wi, hi, rgba, 0, wi);
                
                // dispose mask
                mask=null;
                
                // set render transform
                ctxt.getStyle().setTransform(trans);
                
                // render image
                ctxt.getRenderer().addImage(image, ctxt.getStyle());
                
                // dispose render transform
                ctxt.getStyle().setTransform((AffineTransform)null);
            }
            
            // release reference
            image=null;
            
            // release reference
            data=null;
            
            // release reference
            trans=null;
        }
        
        else {
            // Without image data nothing is drawn. The group bounds are unaffected either way.
            System.err.println("Unable to get image data");
        }
    }
    
    /**
     * Get the cancellation status.
     * @return true, if cancelled
     */
    private static boolean isCancelled(final ToggleFlag sign) {
        // check for null
        if(sign != null) {
            // check cancellation
            return sign.isSet();
        }
        
        // no cancellation
        return false;
    }
    
    /**
     * Add components to list
     */
    public static void addComponents(final PageModel page, final List list, final GroupElement group) {
        // check for null
        if(page == null) {
            // quit handling
            return;
        }
        
        // create level pane for z-levels
        final JLayeredPane parent= new JLayeredPane();
        
        // nullify group
        GroupElement bounds= null;
        
        // check group
        if(group != null) {
            // use group
            bounds= group;
        }
        
        // layering
        for(int i= 0; i < page.getControlCount(); i++) {
            // get component type
            final SceneNode type= page.getControl(i);
            
            // create component
            final JComponent comp= createComponent(page, parent, type);
            
            // check for component
            if(comp != null) {
                // register component to parent
                parent.add(comp);
                
                // check for group
                if(bounds != null) {
                    // get component bounds
                    final Rectangle2D rc= type.getBounds();
                    
                    // create new rectangle
                    final Rectangle2D.Float rect= new Rectangle2D.Float();
                    
                    // get union
                    Rectangle2D.union(bounds.getBounds(), rc, rect);
                    
                    // set unified bounds
                    bounds.setBounds(rect);
                }
            }
        }
        
        // check child count
        for(int i= 0; i < parent.getComponentCount(); i++) {
            // add component to list
            list.add(parent.getComponent(i));
        }
        
        // remove all components
        parent.removeAll();
    }
    
    /**
     * @param page the page, the type belongs to
     * @param tree the tree, the component is in
     * @param type the type of the component
     * @return component
     */
    private static JComponent createComponent(final PageModel page, final JComponent tree, final SceneNode type) {
        // selected page
        JComponent comp= null;
        
        // get level theme
        final Theme2 ctxt= page.getLayerAt(type.getKind());
        
        // switch between type values
        switch(type.getType()) {
            // text
            case 1:
                // create text renderer
                comp= new TextPainter2(ctxt, (RowLayout)type);
                // Each case casts the node to the class that matches its type number. A node whose
                // getType() does not match its class throws ClassCastException.
                break;
            
            // number field
            case 2:
                // create number field renderer
                comp= new ShapePainter(ctxt, (DataSeries)type);
                break;
            
            // input field
            case 3:
                // create input field renderer
                comp= new FormattedField(ctxt, (TextBlock)type);
                break;
            
            // date field
            case 4:
                // create date field renderer
                comp= new DateField(ctxt, (TimedTextControl)type);
                break;
            
            // text area
            case 5:
                // create text area renderer
                comp= new BoundTextArea(ctxt, (Legend)type);
                break;
                
            // check box
            case 6: {
                // create check box renderer
                comp= new ChoiceCheckBox(ctxt, (ToggleItem)type);
                break;
            }
            
            // group
            case 7: {
                // insert toggle group
                createComponents(page, tree, type, false, false);
                // Group children are built here. Only the ones that are AbstractButton instances
                // are added straight to tree, and the rest are dropped. comp stays null, so
                // addComponents takes the buttons from the pane but never merges their bounds into
                // the group.
                break;
            }
            
            // combo box
            case 8: {
                // create combo box renderer
                comp= new SmartComboBox(ctxt, (ListField)type);
                break;
            }
            
            // table (group)
            case 9:{
                // check grid mode
                if(((GridNode)type).getGridSize() == 1) {
                    // create panel
                    comp= createGridPanel(page, tree, ctxt, type);
                }
                
                // other grid mode
                else {
                    // create panel
                    comp= createGroupPanel(page, tree, ctxt, type);
                }
                
                // A grid size of exactly 1 builds a FormTable, and any other value builds a
                // FormTable2. In both panels the buttons of a child toggle group are placed at
                // index i + t. As a result they share indices with the siblings that follow, and a
                // child that yields no component is registered as null.
                break;
            }
            
            // check link
            case 10: {
                // create check link renderer
                comp= new CheckLinkComponent(ctxt, (TextStyleControl)type);
                break;
            }
            
            // shape
            case 11: {
                // create shape renderer
                comp= new ShapeComponent2((ShadowStyle)type);
                break;
            }
            
            // overlay
            case 12: {
                // create overlay renderer
                comp= new OverlayComponent(ctxt, (BoxElement)type);
                break;
            }
            
            // barcode
            case 13: {
                // create barcode renderer
                comp= new BarcodeComponent(ctxt, (TextStyle)type);
                break;
            }
            
            // item element
            case 14: {
                // create item element renderer
                comp= new ItemComponent(ctxt, (CheckElement)type);
                break;
            }
            
            // barcode image
            case 15: {
                // create barcode image renderer
                comp= new BarcodeImageView(ctxt, (ShapeElement)type);
                break;
            }
            
            // shape
            case 16: {
                // create shape renderer
                comp= new ShapeComponent3((TintNode)type);
                break;
            }
            
            // line renderer
            case 17: {
                // create line renderer
                comp= new ShapeComponent((LineControl)type);
                break;
            }
            
            // panel view
            case 18: {
                // create panel view renderer
                comp= new PanelView(ctxt, (HyperlinkControl)type);
                break;
            }
            
            // image block
            case 19: {
                // create image block renderer
                comp= new ImageBlock(ctxt, (ImageControl)type);
                break;
            }
            
            // info point
            case 20: {
                // create info point renderer
                comp= new InfoPointBlock(ctxt, (TextControl)type);
                break;
            }
            
            // password
            case 21: {
                // create password renderer
                comp= new PasswordField(ctxt, (Caption)type);
                break;
            }
            
            // labeled barcode
            case 22: {
                // create labeled barcode renderer
                comp= new LabeledBarcodeComponent(ctxt, (LabelStyle)type);
                // An unlisted type leaves comp null. Callers skip it, or, in grid panels, register
                // it as a null cell.
                break;
            }
        }
        
        // return created component
        return comp;
    }
    
    /**
     * @param page page
     * @param tree container tree
     * @param group toggle group type
     * @param grid true, if the buttons are not added to the tree
     * @return component array
     */
    private static JComponent[] createComponents(final PageModel page, final JComponent tree, final SceneNode group, final boolean grid, final boolean pane) {
        // cast to group
        final GroupNode filter= (GroupNode)group;
        
        // create toggle group
        final ToggleGroup pager= new ToggleGroup(filter.isLocked());
        
        // create return array with non-null size
        final JComponent[] comp= new JComponent[filter.getChildCount()];
        
        // create type renderers
        for(int i= 0; i < filter.getChildCount(); i++) {
            // get sub-type
            final SceneNode subt= filter.getChild(i);
            
            // create component
            comp[i]=createComponent(page, tree, subt);
            
            // handle null
            if(comp[i] != null) {
                // check for container components
                if(comp[i] instanceof AbstractButton) {
                    // add button to group for automatic deselection
                    pager.add((AbstractButton)comp[i]);
                    
                    // add single component for groups
                    if(grid == false) {
                        // add to tree
                        tree.add(comp[i]);
                    }
                }
            }
        }
        
        // return created component
        return comp;
    }
    
    /**
     * Create group renderer.
     *
     * @param page page
     * @param tree parent tree
     * @param level selected level
     * @param type selected group
     */
    private static JComponent createGroupPanel(final PageModel page, final JComponent tree, final Theme2 level, final SceneNode type) {
        // cast to group
        final GridNode filter= (GridNode)type;
        
        // create table
        final FormTable2 grid= new FormTable2(tree, level, filter);
        
        // create type renderers
        for(int i= 0; i < filter.getChildCount(); i++) {
            // get sub-type
            final SceneNode subt= filter.getChild(i);
            
            // handle toggle group
            if(subt instanceof GroupNode) {
                // insert toggle group
                JComponent[] buttons= createComponents(page, tree, subt, true, true);
                
                // build grid
                for(int t= 0; t < buttons.length; t++) {
                    // add component to grid
                    grid.registerComponent(i + t, buttons[t]);
                }
            }
            
            else {
                // add component to grid
                grid.registerComponent(i, createComponent(page, tree, subt));
            }
        }
        
        // update row bindings
        grid.linkRows();
        
        // return created grid
        return grid;
    }
    
    /**
     * Create grid renderer.
     *
     * @param page page
     * @param tree parent tree
     * @param level selected level
     * @param type selected group
     */
    private static JComponent createGridPanel(final PageModel page, final JComponent tree, final Theme2 level, final SceneNode type) {
        // cast to group
        final GridNode filter= (GridNode)type;
        
        // create actual grid
        final FormTable frame= new FormTable(tree, level, filter);
        
        // create type renderers
        for(int i= 0; i < filter.getChildCount(); i++) {
            // get sub-type
            final SceneNode subt= filter.getChild(i);
            
            // handle toggle group
            if(subt instanceof GroupNode) {
                // insert toggle group
                JComponent[] buttons= createComponents(page, tree, subt, true, true);
                
                // build grid
                for(int t= 0; t < buttons.length; t++) {
                    // add component to grid
                    frame.addCell(i + t, buttons[t]);
                }
            }
            
            else {
                // add component to grid
                frame.addCell(i, createComponent(page, tree, subt));
            }
        }
        
        // return created grid
        return frame;
    }
    
}
