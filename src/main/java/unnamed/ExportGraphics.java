/*
 * Stands in as the Graphics2D of one PDF page. Every call is forwarded to a PDF graphics that
 * PdfContentByte.createGraphics builds only on first use, so the print mode, page width and height
 * must be set before any painting or query call. create returns another ExportGraphics around a
 * copy of that PDF graphics, sharing the print job, so code that copies graphics still sees a
 * PrinterGraphics. dispose hands the work to the created PDF graphics.
 */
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

    /**
     * Returned by getPrinterJob, as PrinterGraphics requires, and passed on to every copy.
     */
    private final PrinterJob job;
    /**
     * Null in copies; they never reach it because their delegate is set from the start.
     */
    private final PdfContentByte content;
    /**
     * Page size handed to createGraphics; copies carry 0 here and never use it.
     */
    private final float width;
    private final float height;
    /**
     * Starts at 1, so images are compressed unless setPrintMode(0) runs before the first painting
     * call.
     */
    private int printMode = 1;
    /**
     * Null until the first call that goes through g().
     */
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
        // With delegate set at once, g() returns it directly and never calls createGraphics on the
        // null content.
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
        // Once g() has created the PDF graphics, a new mode no longer changes how images are
        // written for this page.
        this.printMode = mode;
    }

    /**
     * The PDF graphics of the page, created on first use with the print mode then set.
     */
    private Graphics2D g() {
        if (delegate == null) {
            // The third argument asks for JPEG conversion of images, and IMAGE_QUALITY is its
            // quality: printMode 1 gives true and 0.75, while printMode 0 gives false.
            delegate = content.createGraphics(width, height, printMode != 0, IMAGE_QUALITY);
        }
        return delegate;
    }

    public Graphics create() {
        // Calls g() first, so taking a copy before painting already creates the PDF graphics and
        // fixes the print mode for the page.
        return new ExportGraphics(job, (Graphics2D) g().create());
    }

    /**
     * Writes what was painted into the page.
     */
    public void dispose() {
        // If no call ever went through g(), nothing was created and nothing is disposed; a copy
        // disposes only its own PDF graphics.
        if (delegate != null) {
            delegate.dispose();
        }
    }

    public void draw(Shape shape) {
        g().draw(shape);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) {
        // Image calls use the JPEG choice made when the PDF graphics was created, not the current
        // printMode.
        return g().drawImage(img, xform, observer);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        g().drawImage(img, op, x, y);
    }

    public void drawRenderedImage(RenderedImage renderedImage, AffineTransform xform) {
        g().drawRenderedImage(renderedImage, xform);
    }

    public void drawRenderableImage(RenderableImage renderableImage, AffineTransform xform) {
        g().drawRenderableImage(renderableImage, xform);
    }

    public void drawString(String str, int x, int y) {
        // Strings go to the PDF graphics unchanged, which keeps them as text on the page.
        g().drawString(str, x, y);
    }

    public void drawString(String str, float x, float y) {
        g().drawString(str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        g().drawString(iterator, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        g().drawString(iterator, x, y);
    }

    public void drawGlyphVector(GlyphVector glyphVector, float x, float y) {
        g().drawGlyphVector(glyphVector, x, y);
    }

    public void fill(Shape shape) {
        g().fill(shape);
    }

    /**
     * Hit testing is answered by the PDF graphics against its own clip and transform.
     */
    public boolean hit(Rectangle rectangle, Shape shape, boolean b) {
        return g().hit(rectangle, shape, b);
    }

    /**
     * Queries go through g() too, so even asking for state such as the configuration creates the
     * PDF graphics and fixes the print mode.
     */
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

    /**
     * Transform and clip changes affect only this object's PDF graphics; a copy from create starts
     * from the state at the time it was made.
     */
    public void translate(int x, int y) {
        g().translate(x, y);
    }

    public void translate(double tx, double ty) {
        g().translate(tx, ty);
    }

    public void rotate(double theta) {
        g().rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        g().rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        g().scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        g().shear(shx, shy);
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

    /**
     * Background, colour and paint are stored in the PDF graphics, so getters return what it holds
     * rather than any value kept here.
     */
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

    /**
     * Font and metrics come from the PDF graphics, so text measured here matches the text it
     * writes.
     */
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

    public void clipRect(int x, int y, int width, int height) {
        g().clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        g().setClip(x, y, width, height);
    }

    public Shape getClip() {
        return g().getClip();
    }

    public void setClip(Shape shape) {
        g().setClip(shape);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        g().copyArea(x, y, width, height, dx, dy);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g().drawLine(x1, y1, x2, y2);
    }

    /**
     * Filled and outlined shapes are forwarded as vector calls, so they stay shapes in the page.
     */
    public void fillRect(int x, int y, int width, int height) {
        g().fillRect(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) {
        g().clearRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g().drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g().fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawOval(int x, int y, int width, int height) {
        g().drawOval(x, y, width, height);
    }

    public void fillOval(int x, int y, int width, int height) {
        g().fillOval(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g().drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g().fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        g().drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        g().drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        g().fillPolygon(xPoints, yPoints, nPoints);
    }

    /**
     * Each drawImage overload returns what the PDF graphics returns for it.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return g().drawImage(img, x, y, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return g().drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color color, ImageObserver observer) {
        return g().drawImage(img, x, y, color, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color color, ImageObserver observer) {
        return g().drawImage(img, x, y, width, height, color, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return g().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    /**
     * This last overload, with source and destination corners and a background colour, is
     * forwarded as is like all the others.
     */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color color, ImageObserver observer) {
        return g().drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, color, observer);
    }
}
