package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Draws one line from a LineControl model as a transparent component. The model bounds stay
 * unscaled; setScale maps them to pixels and widens them by inset on every side.
 */
public final class ShapeComponent extends JComponent implements LayoutItem {
  private LineControl spec;                 // model of the line
  private String text="";                   // text of model node
  private Color color;                      // color of the line
  private Rectangle2D.Float bounds;         // unscaled bounds of the line
  private byte lineStyle=1;
  private float strokeWidth=1;
  private float dashLength=0;
  private double scaleX=1;
  private double scaleY=1;
  private int inset=0;
  private boolean reversed=false;

  /**
   * Constructs a graphical instance of given location and size.
   */
  public ShapeComponent(LineControl model) {
    spec=model;
    // The name is read once here, so later renames of the model do not reach getInternedName.
    text=spec.getName().intern();
    color=spec.getColor();
    bounds=spec.getBounds();
    strokeWidth=spec.getLineWidth();
    lineStyle=spec.getLineStyle();
    dashLength=spec.getDashLength();
    inset=spec.getEndCap();
    reversed=spec.isReversed();
    init();
  }

  private void init() {
    setOpaque(false);
    setBackground(color);
  }

  /**
   * Clears model reference.
   */
  @Override
  public void clearBinding() {
    spec=null;
  }

  /**
   * Builds the line for the given style: 0 is vertical, 2 and 3 are diagonals,
   * anything else is horizontal. With reversed set the line runs backwards.
   */
  private static Line2D edgeLine(byte style, Rectangle2D bounds, double lineWidth,
      boolean reversed) {
    Line2D line2d;
    double diagInset;
    switch (style) {
      case 0:
        // When reversed the end points are swapped, so a dash pattern starts from the other end
        // of the line.
        if (reversed) {
          Point2D.Double point1=new Point2D.Double(bounds.getX()+bounds.getWidth()/2,
                         bounds.getY());
          Point2D.Double point2=new
                         Point2D.Double(bounds.getX()+bounds.getWidth()/2,
                         bounds.getMaxY());
          line2d=new Line2D.Double();
          line2d.setLine(point2, point1);
        } else {
          line2d=new Line2D.Double(bounds.getX()+bounds.getWidth()/2, bounds.getY(),
                           bounds.getX()+bounds.getWidth()/2, bounds.getMaxY());
        }
        break;
      case 2:
        if (reversed) {
          Point2D.Double point1=new Point2D.Double(bounds.getX()+lineWidth/2,
                               bounds.getMaxY()-lineWidth/2);
          Point2D.Double point2=new Point2D.Double(bounds.getMaxX()-lineWidth,
                                                   bounds.getY()+lineWidth);
          line2d=new Line2D.Double();
          line2d.setLine(point2, point1);
        } else {
          // Half the stroke width, stretched along the diagonal: a width of 4 gives sqrt(2*2+2*2),
          // about 2.83, taken off each axis at both ends.
          diagInset=lineWidth/2.0;
          diagInset=Math.sqrt(Math.pow(diagInset,2)+Math.pow(diagInset,2));
          line2d=new Line2D.Double(bounds.getX()+diagInset, bounds.getMaxY()-diagInset,
                    bounds.getMaxX()-diagInset, bounds.getY()+diagInset);
        }
        break;
      case 3:
        if (reversed) {
          Point2D.Double point1=new Point2D.Double(bounds.getX()+lineWidth/2,
                         bounds.getY()+lineWidth/2);
          Point2D.Double point2=new
                         Point2D.Double(bounds.getMaxX()-lineWidth,
                                bounds.getMaxY()-lineWidth);
          line2d=new Line2D.Double();
          line2d.setLine(point2, point1);
        } else {
          diagInset=lineWidth/2.0;
          diagInset=Math.sqrt(Math.pow(diagInset,2)+Math.pow(diagInset,2));
          line2d=new Line2D.Double(bounds.getX()+diagInset, bounds.getY()+diagInset,
                    bounds.getMaxX()-diagInset, bounds.getMaxY()-diagInset);
        }
        break;
      default:
        if (reversed) {
          Point2D.Double point1=new Point2D.Double(bounds.getX(),
                             bounds.getY()+bounds.getHeight()/2);
          Point2D.Double point2=new Point2D.Double(bounds.getMaxX(),
                             bounds.getY()+bounds.getHeight()/2);
          line2d=new Line2D.Double();
          line2d.setLine(point2, point1);
        } else {
          line2d=new Line2D.Double(bounds.getX(), bounds.getY()+bounds.getHeight()/2,
                      bounds.getMaxX(), bounds.getY()+bounds.getHeight()/2);
        }
    }
    return line2d;
  }

  /**
   * Paints the line represented by this component.
   *
   * @param g the graphics object of this component
   */
  @Override
  public void paintComponent(Graphics g) {
    // The component has already been placed by setScale, so it paints into its own rectangle at
    // 0,0 rather than the model bounds.
    paintLine(g, spec, new Rectangle2D.Double(0, 0,
      getWidth(), getHeight()), scaleX, scaleY);
  }

  private static float scaledWidth(double lineWidth, double scaleX,
                 double scaleY) {
    // Averages both factors: width 2 at scaleX 1.5 and scaleY 0.5 gives 2*1.0 = 2.0.
    return (float)(lineWidth*((scaleX+scaleY)/2.0));
  }

