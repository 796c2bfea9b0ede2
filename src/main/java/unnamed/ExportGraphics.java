package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import com.lowagie.text.pdf.PdfContentByte;

/**
 * The graphics one PDF page is painted into: text stays text, shapes stay vectors. Images are
 * written compressed (JPEG) unless setPrintMode(0) asks for normal images before painting starts.
 * As the graphics of a print job it is a PrinterGraphics, as are its copies.
 */
public class ExportGraphics extends Graphics2D implements PrinterGraphics {

    /** JPEG quality of compressed images. */
    private static final float IMAGE_QUALITY = 0.75f;

    private final PrinterJob job;
    private final PdfContentByte content;
    private final float width;
    private final float height;
    private int printMode = 1;
    private Graphics2D delegate = null;

    public ExportGraphics(PrinterJob job, PdfContentByte content, float width, float height) {
        this.job = job;
        this.content = content;
        this.width = width;
        this.height = height;
    }

    /**
     * A copy painting into the given graphics of the same page.
     */
    private ExportGraphics(PrinterJob job, Graphics2D delegate) {
        this(job, null, 0, 0);
        this.delegate = delegate;
    }

    public PrinterJob getPrinterJob() {
        return job;
    }

    /**
     * Sets how images are written: 0 for normal images, any other value for compressed ones. Takes
     * effect only before the first painting call.
     */
    public void setPrintMode(int mode) {
        this.printMode = mode;
    }

    /**
     * The PDF graphics of the page, created on first use with the print mode then set.
     */
    private Graphics2D g() {
        if (delegate == null) {
            delegate = content.createGraphics(width, height, printMode != 0, IMAGE_QUALITY);
        }
        return delegate;
    }

    public Graphics create() {
        return new ExportGraphics(job, (Graphics2D) g().create());
    }

    /**
     * Writes what was painted into the page.
     */
    public void dispose() {
        if (delegate != null) {
            delegate.dispose();
        }
    }

    public void draw(Shape shape) {
        g().draw(shape);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) {
        return g().drawImage(img, xform, observer);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int i1, int i2) {
        g().drawImage(img, op, i1, i2);
    }

    public void drawRenderedImage(RenderedImage renderedImage, AffineTransform xform) {
        g().drawRenderedImage(renderedImage, xform);
    }

    public void drawRenderableImage(RenderableImage renderableImage, AffineTransform xform) {
        g().drawRenderableImage(renderableImage, xform);
    }

    public void drawString(String str, int i1, int i2) {
        g().drawString(str, i1, i2);
    }

    public void drawString(String str, float f1, float f2) {
        g().drawString(str, f1, f2);
    }

    public void drawString(AttributedCharacterIterator iterator, int i1, int i2) {
        g().drawString(iterator, i1, i2);
    }

    public void drawString(AttributedCharacterIterator iterator, float f1, float f2) {
        g().drawString(iterator, f1, f2);
    }

    public void drawGlyphVector(GlyphVector glyphVector, float f1, float f2) {
        g().drawGlyphVector(glyphVector, f1, f2);
    }

    public void fill(Shape shape) {
        g().fill(shape);
    }

    public boolean hit(Rectangle rectangle, Shape shape, boolean b) {
        return g().hit(rectangle, shape, b);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return g().getDeviceConfiguration();
    }

    public void setComposite(Composite composite) {
        g().setComposite(composite);
    }

    public void setPaint(Paint paint) {
        g().setPaint(paint);
    }

    public void setStroke(Stroke stroke) {
        g().setStroke(stroke);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        g().setRenderingHint(key, value);
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return g().getRenderingHint(key);
    }

    public void setRenderingHints(Map<?, ?> hints) {
        g().setRenderingHints(hints);
    }

    public void addRenderingHints(Map<?, ?> hints) {
        g().addRenderingHints(hints);
    }

    public RenderingHints getRenderingHints() {
        return g().getRenderingHints();
    }

    public void translate(int i1, int i2) {
        g().translate(i1, i2);
    }

    public void translate(double d1, double d2) {
        g().translate(d1, d2);
    }

    public void rotate(double d) {
        g().rotate(d);
    }

    public void rotate(double d1, double d2, double d3) {
        g().rotate(d1, d2, d3);
    }

    public void scale(double d1, double d2) {
        g().scale(d1, d2);
    }

    public void shear(double d1, double d2) {
        g().shear(d1, d2);
    }

    public void transform(AffineTransform xform) {
        g().transform(xform);
    }

