/*
 * Draws one page of a Pageable, scaled by a zoom factor, on a white sheet with a soft shadow, and
 * sizes itself to that page. Page changes and zoom changes call updateSize, which resizes the
 * component around its current center. Zoom starts at 0, which zoomToFit treats as not yet fitted.
 * A PageDragHandler attached in the constructor lets the user pan by dragging.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

class PageView extends JComponent {
	protected Pageable pageable;
	protected int pageIndex = 0;
	protected double zoom = 0;

	public PageView(Pageable pageable, double zoom) {
		this.pageable = pageable;
		new PageDragHandler(this);
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = null;
		Graphics2D g2page = null;
		try {
			g2 = (Graphics2D) g.create();
			int w = getWidth();
			int h = getHeight();
			// Three translucent outlines, darker toward the page, make a 3-pixel shadow on the
			// right and bottom that the white sheet leaves uncovered.
			g2.setColor(new Color(0, 0, 0, 30));
			g2.drawRect(6, 6, w - 6 - 1, h - 6 - 1);
			g2.setColor(new Color(0, 0, 0, 70));
			g2.drawRect(4, 4, w - 4 - 2, h - 4 - 2);
			g2.setColor(new Color(0, 0, 0, 150));
			g2.drawRect(2, 2, w - 2 - 3, h - 2 - 3);
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w - 3, h - 3);

			// Draw page
			g2page = (Graphics2D) g.create();
			PageFormat pf = pageable.getPageFormat(pageIndex);
			Printable printable = pageable.getPrintable(pageIndex);
			// Scaling maps page units to pixels, so a 612-unit-wide page at zoom 0.5 draws 306
			// pixels wide; the translate then offsets the page by one page unit.
			g2page.scale(zoom, zoom);
			g2page.translate(1, 1);
			printable.print(g2page, pf, pageIndex);
			g2page.dispose();

			g2.setColor(Color.BLACK);
			g2.drawRect(0, 0, w - 3 - 1, h - 3 - 1);
			g2.dispose();
		} catch (PrinterException pex) {
		} catch (IndexOutOfBoundsException iobex) {
		} catch (NullPointerException nex) {
			invalidate();
		} finally {
			if (g2page != null)
				g2page.dispose();
			if (g2 != null)
				g2.dispose();
		}
	}
   
    public void shiftPage(int step) {
		setPageIndex(pageIndex + step);
    }
    
    public int getLastPageIndex() {
    	return pageable.getNumberOfPages() - 1;
    }
    
    public int getPageIndex() {
    	return pageIndex;
    }

    public void setPageIndex(int index) {
    	// Out-of-range indices are ignored, so shifting past either end leaves the page as it is.
    	if (index < 0)
    		return;
        if (index > getLastPageIndex())
        	return;

        try {
			this.pageIndex = index;
			updateSize();
			repaint();
		} catch (IndexOutOfBoundsException iob) {}
    }
    
    public void adjustZoom(double dezoom) {
        zoom = Math.max(0.1, zoom + dezoom);
        updateSize();
        centerInParent();
    }

	public void updateSize() {
	    Rectangle rect = getBounds();
	    PageFormat pf = pageable.getPageFormat(pageIndex);
	    // The extra 3 pixels hold the shadow; a 612 by 792 page at zoom 0.5 gives 309 by 399.
	    int w = (int) (pf.getWidth() * zoom) + 3;
	    int h = (int) (pf.getHeight() * zoom) + 3;
	    int dw = w - rect.width;
	    int dh = h - rect.height;
	
	    setPreferredSize(new Dimension(w, h));
	    // Moving the origin by half the size change keeps the center in place.
	    setBounds(rect.x - dw / 2, rect.y - dh / 2, w, h);
	    revalidate();
	}

    public void centerInParent() {
		Dimension pd = getParent().getSize();
		Dimension cd = getSize();
		setLocation(pd.width / 2 - cd.width / 2, pd.height / 2 - cd.height / 2);
    }
    
    public void zoomToFit() {
		if (zoom != 0)
		    return;
		Dimension dim = getParent().getSize();
		double margin = 0.90;
	    // The page's height in portrait, or its width otherwise, is fitted to 90% of the parent's
	    // smaller side: a 700-pixel side and a height of 792 give zoom 630/792, about 0.8.
	    double m = Math.min(dim.width, dim.height) * margin;
	    PageFormat pf = pageable.getPageFormat(pageIndex);
	    if (pf.getOrientation() == PageFormat.PORTRAIT)
	    	zoom = m / pf.getHeight();
	    else
	    	zoom = m / pf.getWidth();
	    updateSize();
    }

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
}
