package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

import com.beltavia.app.tool.CopyrightText;

/**
 * Handles mouse input on a PagePanel. In selection mode a drag draws a dashed red rectangle in XOR
 * mode; otherwise a drag pans the enclosing viewport. Selection mode is on while the module holds
 * a signature entry whose position is still to be chosen (MainModule.setForm until takeForm(true)).
 */
class SelectionMouseHandler extends MouseInputAdapter {

    private int pressX;
    private int pressY;

    private Rectangle selectionBounds = null;
    private Rectangle previousRect = null;
    private float[] dashPattern = {5};
    private BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10f, dashPattern, 0f);

    final PagePanel canvas;

    SelectionMouseHandler(PagePanel canvas){
        this.canvas = canvas;
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        if (canvas.module.isWaitCursor()){            
            // move the corner of the selection window and draw it.
            int dx = mouseEvent.getX() - pressX;
            int dy = mouseEvent.getY() - pressY;
            // Dragging up or left gives a negative width or height here; it is normalised below.
            selectionBounds.setSize(dx, dy);

            int x = selectionBounds.x;
            int y = selectionBounds.y;
            int width = selectionBounds.width;
            int height = selectionBounds.height;
            // Flip a negative extent so the corner moves. For example x=100 and width=-40 become
            // x=60 and width=40.
            if (width < 0) {
                width = -width;
                x -= width;
            }
            if (height < 0) {
                height = -height;
                y -= height;
            }

            Rectangle rectangle = new Rectangle(x, y, width, height);

            // XOR drawing is its own inverse. Redrawing previousRect erases the last outline
            // before the new one is drawn. The Graphics is disposed after use.
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            g.setXORMode(canvas.getBackground());
            g.setStroke(dashedStroke);
            g.setColor(Color.RED);
            if (previousRect != null) {
                g.draw(previousRect);
            }
            g.draw(rectangle);
            g.dispose();

            // Kept so the next drag or the release can erase exactly this outline.
            previousRect = (Rectangle) rectangle.clone();
        } else {
            JViewport viewport = CopyrightText.getViewport(canvas.getParent());
            Point viewPosition = viewport.getViewPosition();

            // The view moves against the mouse. With the view at 200 and the mouse 30 px right of
            // the press point, the new x is 170.
            int newX = viewPosition.x - (mouseEvent.getX() - pressX);
            int maxX = canvas.getWidth() - viewport.getWidth();

            int newY = viewPosition.y - (mouseEvent.getY() - pressY);
            int maxY = canvas.getHeight() - viewport.getHeight();

            // Clamp to the scrollable range. When the view cannot move further, the press point
            // follows the mouse, so extra drag is dropped rather than stored up.
            if (newX < 0) {
                newX = 0;
                pressX = mouseEvent.getX();
            }
            if (newX > maxX) {
                newX = maxX;
                pressX = mouseEvent.getX();
            }
            if (newY < 0) {
                newY = 0;
                pressY = mouseEvent.getY();
            }
            if (newY > maxY) {
                newY = maxY;
                pressY = mouseEvent.getY();
            }

            viewport.setViewPosition(new Point(newX, newY));
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // save the starting point.
        pressX = mouseEvent.getX();
        pressY = mouseEvent.getY();

        if (canvas.module.isWaitCursor()){
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            // The press point stays in panel coordinates; toModelRect subtracts the page origin.
            Point point = mouseEvent.getPoint();
            selectionBounds = new Rectangle(point);
        } else {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        // previousRect is null when the press had no drag, so a plain click opens no dialog.
        if (canvas.module.isWaitCursor() && (previousRect != null)){
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            g.setXORMode(canvas.getBackground());
            g.setStroke(dashedStroke);
            g.setColor(Color.RED);
            // Erase the last outline before the dialog opens.
            g.draw(previousRect);
            g.dispose();
            // hand the selected area to the selection handler
            if (canvas.module.getForm() != null){
                // toModelRect translates previousRect in place. This is harmless only because
                // previousRect is cleared just after.
                canvas.module.getForm().setBounds(toModelRect(previousRect));
                canvas.module.getForm().setMode(canvas.pageIndex);
            }
            previousRect = null;

            new CertificateDialog(canvas.module.takeForm(true)).open();
            canvas.applyZoom(false);
        }
        // The cursor is reset in both modes, even when no selection was made.
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Converts from panel coordinates to unit based coordinates.
     */
    private Rectangle2D toModelRect(Rectangle rectangle) {
        Rectangle canvasBounds = new Rectangle(canvas.pageBounds);
        canvasBounds.grow(-1, -1);
        // translate rectangle x and y so it start from top, left corner.
        rectangle.translate(-canvasBounds.x, -canvasBounds.y);

        // scale to the width and height of the image as though 0,0 starts
        // at the top-left corner and bottom-right corner of image is width of
        // image and height of image.
        double scaledX = rectangle.getX() / canvas.pageView.getScaleX();
        double scaledY = rectangle.getY() / canvas.pageView.getScaleY();
        double scaledWidth = rectangle.getWidth() / canvas.pageView.getScaleX();
        double scaledHeight = rectangle.getHeight() / canvas.pageView.getScaleY();
        return new Rectangle2D.Double(scaledX, scaledY, scaledWidth, scaledHeight);
    }
}