    public void setTransform(AffineTransform xform) {
        g().setTransform(xform);
    }

    public AffineTransform getTransform() {
        return g().getTransform();
    }

    public Paint getPaint() {
        return g().getPaint();
    }

    public Composite getComposite() {
        return g().getComposite();
    }

    public void setBackground(Color color) {
        g().setBackground(color);
    }

    public Color getBackground() {
        return g().getBackground();
    }

    public Stroke getStroke() {
        return g().getStroke();
    }

    public void clip(Shape shape) {
        g().clip(shape);
    }

    public FontRenderContext getFontRenderContext() {
        return g().getFontRenderContext();
    }

    public Color getColor() {
        return g().getColor();
    }

    public void setColor(Color color) {
        g().setColor(color);
    }

    public void setPaintMode() {
        g().setPaintMode();
    }

    public void setXORMode(Color color) {
        g().setXORMode(color);
    }

    public Font getFont() {
        return g().getFont();
    }

    public void setFont(Font font) {
        g().setFont(font);
    }

    public FontMetrics getFontMetrics(Font font) {
        return g().getFontMetrics(font);
    }

    public Rectangle getClipBounds() {
        return g().getClipBounds();
    }

    public void clipRect(int i1, int i2, int i3, int i4) {
        g().clipRect(i1, i2, i3, i4);
    }

    public void setClip(int i1, int i2, int i3, int i4) {
        g().setClip(i1, i2, i3, i4);
    }

    public Shape getClip() {
        return g().getClip();
    }

    public void setClip(Shape shape) {
        g().setClip(shape);
    }

    public void copyArea(int i1, int i2, int i3, int i4, int i5, int i6) {
        g().copyArea(i1, i2, i3, i4, i5, i6);
    }

    public void drawLine(int i1, int i2, int i3, int i4) {
        g().drawLine(i1, i2, i3, i4);
    }

    public void fillRect(int i1, int i2, int i3, int i4) {
        g().fillRect(i1, i2, i3, i4);
    }

    public void clearRect(int i1, int i2, int i3, int i4) {
        g().clearRect(i1, i2, i3, i4);
    }

    public void drawRoundRect(int i1, int i2, int i3, int i4, int i5, int i6) {
        g().drawRoundRect(i1, i2, i3, i4, i5, i6);
    }

    public void fillRoundRect(int i1, int i2, int i3, int i4, int i5, int i6) {
        g().fillRoundRect(i1, i2, i3, i4, i5, i6);
    }

    public void drawOval(int i1, int i2, int i3, int i4) {
        g().drawOval(i1, i2, i3, i4);
    }

    public void fillOval(int i1, int i2, int i3, int i4) {
        g().fillOval(i1, i2, i3, i4);
    }

    public void drawArc(int i1, int i2, int i3, int i4, int i5, int i6) {
        g().drawArc(i1, i2, i3, i4, i5, i6);
    }

    public void fillArc(int i1, int i2, int i3, int i4, int i5, int i6) {
        g().fillArc(i1, i2, i3, i4, i5, i6);
    }

    public void drawPolyline(int[] points1, int[] points2, int i) {
        g().drawPolyline(points1, points2, i);
    }

    public void drawPolygon(int[] points1, int[] points2, int i) {
        g().drawPolygon(points1, points2, i);
    }

    public void fillPolygon(int[] points1, int[] points2, int i) {
        g().fillPolygon(points1, points2, i);
    }

    public boolean drawImage(Image img, int i1, int i2, ImageObserver observer) {
        return g().drawImage(img, i1, i2, observer);
    }

    public boolean drawImage(Image img, int i1, int i2, int i3, int i4, ImageObserver observer) {
        return g().drawImage(img, i1, i2, i3, i4, observer);
    }

    public boolean drawImage(Image img, int i1, int i2, Color color, ImageObserver observer) {
        return g().drawImage(img, i1, i2, color, observer);
    }

    public boolean drawImage(Image img, int i1, int i2, int i3, int i4, Color color, ImageObserver observer) {
        return g().drawImage(img, i1, i2, i3, i4, color, observer);
    }

    public boolean drawImage(Image img, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, ImageObserver observer) {
        return g().drawImage(img, i1, i2, i3, i4, i5, i6, i7, i8, observer);
    }

    public boolean drawImage(Image img, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, Color color, ImageObserver observer) {
        return g().drawImage(img, i1, i2, i3, i4, i5, i6, i7, i8, color, observer);
    }
}
