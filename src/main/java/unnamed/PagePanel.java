/*
 * Shows the current page of the module's document as a scaled white sheet with a drop shadow on a
 * gradient background, and renders any page into images for thumbnails. reload disposes the old
 * pages, renders new Sketch pages into the shared pages list and restores a selection. Selection
 * events from pageList go through updateSelection, and zoom or resize events go through applyZoom
 * into updateLayout. updateLayout computes pageBounds and, while the zoom model is not enabled,
 * rebuilds the cached back buffer. paintContent then draws inside pageBounds, either from that
 * buffer or by painting the page directly, while DocumentListener2 and ModeMappingListener drive
 * the panel through its package-private fields.
 */
package unnamed;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.Worker;
import com.jgoodies.uif.component.UIFToolBar;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that displays the pages of the current document.
 */
public final class PagePanel extends JPanel implements ThumbnailSource, ContentView, ComponentListener, ChangeListener
{
    /**
     * Dots per inch of the default screen, read once when the class loads; toPixels uses it to
     * convert points.
     */
    private static final int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();

    public static final Color topColor = new Color(0x94ADC8); // light steel blue
    public static final Color bottomColor = new Color(0x2B517A); // medium to deep cold blue

    /**
     * One Sketch per loaded page; every reader casts entries to Sketch, and reload, close and
     * release dispose and empty it.
     */
    ArrayList pages = new ArrayList();
    /**
     * Index into pages of the page shown, or -1 when none is; currentPage relies on it being in
     * range whenever pages is non-empty.
     */
    int pageIndex;
    /**
     * Current page size in screen pixels at 100% zoom, set by updateSelection from the page's size
     * in points.
     */
    protected Dimension pageSize = new Dimension();

    MainModule module;
    ZoomLevel zoomModel;
    UndoHistory pageList;

    /**
     * Where the sheet is drawn, in panel coordinates; updateLayout writes it and paintContent
     * reads it.
     */
    Rectangle pageBounds = new Rectangle();
    /**
     * The margin around the viewer.
     */
    private final int margin = 10;
    private long lastUpdateTime = 0L;

    /* Back buffer cache state */
    private boolean cacheEnabled = true;
    /**
     * When set, the zoomed paint path stretches the back buffer with bicubic interpolation instead
     * of painting the page.
     */
    private boolean smoothScale = false;
    /**
     * Selects building the back buffer on a background Worker rather than on the calling thread.
     */
    private boolean useWorker = false;
    private BufferedImage backBuffer = null;
    /**
     * Set only when createBackBuffer finished painting; the unscaled copy in paintContent is used
     * only while it is true.
     */
    boolean backBufferReady = false;
    /**
     * Set while the zoom model is enabled, so that the first layout after it is disabled forces
     * the back buffer to be rebuilt.
     */
    private boolean zoomChanged = true;
    /**
     * Zoom percent the back buffer was built for; -1 makes the next layout without zoom rebuild
     * it.
     */
    private int lastZoom = -1;

    private ToggleFlag layoutCache = null;
    /**
     * Component showing the current page's components; outside the empty state it is the panel's
     * only child, positioned by updateLayout at pageBounds shrunk by one pixel.
     */
    ReportPane pageView = null;

    // store the page index between reloads when the document has been just been changed.
    private int pendingPageIndex = -1;

    private ViewHost viewHost;
    private JToolBar toolBar;

    /**
     * Name of the component focused before a refresh, kept until reload refocuses it; while it is
     * set, activate does not scroll to the top-left.
     */
    private String selectedPageName = null;

    /**
     * Set by applyZoom so that the next paint first resets the clip to the whole panel.
     */
    private boolean needsClip = false;

    /**
     * Controller installed by ModeMappingListener, or null while mode mapping is off.
     */
    PanelController modeMapping = null;

    private long lastRenderTime = 0L;