  public static void paintLine(Graphics g, LineControl model,
                        Rectangle2D bounds, double scaleX, double scaleY) {
    // A copy of the graphics keeps these hints and the stroke out of the caller's context; it is
    // disposed after drawing.
    Graphics2D g2=(Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
               RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    float strokeWidth = scaledWidth(model.getLineWidth(), scaleX, scaleY);
    float dashLength = (float) (model.getDashLength()*scaleX);
    // BasicStroke rejects a miter limit below 1 and an all-zero dash array, so the scaled value is
    // floored: a dash length of 0.5 at scale 1 becomes 1.
    if (dashLength<1) dashLength=1;
    g2.setColor(model.getColor());
    // A dash length of 0 means a solid line. Otherwise dash and gap are both the scaled length, which
    // also serves as the miter limit.
    if (model.getDashLength()==0) {
      g2.setStroke(new BasicStroke(strokeWidth));
    } else {
      g2.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                   BasicStroke.JOIN_MITER, dashLength, new float[] {dashLength}, 0));
    }
    // The scaled stroke width is passed on, so diagonal ends are inset by the width as drawn.
    g2.draw(edgeLine(model.getLineStyle(), bounds, strokeWidth, model.isReversed()));
    g2.dispose();
  }

  /**
   * Paints at the model's own unscaled bounds with scale 1.
   */
  public static void paintLine(Graphics g, LineControl model) {
    paintLine(g, model, model.getBounds(), 1, 1);
  }

  /**
   * Returns the unscaled bounds of the line.
   *
   * @return the Rectangle as unscaled rectangle
   */
  @Override
  public Rectangle2D getRectangle() {
    return bounds;
  }

  /**
   * Sets the zoom as scaling factor and set bounds
   */
  @Override
  public void setScale(double scaleX, double scaleY) {
    // Casts truncate, so sizes below one pixel are clamped to 1 and a line of zero height still
    // gets a component: height 0.4 at scale 2 gives 0, then 1.
    int scaledLocationX = (int) (bounds.getX()*scaleX);
    int scaledLocationY = (int) (bounds.getY()*scaleY);
    int scaledWidth = (int) (bounds.getWidth()*scaleX);
    int scaledHeight = (int) (bounds.getHeight()*scaleY);
    if (scaledWidth<1) scaledWidth=1;
    if (scaledHeight<1) scaledHeight=1;
    // The factors are stored before setBounds so a repaint it triggers uses them.
    this.scaleX=scaleX; this.scaleY=scaleY;
    // Inset is in pixels and is not scaled: inset 3 on width 10 gives a component 16 wide, shifted
    // 3 left and up.
    super.setBounds(scaledLocationX-inset, scaledLocationY-inset,
                    scaledWidth+2*inset, scaledHeight+2*inset);
  }

  @Override
  public int getMaxLength() { return 0; }

  /**
   * Returns an integer represention of class model index. A line has no
   * index.
   *
   * @return -1
   */
  @Override
  public int getIndex() { return -1; }

  /**
   * Not implemented.
   */
  @Override
  public void setIndex(int newIndex) {}

  /**
   * Returns name of node that this object models as an interned string.
   */
  @Override
  public String getInternedName() {
    return text.intern();
  }

  /**
   * Implements method from LayoutItem interface.
   */
  @Override
  public void shiftVertical(float yoff) {
    // Moves the unscaled bounds and writes them back to the model. The on-screen position follows
    // only at the next setScale.
    bounds.y+=yoff;
    spec.setBounds(bounds);
  }

  /**
   * Implements method from LayoutItem interface.
   */
  @Override
  public void shiftHorizontal(float xoff) {
    bounds.x+=xoff;
    spec.setBounds(bounds);
  }

  /**
   * Creates a new component for a clone of the model.
   */
  @Override
  public Object clone() {
    // The new component is built from a clone of the model and does not reuse this one's spec.
    return new ShapeComponent((LineControl) spec.clone());
  }

  /**
   * Not implemented.
   * @return null
   */
  @Override
  public Object getFieldValue() {
    return null;
  }

  /**
   * Not implemented.
   */
  @Override
  public void setFieldValue(Object value) {
  }

  /**
   * Not implemented.
   */
  @Override
  public void setSelectable(boolean state) {

  }

  /**
   * Returns Model representing this node
   */
  @Override
  public SceneNode getFormNode() {
    return spec;
  }

  /**
   * Not implemented.
   */
  @Override
  public void unbind() {

  }

  /**
   * Not implemented.
   */
  @Override
  public void bind(ValueNode model) {

  }

  /**
   * Returns Label string of this control. The display name of the model is
   * used as label text.
   */
  @Override
  public String getControlId() {
    return getFormNode().getDisplayName();
  }

  /**
   * Always returns true for a line.
   * @return true
   */
  @Override
  public boolean isValueValid() {
    return true;
  }

  /**
   * Not implemented.
   */
  @Override
  public void addChangeListener(ChangeListener cl) {}

  /**
   * Not implemented.
   */
  @Override
  public int getIndex2() { return -1; }

  /**
   * Not implemented.
   */
  @Override
  public void setIndex2(int n) { }

  /**
   * Not implemented.
   */
  @Override
  public boolean isLocked() { return false; }

  /**
   * Not implemented.
   */
  @Override
  public void setClickable(boolean clickable, MouseListener listener) {}

  /**
   * Not implemented.
   */
  @Override
  public void setReadOnly(boolean readOnly) { }

  /**
   * Not implemented.
   */
  @Override
  public boolean isTableCell() { return false; }

  /**
   * Not implemented.
   */
  @Override
  public void setTableCell(boolean tableCell) { }

  @Override
  public void setStyle(DataModule style) {}
}
