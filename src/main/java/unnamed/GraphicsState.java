package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * The drawing state of a page sketch: paints, stroke, clip, transform and opacity. The page
 * renderer keeps a clone of it with every queued shape or image.
 */
public final class GraphicsState implements Cloneable {

    /** Origin of the state. */
    public float x;
    public float y;

    /** Bit 2 selects the fill paint and bit 1 the stroke paint (render mode 1 strokes, 2 fills, 3 both). */
    private int paintMode = 0;

    private Paint fillPaint = Color.BLACK;
    private Paint strokePaint = Color.BLACK;
    private float strokeWidth = 1.0f;
    private float dashOffset = 0.0f;

    // -1 keeps the composite of the canvas
    private float alpha = -1F;

    private Area clip = null;
    private AffineTransform transform = null;

    public GraphicsState(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public int getPaintMode() {
        return paintMode;
    }

    public void setPaintMode(int mode) {
        paintMode = mode;
    }

    /**
     * The render mode is the paint mode: 1 strokes, 2 fills and 3 does both.
     */
    public int getRenderMode() {
        return paintMode;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillColor(Color color) {
        fillPaint = color;
    }

    public void setFillGradient(Paint gradient) {
        fillPaint = gradient;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokeColor(Color color) {
        strokePaint = color;
    }

    public void setStrokePaint(Paint paint) {
        strokePaint = paint;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setDashOffset(float offset) {
        dashOffset = offset;
    }

    public Stroke getStroke() {
        return new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, null, dashOffset);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setOpacity(float opacity) {
        alpha = opacity;
    }

    public Area getClip() {
        return clip;
    }

    public void setClip(Area area) {
        clip = area;
    }

    /**
     * Sets the clip mask; null removes it.
     */
    public void setClipMask(Area area) {
        clip = area;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform trans) {
        transform = trans;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
