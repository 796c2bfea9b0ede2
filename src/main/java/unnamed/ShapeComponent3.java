/*
 * Draws an outlined rectangle or ellipse for a TintNode and fits it into a scaled layout. The
 * constructor copies the name, color, bounds and style from the node. setScale moves and sizes the
 * component from those bounds and stores the scale. paintComponent passes that scale to the static
 * paintShape, which reads stroke and dash from the node on each paint. The shift methods move the
 * bounds and write them back to the node.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Draws a rectangle or ellipse outline for a TintNode. isEllipse selects the ellipse, getStrokeWidth
 * is used as the stroke width and getDashLength as the dash length. Most LayoutItem members are
 * no-ops or return fixed values.
 */
public final class ShapeComponent3 extends JComponent implements LayoutItem {

    private TintNode model;
    /**
     * Node name captured at construction; getInternedName returns it.
     */
    private String text = "";
    private Color color;
    /**
     * Unscaled bounds taken from the node; setScale multiplies them and the shift methods move
     * them.
     */
    private Rectangle2D.Float bounds;
    private boolean ellipse = false;
    private float strokeWidth = 1.0f;
    private float dashLength = 0.0f;
    private double scaleX = 1.0, scaleY = 1.0;

    public ShapeComponent3(TintNode model) {
        this.model = model;

        this.text = model.getName().intern();
        this.color = model.getColor();
        this.bounds = model.getBounds();
        ellipse = model.isEllipse();
        strokeWidth = model.getStrokeWidth();
        dashLength = model.getDashLength();

        applyStyle();
    }

    public void clearBinding() {
        model = null;
    }

    private void applyStyle() {
        setOpaque(false);
        // Not opaque, so whatever lies behind shows through; paintComponent draws only the outline
        // and never fills this background color.
        setBackground(color);
    }

    public void paintComponent(Graphics g) {
        paintShape(g, model, new Rectangle2D.Double(0, 0, getWidth(), getHeight()), scaleX, scaleY);

    }

    /**
     * The stroke width is the node's value times the mean of the two scales: a value of 2 at
     * scales 1 and 2 gives 3.
     */
    private static float strokeWidthFor(double opacity, double scaleX, double scaleY) {
        return (float) (opacity * ((scaleX + scaleY) / 2.0));
    }

    /**
     * Works on a copy of the Graphics so the stroke, color and hints never leak to the caller. The
     * outline is inset by half the stroke because a stroke is centred on its path: bounds of 100
     * by 50 with stroke 4 draw at (2, 2) sized 96 by 46, fully inside.
     */
    public static void paintShape(Graphics g, TintNode model, Rectangle2D bounds, double scaleX, double scaleY) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float _strokeWidth = strokeWidthFor(model.getStrokeWidth(), scaleX, scaleY);
        float _dashLength = (float) (model.getDashLength() * scaleX);

        // The dash length is also passed as the miter limit of the dashed stroke, which
        // BasicStroke rejects below 1, so a dash of 0.5 becomes 1.
        if (_dashLength < 1.0f) {
            _dashLength = 1.0f;
        }

        g2.setColor(model.getColor());

        // The zero test uses the node's unscaled value; any nonzero dash gives equal dash and gap
        // lengths.
        if (model.getDashLength() == 0) {
            g2.setStroke(new BasicStroke(_strokeWidth));
        } else {
            g2.setStroke(new BasicStroke(
                    _strokeWidth, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, _dashLength, new float[]{_dashLength}, 0.0f));
        }

        Rectangle2D rect = new Rectangle2D.Double(
                bounds.getX() + (_strokeWidth / 2.0), bounds.getY() + (_strokeWidth / 2.0),
                bounds.getWidth() - _strokeWidth, bounds.getHeight() - _strokeWidth);

        if (model.isEllipse()) {
            g2.draw(new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
        } else {
            g2.draw(rect);
        }

        g2.dispose();
    }

    /**
     * Draws at the node's own bounds with no scaling.
     */
    public static void paintShape(Graphics g, TintNode model) {
        paintShape(g, model, model.getBounds(), 1, 1);
    }

    public Rectangle2D getRectangle() {
        return bounds;
    }

    /**
     * Coordinates are multiplied and truncated: bounds (10.6, 20, 50, 30) at scale 2 give (21, 40,
     * 100, 60). Stroke and dash are recomputed the same way as in paintShape.
     */
    public void setScale(double scaleX, double scaleY) {
        int x = (int) (bounds.getX() * scaleX), y = (int) (bounds.getY() * scaleY);
        int width = (int) (bounds.getWidth() * scaleX), height = (int) (bounds.getHeight() * scaleY);

        strokeWidth = strokeWidthFor(model.getStrokeWidth(), scaleX, scaleY);
        dashLength = (float) (model.getDashLength() * scaleX);

        if (dashLength < 1.0f) {
            dashLength = 1.0f;
        }

        this.scaleX = scaleX;
        this.scaleY = scaleY;
        super.setBounds(x, y, width, height);
    }

    public int getMaxLength() {
        return 0;
    }

    public void setIndex(int index) {
    }

    public int getIndex() {
        return -1;
    }

    public Object getFieldValue() {
        return null;
    }

    public void setFieldValue(Object value) {
    }

    public String getInternedName() {
        return text.intern();
    }

    public void setSelectable(boolean value) {
    }

    public SceneNode getFormNode() {
        return model;
    }

    public void unbind() {
    }

    public String getControlId() {
        return getFormNode().getDisplayName();
    }

    public void bind(ValueNode data) {
    }

    public boolean isValueValid() {
        return true;
    }

    public void addChangeListener(ChangeListener listener) {
    }

    /**
     * Moves by the unscaled offset and stores the bounds in the node; the on-screen position
     * changes only on the next setScale.
     */
    public void shiftVertical(float offset) {
        bounds.y += offset;
        model.setBounds(bounds);
    }

    public void shiftHorizontal(float offset) {
        bounds.x += offset;
        model.setBounds(bounds);
    }

    public int getIndex2() {
        return -1;
    }

    public void setIndex2(int index) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setReadOnly(boolean b) {
    }

    public boolean isTableCell() {
        return false;
    }

    public void setStyle(DataModule model) {
    }

    public void setClickable(boolean clickable, MouseListener action) {
    }

    public void setTableCell(boolean value) {
    }

    /**
     * The copy wraps a clone of the node and starts at scale 1.
     */
    public Object clone() {
        return new ShapeComponent3((TintNode) model.clone());
    }
}