    /**
     * Constructs a new panel to display the pages of a document.
     *
     * @param module the owning module.
     * @param viewHost the host of this view.
     */
    public PagePanel(MainModule module, ViewHost viewHost)
    {
        super();
        setOpaque(true);

        if (Utilities.IS_OS_MAC)
            useWorker = false;

        toolBar = createToolBar();
        this.module = module;

        zoomModel = this.module.getViewSettings();
        pageList = this.module.getPageSelectionModel();
        this.viewHost = viewHost;
        this.viewHost.setActive(true);

        // pageSize starts as the panel's preferred size and is replaced once a page is selected.
        pageSize =  getPreferredSize();
        pageIndex = -1;

        SelectionMouseHandler mouseHandler =  new SelectionMouseHandler(this);
        pageView = new ReportPane(this.module, mouseHandler);

        // React to new documents or refresh requests
        DocumentListener2 documentListener = new DocumentListener2(this, this);
        // A single listener handles all four document events; it gets this panel both as owner and
        // as the view whose listeners it unhooks.
        this.module.addPropertyChangeListener("document", documentListener);
        this.module.addPropertyChangeListener("close_document", documentListener);
        this.module.addPropertyChangeListener("refresh_signatures", documentListener);
        this.module.addPropertyChangeListener("refresh_document", documentListener);

        // React to mode mapping changes.
        ModeMappingListener modeListener = new ModeMappingListener(this);
        this.module.addPropertyChangeListener("mode_mapping_start", modeListener);
        this.module.addPropertyChangeListener("mode_mapping_stop", modeListener);

        addMouseMotionListener(mouseHandler);
        addMouseListener(mouseHandler);

        emptyPanel = new WatermarkButton();
        // Starts with the watermark showing; the zoom, selection and resize listeners are only
        // registered at the end of reload.
        setEmptyState(true);
    }

    /**
     * Converts points (72 per inch) to screen pixels, rounding to the nearest; at 96 dpi a width
     * of 612 points gives 612 / 72 * 96 = 816 pixels.
     */
    protected int toPixels(double inPoints)
    {
        return (int) Math.round((inPoints / 72) * screenResolution);
    }

    private JToolBar createToolBar()
    {
        JToolBar jToolBar = new UIFToolBar("Close");
        jToolBar.add(ActionManager.getSharedAction("closeDocument"));
        return jToolBar;
    }

    /**
     * Yields null when there are no pages or the selected entry is not a Sketch; pageIndex must be
     * a valid index whenever pages is non-empty, since get(-1) throws.
     */
    protected Sketch currentPage()
    {
        if (pages == null || pages.size() < 1)
            return null;
        Object entry = pages.get(pageIndex);
        if (entry instanceof Sketch)
            return (Sketch) entry;
        else
            return null;
    }

    /**
     * Returns the copy of the form the pages were rendered from; its pages hold the layer indices.
     * There must be pages.
     */
    public Project getRenderedForm()
    {
        return ((Sketch) pages.get(0)).getOwner().getOwner();
    }

