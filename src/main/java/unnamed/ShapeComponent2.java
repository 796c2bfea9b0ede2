/*
 * Shows a ShadowStyle as a component that paints its whole area in the shadow colour when the
 * style's shadow flag is set. The bounds taken from the style at construction place the component
 * on each setScale call, and the two shift methods move those bounds and write them back to the
 * style. The static painter fills the style's own bounds instead, for drawing without a component.
 * The LayoutItem members with no role here do nothing or return fixed values.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Draws the filled rectangle of a ShadowStyle (type 11) behind the fields: the area is filled with
 * the shadow colour when the shadow flag is set. Most LayoutItem members are no-ops or return
 * fixed values.
 */
public final class ShapeComponent2 extends JComponent implements LayoutItem {

    /**
     * Becomes null after clearBinding, which stops painting.
     */
    private ShadowStyle model;
    /**
     * Page-unit bounds; setScale reads them and the shift methods change them.
     */
    private Rectangle2D.Float bounds;

    public ShapeComponent2(ShadowStyle model) {
        this.model = model;
        this.bounds = model.getBounds();
        setOpaque(false);
    }

    public void clearBinding() {
        model = null;
    }

    /**
     * Fills the component's full size, which setScale has set from the scaled bounds.
     */
    public void paintComponent(Graphics g) {
        if (model != null && model.getShadow()) {
            g.setColor(model.getShadowColor());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Paints the shape at its model bounds.
     */
    public static void paintShapeBounds(Graphics2D g, ShadowStyle model) {
        if (model.getShadow()) {
            // Drawing on a copy keeps the colour change away from the caller's graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(model.getShadowColor());
            g2.fill(model.getBounds());
            g2.dispose();
        }
    }

    public Rectangle2D getRectangle() {
        return bounds;
    }

    public void setScale(double scaleX, double scaleY) {
        // Each value is scaled and then truncated toward zero, e.g. x 10.6 at scaleX 2.0 gives
        // 21.2, placed at 21.
        int x = (int) (bounds.getX() * scaleX), y = (int) (bounds.getY() * scaleY);
        int width = (int) (bounds.getWidth() * scaleX), height = (int) (bounds.getHeight() * scaleY);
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
        return model.getName().intern();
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

    public void shiftVertical(float offset) {
        // Only the page-unit bounds move; the on-screen position follows at the next setScale.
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

    public Object clone() {
        // The new component takes its bounds from the cloned style.
        return new ShapeComponent2((ShadowStyle) model.clone());
    }
}