    /* * * * * * * * * * * * * * * * * * *
     * RENDERING
     */
    final void createBackBuffer(int width, int height)
    {
        // Paints the current page into a bitmask-transparent image of the given size, with up to
        // six attempts: retries starts at 5 and is post-decremented by the loop test, and a
        // success sets it to 0 so the test ends the loop. Each attempt shows the wait cursor on
        // the top-level window; an out-of-memory error or other exception is only logged before
        // the next attempt.
        backBufferReady = false;
        backBuffer = null;
        int retries = 5;

        do {
            try {
                getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                backBuffer = getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.BITMASK);
                Graphics2D g = backBuffer.createGraphics();
                g.setClip(0, 0, width, height);
                // Maps the page's full size onto width-1 by height-1 pixels, so the last row and
                // column stay inside the image; for a 612-point-wide page in 817 pixels the x
                // scale is 816 / 612, about 1.33.
                g.scale((double) (width - 1) / (double) currentPage().getWidth(), (double) (height - 1) / (double) currentPage().getHeight());
                paintPage(currentPage(), g);
                g.dispose();
                getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                retries = 0;
                backBufferReady = true;
            } catch (OutOfMemoryError err) {
                long free = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                long used = total - free;
                NumberFormat nf = NumberFormat.getNumberInstance();
                System.err.println("Out of memory error. Total: " + nf.format(total) + ", Used: " + nf.format(used) + ", Free: " + nf.format(free));
            } catch (Exception err) {
                System.err.println("VectorFormPanel.CreateBackBuffer(" + width + ", " + height + "): " + err);
            }
        } while (retries-- > 0);
        // Resets the cursor again after the loop, because a failed attempt leaves the wait cursor
        // set.
        Container top = getTopLevelAncestor();
        if (top != null)
            top.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        // Painting runs on the event dispatch thread; a call from any other thread is deferred
        // there with the same Graphics object.
        if (SwingUtilities.isEventDispatchThread())
            paintContent(g);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    paintContent(g);
                }
            });
    }

    private void paintContent(Graphics g)
    {
        // Only the first paint after applyZoom widens the clip to the whole panel; clearing the
        // flag lets later repaints keep their own clip.
        if (needsClip)
        {
            g.setClip(0, 0, getWidth(), getHeight());
            needsClip = false;
        }
        paintBackground(g);
        // With no pages loaded, only the gradient is painted.
        if (pages == null || pages.isEmpty())
        {
            return;
        }

        Graphics2D g2d = (Graphics2D) g.create();
        // Three offset outlines of rising opacity form the shadow; the sheet is then filled white
        // and outlined in black over them.
        g2d.setColor(new Color(0, 0, 0, 30));       // add paper shadow
        g2d.drawRect(pageBounds.x + 6, pageBounds.y + 6, pageBounds.width - 4, pageBounds.height - 4);
        g2d.setColor(new Color(0, 0, 0, 70));       // shadow color 
        g2d.drawRect(pageBounds.x + 4, pageBounds.y + 4, pageBounds.width - 3, pageBounds.height - 3); //first line
        g2d.setColor(new Color(0, 0, 0, 150));      // darker shadow color
        g2d.drawRect(pageBounds.x + 2, pageBounds.y + 2, pageBounds.width - 2, pageBounds.height - 2); //main
        g2d.setColor(Color.WHITE);
        g2d.fillRect(pageBounds.x, pageBounds.y, pageBounds.width, pageBounds.height); // inside the paper
        g2d.setColor(Color.BLACK);
        g2d.drawRect(pageBounds.x, pageBounds.y, pageBounds.width - 1, pageBounds.height - 1); //paper

        Rectangle targetBounds = new Rectangle(pageBounds);     //define painting bounds for rendering content
        // Content is drawn one pixel inside the sheet so that the black border stays visible: a
        // sheet at (10,10) of 400 x 500 gives content bounds at (11,11) of 398 x 498.
        targetBounds.grow(-1, -1);                              // guarantee there is a visible shadow border

        // While the zoom model is enabled, the page is painted live, or the buffer is stretched
        // when smoothScale is set. Otherwise a ready back buffer is copied unscaled, and without
        // one the page is painted live. With caching off, the page is always painted live.
        if (cacheEnabled)
        {
            // decide on which method to render
            if (zoomModel.isEnabled())
            {
                if (smoothScale)
                {
                    Graphics2D g2 = (Graphics2D) g2d.create();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    // The buffer is stretched to the content bounds plus one pixel, the same size
                    // createBackBuffer is asked for.
                    g2.drawImage(backBuffer, targetBounds.x, targetBounds.y, targetBounds.width + 1, targetBounds.height + 1, this); // paint quickly the scaled back buffer
                }
                else
                {
                    // The child graphics is translated to the content origin and clipped to the
                    // content size, so page coordinates start at zero there.
                    Graphics2D g2 = (Graphics2D) g2d.create(targetBounds.x, targetBounds.y, targetBounds.width + 1, targetBounds.height + 1);
                    g2.scale((double) targetBounds.width / (double) currentPage().getWidth(), (double) targetBounds.height / (double) currentPage().getHeight());  // Let's rescale page to be able to figure the area used by the page just using bounds.getX, .getY ...
                    paintPage(currentPage(), g2);
                    g2.dispose();
                }
            }
            else if (backBufferReady) // Use our nice buffer
            {
                // Copied at its own size, since updateLayout built it at exactly the content
                // bounds plus one pixel for the current zoom.
                g2d.drawImage(backBuffer, targetBounds.x, targetBounds.y, this); // paint quickly the scaled back buffer
            }
            else
            {
                long timeStampRMCP = System.currentTimeMillis();

                Graphics2D g2 = (Graphics2D) g2d.create(targetBounds.x, targetBounds.y, targetBounds.width + 1, targetBounds.height + 1);
                g2.scale((double) targetBounds.width / (double) currentPage().getWidth(),
                        (double) targetBounds.height / (double) currentPage().getHeight());  // Let's rescale page to be able to figure the area used by the page just using bounds.getX, .getY ...
                paintPage(currentPage(), g2);
                g2.dispose();
            }
        }
        else
        {
            Graphics2D g2 = (Graphics2D) g2d.create(targetBounds.x, targetBounds.y, targetBounds.width + 1, targetBounds.height + 1);
            g2.scale((double) targetBounds.width / (double) currentPage().getWidth(), (double) targetBounds.height / (double) currentPage().getHeight());  // Let's rescale page to be able to figure the area used by the page just using bounds.getX, .getY ...
            paintPage(currentPage(), g2);
            g2.dispose();
        }
        g2d.dispose();
    }

    private void paintBackground(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g.create();
        int width = getWidth();
        int height = getHeight();
        // The gradient runs vertically from topColor on the top row to bottomColor on the last
        // row, whatever the width.
        g2d.setPaint(new GradientPaint(0, 0, topColor, 0, height - 1, bottomColor));
        g2d.fillRect(0, 0, width, height);
        g2d.dispose();
    }

    /**
     * Paints the page through its renderer and adds PageShadow only when the page's owning form is
     * visible; the caller must already have scaled g2d to page units.
     */
    private void paintPage(Sketch page, Graphics2D g2d)
    {
        page.getRenderer().paint(g2d);

        if (page.getOwner().getOwner().isVisible())
        {
            PageShadow.draw(g2d, page.getWidth(), page.getHeight());
        }
    }

    /**
     * called when user selects another page. Bringing it to the front.
     */
    private void updateSelection()
    {
        // pendingPageIndex is only set during reload, where it overrides the selection model's
        // position so that the page to restore is chosen.
        int selectPageIndex = pendingPageIndex != -1 ? pendingPageIndex : pageList.getPosition();
        // Without pages, the panel is only laid out again and repainted.
        if (pages == null || pages.size() <= 0) {
            invalidate();
            validate();
            repaint();
            revalidate();
            return;
        }

        // Indices past the end and the page already shown are ignored, so selecting the current
        // page again does not redo the layout.
        if (selectPageIndex >= pages.size() || selectPageIndex == pageIndex)
            return;
        pageIndex = selectPageIndex;

        // For a 612 x 792 point page at 96 dpi, pageSize becomes 816 x 1056 pixels.
        pageSize.width = toPixels(currentPage().getWidth());
        pageSize.height = toPixels(currentPage().getHeight());

        lastZoom = -1;  // set last zoom to default, so createBackBuffer can trigger here
        pageView.showDocument(currentPage(), pageIndex);
        // force an update of the viewport
        applyZoom(false);

        // The controller is only detached from the page view here; it stays in modeMapping until
        // ModeMappingListener releases it.
        module.collectGarbage();
        if (modeMapping != null)
            modeMapping.detach(pageView);
    }

    /**
     * Called whenever the zoom level of the page changes.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Zoom events only lay the panel out again; selection events also switch the page and then
        // activate.
        if (e.getSource() instanceof ZoomLevel) {
            applyZoom(false);
        } else if (e.getSource() instanceof UndoHistory) {
            updateSelection();
            activate();
        }
    }

    /**
     * Forces the content panel to re-layout all document pages
     */
    protected void updateLayout(boolean doMeasurePageBounds)
    {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        Container parent = getParent();
        if (parent == null) {
            return;
        }

        // Compute current preferred size using the new zoom level.
        Dimension newSize = new Dimension();
        // Page size at the current scale, truncated: 816 pixels at scale 1.5 gives 1224.
        newSize.width = (int) (pageSize.width * zoomModel.getScale());
        newSize.height = (int) (pageSize.height * zoomModel.getScale());

        // Set the painter preferred size
        Dimension currentSize = new Dimension();
        // The margin is added on both sides, so 1224 becomes 1244.
        currentSize.width = margin * 2 + newSize.width;
        currentSize.height = margin * 2 + newSize.height;

        // True only from a resize in a fit mode whose percent is unchanged; then the preferred
        // size is kept and only pageBounds is recomputed.
        if (!doMeasurePageBounds) {
            setPreferredSize(currentSize);
            parent.invalidate();
            parent.validate();
            revalidate();
        }

        // Create a zoom boundary
        Rectangle vsize = getVisibleRect();
        // The sheet is centred when the visible area is wider than the padded page, and otherwise
        // sits at the margin: a visible width of 1500 with a padded width of 1244 gives x = (1500
        // - 1244) / 2 + 10 = 138.
        if (vsize.width > currentSize.width) {
            pageBounds.x = (vsize.width - currentSize.width) / 2 + margin;
        } else {
            pageBounds.x = margin;
        }
        pageBounds.width = newSize.width;

        if (vsize.height > currentSize.height) {
            pageBounds.y = (vsize.height - currentSize.height) / 2 + margin;
        } else {
            pageBounds.y = margin;
        }
        pageBounds.height = newSize.height;

        // Paint a temporary back buffer image.
        if (cacheEnabled)
        {
            final Container parentFinal = parent;
            final Rectangle rectangle = new Rectangle(pageBounds);
            rectangle.grow(-1, -1);                         // guarantee there is a visible shadow border
            // fix the size of each component ASAP 
            if (pageView != null && !pageView.getBounds().equals(rectangle))
                pageView.setBounds(rectangle);

            // While the zoom model is enabled, paintContent paints live and no buffer is built;
            // the flag makes the next layout without zoom rebuild it.
            if (zoomModel.isEnabled())
            {
                zoomChanged = true;
            }
            else
            {
                // Leaving the zoom state forces the back buffer to be recreated.
                if (zoomChanged) {
                    zoomChanged = false;     //unMARK this zoom change
                    lastZoom = -1;              //force alterBackBuffer
                }

                // The buffer is rebuilt only when the percent differs from the one it was built
                // for, at the content size plus one pixel each way.
                if (lastZoom != zoomModel.getPercent()) {
                    lastZoom = zoomModel.getPercent();   //store zoom percentage state info
                    if (useWorker) {
                        // The worker builds the buffer off the event thread and then revalidates
                        // and repaints the parent on that thread; the buffer is marked not ready
                        // first, so paints in between take the live path.
                        Worker worker = new Worker() {
                            @Override
                            public Object construct() {
                                System.err.println("Start Worker >>>>");
                                createBackBuffer(rectangle.width + 1, rectangle.height + 1);
                                return null;
                            }

                            @Override
                            public void finished() {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        System.err.println("Worker is done!!!");
                                        parentFinal.invalidate();
                                        parentFinal.validate();
                                        parentFinal.repaint();
                                    }
                                });
                            }
                        };
                        backBufferReady = false;
                        backBuffer = null;
                        worker.start(Thread.MIN_PRIORITY);
                    }
                    else {
                        // Without a worker, the buffer is built synchronously inside the layout
                        // pass.
                        createBackBuffer(rectangle.width + 1, rectangle.height + 1);
                    }
                }
            }
        }

        revalidate();
        repaint();
    }

    /* * * * * * * * * * * * * * * * * * *
     * ZOOM
     */

    /**
     * Returns the zoom needed to fit the entire page into the scrolling pane.
     */
    public int fitZoom()
    {
        // For a visible area of 800 x 600 and a page of 816 x 1056, the result is min(780 / 816,
        // 580 / 1056) as whole percents, so min(95, 54) = 54.
        Rectangle r = getVisibleRect();
        int width = r.width - 2 * margin;
        int height = r.height - 2 * margin;

        return Math.min(percentOf(width, pageSize.width), percentOf(height, pageSize.height));
    }

    /**
     * Returns the zoom needed to have the page fitted to the width of the scrolling pane.
     */
    public int fitWidthZoom()
    {
        Rectangle r = getVisibleRect();
        int width = r.width - 2 * margin;
        return percentOf(width, pageSize.width);
    }

    /**
     * Truncates number / total to a whole percent; when either value is zero, 100 is used instead,
     * so an unsized panel or page shows at 100%.
     */
    private int percentOf(double number, double total)
    {
        if (number == 0 || total == 0)
            return 100;
        return (int) ((number / total) * 100);
    }

    /**
     * Applies the current zoom model to the panel.
     * @param renderCacheHandling true to keep the current preferred size when the zoom is unchanged
     */
    final void applyZoom(boolean renderCacheHandling)
    {
        // In both fit modes, a new percent is only stored in the zoom model and no layout is done
        // here; layout runs directly only when the fit percent is already current. Other modes
        // always lay out with the preferred size updated.
        int percent = -1;
        needsClip = true;
        switch (zoomModel.getMode())
        {
            case ZoomLevel.ZOOM_TO_FIT_PAGE:
                percent = fitZoom();
                if (percent != zoomModel.getPercent()) {
                    zoomModel.setPercent(percent);
                } else {
                    updateLayout(renderCacheHandling);
                }
                break;

            case ZoomLevel.ZOOM_TO_FIT_WIDTH:
                percent = fitWidthZoom();
                if (percent != zoomModel.getPercent()) {
                    zoomModel.setPercent(percent);
                } else {
                    updateLayout(renderCacheHandling);
                }
                break;
            default:
                updateLayout(false);
        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
        * ComponentListener Support
        */

    @Override
    public void componentResized(ComponentEvent e)
    {
        // Passing true keeps the preferred size when a fit mode's percent is unchanged by the
        // resize.
        applyZoom(true);
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
        * Loads pages from the current Document.
        */

    protected void reload(boolean doAttachSource)
    { // true when the current document is refreshed
        // The outer finally clears the wait and busy cursors even when loading throws; refocusing
        // the remembered component, refreshing the view and firing the rendering end run only
        // after a normal return.
        BusyCursor.start();
        // Remember if documentviewer needs an update.
        boolean refreshSignatures = false;
        try {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        module.fireRenderingBegin();
        // Read before the teardown; it decides whether refreshView runs at the end.
        refreshSignatures = module.getMergeTask() != null && module.getMergeTask().isRefreshPending();

        // Refresh the document viewer to apply visual state of signatures
        module.getDocumentViewer().refresh();

        // Store the name of the component currently in focus.
        if (doAttachSource)
        {
            if (pageView.getCurrentComponent() != null)
                selectedPageName = pageView.getCurrentComponent().getInternedName();
        } else {
            selectedPageName = null;
        }

        // Listeners are detached before the teardown so that clearing pageList does not re-enter
        // updateSelection halfway. They are reattached after the pages are rendered and the page is
        // restored, or when the reload fails.
        zoomModel.removeChangeListener(this);
        pageList.removeChangeListener(this);
        removeComponentListener(this);
        try {

        pageView.removeAll();
        pageView.setBounds(new Rectangle());

        backBufferReady = false;
        for (int i = 0; i < pages.size(); i++) {
            ((Sketch) pages.get(i)).dispose();
        }

        pages.clear();
        // The old index is kept before the reset so that a refresh can return to the same page.
        int lastPageIndex = pageIndex;
        pageIndex = -1;
        pageList.clear();

        repaint();
        revalidate();

        // Remember which page to select after loading.
        if (doAttachSource)
            pendingPageIndex = lastPageIndex;
        else
            pendingPageIndex = module.getDocument().getStartPageIndex();

        // Any previous flag is set before a new one replaces it for this render.
        if (layoutCache != null)
            layoutCache.set();
        layoutCache = new ToggleFlag();

        // Render the pages.
        PageRenderer2.renderInto(
                layoutCache,
                module.getDocument().getLoader(),
                pages,
                pageList,
                getGraphicsConfiguration());
        // Numbers each page's components with their page index and passes them, with the form's
        // layers, to the document viewer.
        attachPages(module, pages);
        // Clean up workareas
        if (pages != null)
        {
            if (!doAttachSource) {
                module.getDocumentViewer().detachParent();
            }
        }
        /* make select only when the document has finished loading */
        updateSelection();
        // Only a fresh load resets the zoom model's device state; a refresh keeps the current
        // zoom.
        if (!doAttachSource) {
            zoomModel.applyDeviceState();
        }
        // Restore previous state.
        pageList.goTo(pendingPageIndex);
        } finally {
            // Runs even when loading throws, so the panel listens to zoom, selection and resize
            // events again and later selections use the model's position.
            pendingPageIndex = -1;
            zoomModel.addChangeListener(this);
            pageList.addChangeListener(this);
            addComponentListener(this);
        }
        // Clean up editor state
        if (!doAttachSource)
            module.commitEdits();
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            BusyCursor.stop();
        }
        if (selectedPageName != null) {
            pageView.focusByName(selectedPageName);
            selectedPageName = null;
        }
        if (refreshSignatures) {
            module.refreshView();
        }
        module.fireRenderingEnd();
    }

    public static void attachPages(MainModule module, List pages)
    {
        // Collects every page's child components, numbering each with its page's index, adds the
        // form's layers and hands the combined list to the document viewer in one call.
        if (pages != null)
        {
            DataModule viewer = module.getDocumentViewer();
            List controls = new ArrayList();
            for (int i = 0; i < pages.size(); i++)
            {
                assignPageNumbers(i, ((Sketch) pages.get(i)).getChildren());
                controls.addAll(((Sketch) pages.get(i)).getChildren());
            }
            controls.addAll(module.getDocument().getForm().getLayers());
            viewer.applyControls(controls);
        }
    }

    /**
     * Only LayoutItem children with a form node are numbered, with the zero-based position of
     * their page; other children are left unchanged.
     */
    private static void assignPageNumbers(int index, List list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Object componentKey = list.get(i);
            if (componentKey instanceof LayoutItem)
            {
                LayoutItem layoutItem = (LayoutItem) componentKey;
                SceneNode model = layoutItem.getFormNode();
                if (model != null)
                    model.setOrder(index);
            }

        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * ContentView Support
     */

    @Override
    public Icon getIcon()
    {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public JToolBar getToolBar()
    {
        return toolBar;
    }

    @Override
    public void activate()
    {
        // Scrolls the enclosing viewport to the top-left only when no component name is pending
        // refocus, then requests keyboard focus.
        if (selectedPageName == null) {
            CopyrightText.getViewport(this).setViewPosition(new Point(0, 0));
        }
        requestFocusInWindow();
    }

    public void release()
    {
        // Disposes the pages and drops the references to the module and its models, so release
        // must be the last call made on the panel.
        for (int i = 0; i < pages.size(); i++)
            ((Sketch) pages.get(i)).dispose();

        pages.clear();
        module = null;
        zoomModel.removeChangeListener(this);
        pageList.removeChangeListener(this);
        zoomModel = null;
        pageList = null;
        viewHost = null;
        toolBar = null;

        if (pageView != null)
        {
            pageView.dispose();
            pageView = null;
        }
    }

    @Override
    public void deactivate()
    {
        // Hides the page view's popups and unbinds every LayoutItem child of every page; the pages
        // themselves stay loaded.
        PopupHidingPanel.hidePopups(pageView);

        for (int i = 0; i < pages.size(); i++)
        {
            Sketch page = (Sketch) pages.get(i);
            for (int j = 0; j < page.getChildren().size(); j++)
            {
                Object child = page.getChildren().get(j);
                if (child instanceof LayoutItem)
                {
                    LayoutItem layoutItem = (LayoutItem) child;
                    layoutItem.unbind();
                    layoutItem = null;
                }
            }

        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
        * ThumbnailSource Support
        */

    @Override
    public int getPageCount()
    {
        return pages.size();
    }

    @Override
    public BufferedImage renderPageScaled(int page, int width, int height) throws Exception
    {
        return renderScaled((Sketch) pages.get(page), width, height);
    }

    /* Renders a page into a framed image with a drop shadow. */
    private BufferedImage renderScaled(Sketch page, int width, int height) throws Exception
    {
        // The frame is first shrunk to the page's aspect ratio: for a 612 x 792 page and a 200 x
        // 200 request the ratio is about 0.773, so the frame becomes 154 x 200.
        int frameWidth = width;
        int frameHeight = height;

        float preferredWidth = page.getWidth();
        float preferredHeight = page.getHeight();

        if (preferredWidth != preferredHeight) {
            double thatRatio = preferredWidth / preferredHeight;
            if (thatRatio < 1.0d) {
                frameWidth = (int) (frameHeight * thatRatio);
            } else { // thatRatio >= 1.0d
                frameHeight = (int) (frameWidth / thatRatio);
            }
        }

        // Six pixels are kept free for the shadow, leaving 148 x 194 in that example.
        width = frameWidth - 6;     // leave room for the shadow
        height = frameHeight - 6;

        int finalHeight = 0;
        int finalWidth = 0;

        // The page is fitted to the narrower side and fitted again to the other side if it
        // overflows: height 194 gives width 612 * 194 / 792 = 149, which is more than 148, so the
        // width becomes 148 and the height 792 * 148 / 612 = 191.
        if (width < height) {
            finalHeight = height;
            finalWidth = (int) (preferredWidth * (finalHeight / preferredHeight));
            if (finalWidth > width) {
                finalWidth = width;
                finalHeight = (int) (preferredHeight * (finalWidth / preferredWidth));
            }
        } else {
            finalWidth = width;
            finalHeight = (int) (preferredHeight * (finalWidth / preferredWidth));
            if (finalHeight > height) {
                finalHeight = height;
                finalWidth = (int) (preferredWidth * (finalHeight / preferredHeight));
            }
        }

        BufferedImage bufimg = renderFull(page, finalWidth, finalHeight);

        /**
         * make a newer buffer used to write the framed version
         * and actually returned to the callee
         */
        BufferedImage realbufimg = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D big = realbufimg.createGraphics();

        int localWidth = bufimg.getWidth();
        int localHeight = bufimg.getHeight();
        // Centres the rendered image in the frame: (154 - 148) / 2 = 3 and (200 - 191) / 2 = 4 in
        // that example.
        int idrittow = (frameWidth - localWidth) / 2;
        int idritto = (frameHeight - localHeight) / 2;


        // DRAW the shadow thing, then bring the image from buffer on.
        big.setColor(new Color(0, 0, 0, 20));
        // Two translucent rectangles offset by 3 and 2 pixels form the shadow under a white fill;
        // the page is then copied on top and outlined in grey.
        big.fillRect(idrittow + 3, idritto + 3, localWidth - 1, localHeight - 1);
        big.setColor(new Color(0, 0, 0, 50));
        big.fillRect(idrittow + 2, idritto + 2, localWidth - 1, localHeight - 1);
        big.setColor(Color.WHITE);
        big.fillRect(idrittow, idritto, localWidth - 1, localHeight - 1);

        big.drawImage(bufimg, idrittow, idritto, null);
        big.setColor(new Color(120, 120, 120));
        big.drawRect(idrittow, idritto, localWidth - 1, localHeight - 1);
        big.dispose();

        return realbufimg;
    }

    @Override
    public BufferedImage renderPage(int page, int width) throws Exception
    {
        return renderFit((Sketch) pages.get(page), width);
    }

    /* Renders a page so that its longer side matches the given size. */
    private BufferedImage renderFit(Sketch page, int width) throws Exception
    {
        // The longer side gets the requested size and the other side keeps the aspect ratio: a 612
        // x 792 page with 300 gives 231 x 300, and square pages take the width branch.
        int scaledWidth = 0;
        int scaledHeight = 0;
        float preferredWidth = page.getWidth();
        float preferredHeight = page.getHeight();

        if (preferredWidth < preferredHeight) {
            scaledHeight = width;
            scaledWidth = (int) (preferredWidth * (scaledHeight / preferredHeight));
        } else {
            scaledWidth = width;
            scaledHeight = (int) (preferredHeight * (scaledWidth / preferredWidth));
        }

        return renderFull(page, scaledWidth, scaledHeight);
    }

    /**
     * Renders a page and its components into an image of the given size.
     * */
    private BufferedImage renderFull(Sketch page, int width, int height) throws Exception
    {
        // Paints in two passes onto one image. The first pass draws the page artwork scaled from
        // page units. After the original transform is restored, the second pass draws a ReportPane
        // scaled from its component bounds, so both fill the image to one pixel short of each
        // edge.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setClip(0, 0, width, height);
        double sx = (double) (width - 1) / (double) page.getWidth();
        double sy = (double) (height - 1) / (double) page.getHeight();

        AffineTransform tx = g2d.getTransform();  //retain transformation;
        g2d.scale(sx, sy);
        paintPage(page, g2d);
        // reset the retained scaling
        g2d.setTransform(tx);
        // Other pages get a temporary ReportPane given the current pageView's bounds and disposed
        // after painting; pageIndex must point at a page here, since it identifies the current
        // page.
        Rectangle bounds = pageView.getBounds();
        g2d.scale((width - 1) / bounds.getWidth(), (height - 1) / bounds.getHeight());

        if (page == pages.get(pageIndex)) {
            pageView.setBounds(bounds);
            pageView.paint(g2d);
        } else {
            ReportPane newPageView = new ReportPane(module);
            newPageView.setDocument(page, -1);
            newPageView.setBounds(bounds);
            newPageView.paint(g2d);
            newPageView.dispose();
        }

        g2d.dispose();

        return bufferedImage;
    }

    private WatermarkButton emptyPanel;

    /**
     * Swaps the panel's only child. In the empty state it is the watermark, centred by a one-cell
     * FormLayout with a zero preferred size. Otherwise it is pageView with no layout manager, so
     * the setBounds in updateLayout positions it.
     */
    final void setEmptyState(boolean selected) {
        removeAll();
        if (selected) {
            setLayout(new FormLayout("center:default:grow", "center:default:grow"));
            add(emptyPanel, "1, 1");
            setPreferredSize(new Dimension(0, 0));
        } else {
            setLayout(null);
            add(pageView);
        }
        revalidate();
        repaint();
    }
}
