/*
 * Lays out the pages of a form document as a list of Sketch elements and prints them through the
 * java.awt.print Pageable and Printable interfaces. The constructor reads the PageFlags and counts
 * companion pairs and multi-page listing sheets, so getNumberOfPages can answer before any layout
 * exists. layoutPages or renderOnOriginal then builds the element list. It moves the second side
 * of each paired page into pairedElements and splices listing sheets in after the page they belong
 * to. getPageFormat caches an intended format per index, and print reads that cache back to decide
 * rotation and scaling while it draws a single page, or a left and right pair, onto one sheet.
 * Static helpers paint a page's controls in layered passes, and release drops the held references
 * once printing ends.
 */
package unnamed;

import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * A single instance answers every page: getPrintable returns this, and print picks the element by
 * pageIndex. The page-facing methods are synchronized because they share currentPage, pageFormats
 * and the keep-aspect marks on page models.
 */
public final class ListingPrinter implements DisposablePageable, Printable{
	
	private static final Logger log = Logger.getLogger(ListingPrinter.class.getName());
	
	/**
	 * Becomes null after release, and from then on isPreviewActive and isAutoRotated both return
	 * false.
	 */
	private MainModule mainModule;
	
	private DocumentData source;
	
	/**
	 * Resolves each control's display name to its ValueNode. Listing counts, listing sheets and
	 * painted values all depend on what it holds.
	 */
	private DataModule resolver;
	
	/**
	 * Null until layoutPages or renderOnOriginal runs. While it is null, getNumberOfPages
	 * estimates the count from the form instead.
	 */
	private List elements;
	
	/**
	 * Taken from flags.getHeader(). When true, drawPage and the half-sheet methods compute scale
	 * factors and a centering offset before painting.
	 */
	private boolean scaleToFit = false;
	
	/**
	 * Index of the last page print was asked for. A change of index is how print detects that the
	 * printing system has moved on to the next page.
	 */
	private int currentPage = 0;
	
	private PrinterJob printerJob = null;
	
	/**
	 * Maps an Integer page index to a clone of the format getPageFormat built for it. The draw
	 * methods treat that clone as the intended format and compare its orientation with the one
	 * they are printing on.
	 */
	private HashMap pageFormats = new HashMap();
	
	/**
	 * First index ever stored by rememberPageFormat. When autoOrient is set, the orientation of
	 * this page is forced onto every later page.
	 */
	private int firstPage = -1;
	
	/**
	 * Holds both directions of each companion pair, A to B and B to A, so getPairedElement works
	 * from either side.
	 */
	private HashMap pairedElements = new HashMap();
	
	/**
	 * True only when neither doubleSided nor suppressPreview is set. It controls both the shared
	 * orientation in getPageFormat and the rotate decision in the draw methods.
	 */
	private boolean autoOrient = false;

	/**
	 * Number of companion pairs among printable pages. It is subtracted from the page estimate
	 * because each pair prints on one sheet.
	 */
	private int pairCount = 0;
	
	/**
	 * Total listing sheets across all printable pages, added to the page estimate before layout.
	 */
	private int listingPageCount = 0;
	
	private int extraPages = 0;
	
	/**
	 * Taken from flags.getMargins(). When true, the resolver is not refreshed and print does not
	 * mark the previous page itself; it still marks that page's pair.
	 */
	private boolean doubleSided = false;
	
	/**
	 * Taken from flags.getBorders(). It turns off isPreviewActive and autoOrient.
	 */
	private boolean suppressPreview = false;
	
	/**
	 * Taken from flags.getFooter(). When true, the sketch renderer is not painted, so only
	 * controls and items appear.
	 */
	private boolean omitBorder = false;
	
	/**
	 * Page index used by renderOnOriginal; the short constructor passes -1.
	 */
	private int pageNumber = -1;
	
	private boolean fitToPage = false;
	
	private boolean fullPage = false;
	
	/**
	 * Preference read once in the constructor. It makes rotateForPage turn even and odd indexes in
	 * opposite directions.
	 */
	private boolean autoRotate = false;
	

	/**
	 * Delegates with pageIndex -1, for callers that lay out the whole document through
	 * layoutPages.
	 */
	public ListingPrinter(PrinterJob j, PageFlags flags, DocumentData source) {
		this(j, flags, source, -1);
	}
	
	/**
	 * The order matters. The resolver is refreshed before countListingPages, because counting
	 * resolves each GridNode's RowTable through the resolver to decide how many listing sheets it
	 * needs.
	 */
	public ListingPrinter(PrinterJob j, PageFlags flags, DocumentData source, int pageIndex) {
		mainModule = Workbench.getMainModule();
		this.source = source;
		this.resolver = source.getValues();
		this.scaleToFit = flags.getHeader();
		this.doubleSided = flags.getMargins();
		this.suppressPreview = flags.getBorders();
		this.omitBorder = flags.getFooter();
		this.pageNumber = pageIndex;
		this.fitToPage = flags.getGrid();
		this.fullPage = flags.getShading();
		this.printerJob = j;
		if (!doubleSided) 
			resolver.refresh();
		// count paired pages
		this.countPairs();
		// count the extra pages needed for multi-page listings
		this.countListingPages();
		// reset the flag on all pages
		for (int i = 0; i < source.getForm().getPageCount(); i++) {
			// Clears keep-aspect marks left by an earlier print run. print returns without drawing
			// any page whose mark is still set.
			source.getForm().getPage(i).setKeepAspect(false);
		}
		// enable autorotation for landscape printing
		this.autoOrient = !doubleSided && !suppressPreview;
		// Stored once, so a preference change during the job does not alter rotation part way
		// through.
		this.autoRotate = this.isAutoRotated();
	}
	
	/**
	 * Nulls the source, the resolver and every collection, then asks the main module to collect
	 * garbage. Afterwards elements and source are null, so the instance cannot lay out or print
	 * again.
	 */
	public void release() {
		this.source = null;
		this.resolver = null;
		if (this.elements != null) {
			this.elements.clear();
			this.elements = null;
		}
		if (this.pageFormats != null) {
			this.pageFormats.clear();
			this.pageFormats = null;
		}
		if (this.pairedElements != null) {
			this.pairedElements.clear();
			this.pairedElements = null;
		}
		this.printerJob = null;
		if (this.mainModule != null) {
			this.mainModule.collectGarbage();
			this.mainModule = null;
		}
	}
	
	/**
	 * Same as release; provided for the DisposablePageable contract.
	 */
	public void dispose() {
		release();
	}
	
	/**
	 * Returns the fit-to preference unless the object has been released or suppressPreview is set.
	 * When true, formats come from the printer's default page and are validated, and drawPage uses
	 * one uniform scale factor.
	 */
	private boolean isPreviewActive() {
		if (this.mainModule == null || suppressPreview) return false;
		return mainModule.getPreferencesManager().isPrintFitTo();
	}
	
	/**
	 * Returns false once release has nulled mainModule.
	 */
	private boolean isAutoRotated() {
		if (this.mainModule != null) {
			return this.mainModule.getPreferencesManager().isPrintA4ToA3Duplex();
		}
		return false;
	}
	
	/**
	 * A page is plain when neither fitToPage nor fullPage is set. Only in that mode does
	 * getNumberOfPages estimate a count before layout.
	 */
	private boolean isPlainPage() {
		return !this.fitToPage && !this.fullPage;
	}
	
	public boolean isFitToPage() {
		return this.fitToPage;
	}
	
	public boolean isFullPage() {
		return this.fullPage;
	}
	
	/**
	 * Builds the element list for the whole document. It pairs companion sides and drops the
	 * second sides from the main list. It titles every sketch, then splices in the listing sheets.
	 * When blankOut is true it finally inserts empty sketches so printed pages start at odd output
	 * positions.
	 */
	public void layoutPages(boolean blankOut) {
		this.elements = PageRenderer2.collectRenderItems(this.source.getLoader(), Workbench.getCurrentFrame().getGraphicsConfiguration());
		List secondSides = new ArrayList();
		// associate first and second side
		for (Iterator sketches = this.elements.iterator(); sketches.hasNext();) {
			Sketch s = (Sketch)sketches.next();
			PageModel p = s.getOwner();
			// The side met first is stored with its partner both ways. When the loop later reaches
			// the partner, its companion is already a key, so the pair is recorded only once and
			// only the later side is queued for removal.
			if (p.hasCompanionPage()) {
				Sketch companion = findElementById(p.getCompanionIndex());
    			if (!this.pairedElements.containsKey(companion)) {
					this.pairedElements.put(s, companion);
					this.pairedElements.put(companion, s);
    				if (secondSides.indexOf(companion) == -1)
    					secondSides.add(companion);
    			}
    		}
		}
		// remove and handle second sides separately
		for (int i = 0; i < secondSides.size(); i++)
			this.elements.remove(secondSides.get(i));
		
		applyPageFlags(this.elements, this.source);
		applyAnnotations(this.elements, this.source);

		// The map is keyed by element index after the second sides were removed, and each value is
		// the list of sheets for that element's page and its companion.
		Map listingMap = this.collectListings();
		if (listingMap.size() > 0) {
			int[] skipIndexes = computeSkipIndexes(this.source.getForm());
			// Sheets whose target is -1 go to this position, which is the element count taken
			// before any insertion.
			int imgIndex = elements.size();
			// Walking from the highest index down means an insertion at a higher position leaves
			// the lower positions still to be used unchanged.
			for (int i = elements.size() - 1; i >= 0; i--) {
				Integer key = new Integer(i);
				if (listingMap.containsKey(key)) {
					List sheet = (ArrayList)listingMap.get(key);
					// All sheets in a group are placed by the target index of the first sheet.
					int target = ((Sketch)sheet.get(0)).getTargetIndex();
					if (target != -1) {
						// put the listing beside its document page,
						// shifted by the number of skipped pages before it
						int newLevel = target + 1;
						// Example: target 4 with skipIndexes[i] = 1 gives 4 + 1 - 1 = 4. Indexes
						// beyond the printable-page map get no shift.
						if (i < skipIndexes.length) {
							newLevel -= skipIndexes[i];
						}
						elements.addAll(newLevel, sheet);
					}
					else {
						elements.addAll(imgIndex, sheet);
					}
					sheet = null;
				}
			}
		}
		
		if (blankOut) {
			// insert blank pages after printed pages at odd positions
			List blankIndexes = new ArrayList();
			int i = 0;
			// outputPosition counts output positions, including blanks already queued. Indexes are
			// added at the front, so they are stored highest first and each insertion leaves the
			// lower ones valid. The last element is never followed by a blank. Example: three
			// printed pages A,B,C give A,_,B,_,C.
			int outputPosition = 1;
			while (i < this.elements.size() - 1) {
				Sketch sketch = this.elementAt(i);
				if ( (outputPosition % 2 != 0) && (sketch.getOwner().isPrinted()) ) {
					blankIndexes.add(0, new Integer(i+1));
					outputPosition++;
				}
				i++;
				outputPosition++;
			}

			for (Iterator iter = blankIndexes.iterator(); iter.hasNext();) {
				Integer blankIndex = (Integer)iter.next();
				// An empty sketch makes print return PAGE_EXISTS without drawing. It also makes
				// getPageFormat reuse the format of the index before it.
				this.elements.add(blankIndex.intValue(), Sketch.createEmpty());
			}
		}
	}
	
	/**
	 * Builds elements for the single page pageNumber. In fullPage mode it appends that page's
	 * listing sheets and removes the page image, so only the listings print. A failure while
	 * collecting listings is logged, and printing goes on with whatever was gathered.
	 */
	public void renderOnOriginal() {
		this.elements = PageRenderer2.collectRenderItemsAt(this.source.getLoader(), Workbench.getCurrentFrame().getGraphicsConfiguration(), this.pageNumber);
		applyPageFlags(this.elements, this.source);
		applyAnnotations(this.elements, this.source);
		
		if (this.isFullPage()) {
			Map supplementaryListings = new HashMap();
			try {
				this.collectPageListings(supplementaryListings, 0);
            }
			catch(Exception ex) {
               log.log(Level.WARNING, "RenderPageOnOriginal. Unable to print listings for page '" + this.pageNumber + "'.", ex);
            }
			
			// collectPageListings was called with index 0 only, so the map holds at most one group
			// of sheets.
			int imgIndex = this.elements.size();
			for (Iterator suppIterator = supplementaryListings.values().iterator(); suppIterator.hasNext();) {
				List listingImgs = (List)suppIterator.next();
				// listings are placed after the current page image
				this.elements.addAll(imgIndex, listingImgs);
			}
			// omit the page image and keep only listings
			this.elements.remove(0);
		}
	}
	
	/**
	 * A failure on one page is logged and skipped, so listings for the remaining pages are still
	 * collected.
	 */
	private Map collectListings() {
		Map listingMap = new HashMap();
		for (int i = 0; i < this.elements.size(); i++) {
			try {
				this.collectPageListings(listingMap, i);
			}
			catch(Exception ex) {
				log.log(Level.WARNING, "RenderListings. Unable to render listings for page '" + i + "'.", ex);
			}
		}
		return listingMap;
	}

	/**
	 * Joins the sheets of the element's own page with those of its companion page into one list.
	 * The list is stored only when it is non-empty, so a non-empty map always means at least one
	 * sheet.
	 */
	private void collectPageListings(Map listingMap, int imgIndex) {
    	Sketch img = this.elementAt(imgIndex);
        PageModel page = img.getOwner();
        
		ArrayList listingSheets = gatherListings(page, img.getLabel());

    	if (page.hasCompanionPage()) {
    		ArrayList companionPageListings = gatherListings(page.getOwner().getPage(page.getCompanionIndex()), img.getLabel());
    		if (companionPageListings.size() > 0)
    			listingSheets.addAll(companionPageListings);
    	}
    	if (listingSheets.size() > 0)
        	listingMap.put(new Integer(imgIndex), listingSheets);
	}
	
	/**
	 * Only GridNode controls whose resolved value is a RowTable that PagedReportPrinter reports as
	 * multi-page produce sheets. Those sheets are built with a format sized to this page's media.
	 * Any other control adds nothing.
	 */
	private ArrayList gatherListings(PageModel source, int pageNumber) {
		ArrayList listings = new ArrayList();
    	for (int i = 0; i < source.getControlCount(); i++) {
    		// scan multi-page listings
    		if (!(source.getControl(i) instanceof GridNode)) continue;
    		
   			GridNode listCtrl = (GridNode)source.getControl(i);
			ValueNode item = resolver.findItem(listCtrl.getDisplayName());
			// save all rows on separate pages
			if (item instanceof RowTable) {
				RowTable dataTableModel = (RowTable)item;
				if (PagedReportPrinter.isMultiPage(listCtrl, dataTableModel)) {
					listings.addAll(PagedReportPrinter.createPages(createPageFormat(source.getMediaSize()), listCtrl));
					dataTableModel = null;
				}
			}
    	}
    	return listings;
	}
	
	/**
	 * For each printable page, this counts the non-printable pages before it, keeping only the
	 * printable entries. For pages P,N,P,N,P, indexMap is 0,-1,1,-1,2 and the result is [0,1,2].
	 */
	private int[] computeSkipIndexes(Project form) {
		int[] indexMap = new int[form.getPageCount()];
		Arrays.fill(indexMap, -1);
		int shiftIndex = 0;
		for (int i = 0; i < indexMap.length; i++) {
			PageModel page = form.getPage(i);
			if (page.isPrintable()) {
				indexMap[i] = shiftIndex;
			}
			else {
				shiftIndex++;
			}
		}
		// count the mapped pages
		int mapCount = 0;
		for (int i = 0; i < indexMap.length; i++) {
			if (indexMap[i] != -1)
				mapCount++;
		}
		
		int[] levelMap = new int[mapCount];
		int mapIndex = 0;
		for (int i = 0; i < indexMap.length; i++) {
			if (indexMap[i] != -1)
				levelMap[mapIndex++] = indexMap[i];
		}
		return levelMap;
	}
	
	/**
	 * Every sketch gets the document's source path as its title. For bound pages, drawPage later
	 * passes that title to setFooterText.
	 */
	private void applyPageFlags(List elements, DocumentData source) {
		Sketch sketch;
		for (int i = 0; i < elements.size(); i++) {
			sketch = (Sketch)elements.get(i);
			sketch.setTitle(source.getSourcePath());
		}
	}
	
	private void applyAnnotations(List elements, DocumentData source) {
	}
	
	
	/**
	 * Returns null for an empty or unset list, for an out-of-range index and for a non-Sketch
	 * entry. print turns null into NO_SUCH_PAGE.
	 */
	private Sketch elementAt(int ix) {
		if (this.elements == null || this.elements.size() < 1) return null;
		if (ix < 0 || ix >= this.elements.size()) return null;
		Object element = this.elements.get(ix);
		if (element instanceof Sketch)
			return (Sketch)element;
		return null;
	}
	
	/**
	 * Returns null for a sketch with no companion.
	 */
	private Sketch getPairedElement(Sketch s) {
		return (Sketch)this.pairedElements.get(s);
	}
	
	/**
	 * firstPage is set once, to whichever index is stored first, and that index need not be 0.
	 */
	private void rememberPageFormat(int pageIndex, PageFormat pf) {
		if (this.firstPage == -1)
			this.firstPage = pageIndex;
		this.pageFormats.put(new Integer(pageIndex), pf);
	}
	
	/**
	 * Returns null for an index getPageFormat has not yet handled.
	 */
	private PageFormat lookupPageFormat(int sourceIndex) {
		return (PageFormat)this.pageFormats.get(new Integer(sourceIndex));
	}
	
	/**
	 * Each pair contributes two printable pages with companions, so the count is halved by integer
	 * division. For example, four such pages give 2.
	 */
	private void countPairs() {
		this.pairCount = 0;
		for (int i = 0; i < this.source.getForm().getPageCount(); i++) {
			PageModel page = this.source.getForm().getPage(i);
			if (page.isPrintable() && page.hasCompanionPage())
				this.pairCount++;
		}
		pairCount = pairCount / 2;
	}
	
	/**
	 * Sums listing sheets over every form page. countListingsIn returns 0 for non-printable pages.
	 */
	private void countListingPages() {
		this.listingPageCount = 0;
		for (int i = 0; i < this.source.getForm().getPageCount(); i++) {
			this.listingPageCount += countListingsIn(this.source.getForm().getPage(i), -1);
		}
	}
	
	private int countListingsIn(PageModel source, int pageIndex) {
		int listItemCount = 0;
    	// Only printable pages count here, while gatherListings includes every page. The listing
    	// pages are built only to find out how many there are.
    	for (int i = 0; source.isPrintable() && i < source.getControlCount(); i++) {
    		if (!(source.getControl(i) instanceof GridNode)) continue;
    		GridNode listCtrl = (GridNode)source.getControl(i);
			ValueNode item = resolver.findItem(listCtrl.getDisplayName());
			if (item instanceof RowTable) {
				RowTable dataTableModel = (RowTable)item;
				if (PagedReportPrinter.isMultiPage(listCtrl, dataTableModel)) {
					listItemCount += PagedReportPrinter.createPages(createPageFormat(source.getMediaSize()), listCtrl).size();
					dataTableModel = null;
				}
			}
		}
    	return listItemCount;
	}
	
	/**
	 * Converts the media size from inches to points at 72 per inch. ISO A4, about 8.27 by 11.69
	 * inches, becomes roughly 595 by 842. The imageable area covers the whole paper, so there are
	 * no margins, and the orientation stays at the PageFormat default.
	 */
	private PageFormat createPageFormat(MediaSizeName paperSize) {
		MediaSize pageDimension = MediaSize.getMediaSizeForName(paperSize);
		double pageWidth = 72f * pageDimension.getX(MediaSize.INCH);
		double pageHeight = 72f * pageDimension.getY(MediaSize.INCH);
		Paper printPaper = new Paper();
		printPaper.setSize(pageWidth, pageHeight);
		printPaper.setImageableArea(0, 0, printPaper.getWidth(), printPaper.getHeight());
		
		PageFormat pf = new PageFormat();
		pf.setPaper(printPaper);
		return pf;
	}
	
	/**
	 * Keeps only the width and height of the printer's default page. Its margins are dropped, and
	 * the imageable area becomes the full sheet.
	 */
	private PageFormat createDefaultPageFormat() {
		PageFormat pageFormat = printerJob.defaultPage();
		
		Paper paper = new Paper();
		paper.setSize(pageFormat.getWidth(), pageFormat.getHeight());
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		
		PageFormat defaultPage = new PageFormat();
		defaultPage.setPaper(paper);
		return defaultPage;
	}
	
	/**
	 * After layout the answer is the element count. Before layout, plain mode estimates form pages
	 * minus pairs plus listing sheets plus extraPages; for example, 5 pages with 1 pair and 3
	 * listing sheets give 7. Any other mode returns 0 before layout.
	 */
	public synchronized int getNumberOfPages() {
		if (this.isPlainPage()) {
			if (this.elements != null) return this.elements.size();
			return source.getForm().getPageCount() - pairCount + listingPageCount + this.extraPages;
		}
		else {
			if (this.elements != null) return this.elements.size();
			return 0;
		}
	}
	
	/**
	 * An empty sketch takes the format of the index before it. A linked sheet takes the media of
	 * the element at its source index. Any other page uses its own media, widened to a
	 * double-width landscape sheet when it has a companion.
	 */
	public synchronized PageFormat getPageFormat(int index) throws IndexOutOfBoundsException {
		
		Sketch sketch = this.elementAt(index);

		if (sketch.isEmpty()) return this.getPageFormat(index - 1);
		PageModel page = sketch.getOwner();
		
		boolean pairedPrint = page.hasCompanionPage();
		
		// A4 stays in place when a linked sheet's origin element or page cannot be found.
		MediaSizeName mediaSize = MediaSizeName.ISO_A4;
		
		if (sketch.isLinked()) {
			Sketch annotatedSheet = elementAt(sketch.getSourceIndex());
			if (annotatedSheet != null) {
				PageModel origin = annotatedSheet.getOwner();
				if (origin != null)
					mediaSize = origin.getMediaSize();
			}
		} 
		else
		{
			mediaSize = page.getMediaSize();
			if (pairedPrint) {
				// enlarge to a landscape sheet of double width for paired pages
				MediaSize pageSize = MediaSize.getMediaSizeForName(mediaSize);
				// Asks for the page's height as the width and twice its width as the height. For
				// A4 that is about 11.69 by 16.54 inches, the size of A3. If no media is found, A3
				// is used.
				MediaSizeName newSize = MediaSize.findMedia(pageSize.getY(MediaSize.INCH), pageSize.getX(MediaSize.INCH) * 2, MediaSize.INCH);
				mediaSize = (newSize != null ? newSize: MediaSizeName.ISO_A3);
			}
		}
		
		PageFormat pageFormat;
		// In preview mode the printer's default size replaces mediaSize, and the result is passed
		// through validatePage further down.
		if (isPreviewActive()) {
			pageFormat = createDefaultPageFormat();
		}
		else {
			pageFormat = createPageFormat(mediaSize);
		}
		
		if (sketch.isLinked()) {
			pageFormat.setOrientation(sketch.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		}
		else {
			// Maps the page's OrientationRequested value onto PageFormat constants. Any value
			// other than landscape or reverse landscape prints portrait.
			int orientationMarker = page.getOrientation().getValue();
			if (OrientationRequested.LANDSCAPE.getValue() == orientationMarker) {
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
			}
			else if (OrientationRequested.REVERSE_LANDSCAPE.getValue() == orientationMarker) {
				pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
			}
			else {
				pageFormat.setOrientation(PageFormat.PORTRAIT);
			}
			
			// Paired sheets are always landscape, whatever the page itself requests.
			if (pairedPrint) {
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
			}
		}
		
		if (isPreviewActive()) {
			pageFormat = this.printerJob.validatePage(pageFormat);
		}

		// The clone is cached before autoOrient overwrites the orientation, so the cache keeps the
		// page's own orientation. The draw methods compare it with the printed format to decide
		// whether to rotate.
		this.rememberPageFormat(index, (PageFormat) pageFormat.clone());

		// use the orientation of the first page
		if (this.autoOrient) {
			int beginIndex = this.firstPage;
			if (beginIndex < 0) {
				beginIndex = 0;
			}
			// Not null here, because rememberPageFormat has just set firstPage if it was unset.
			PageFormat firstFormat = this.lookupPageFormat(beginIndex);
			pageFormat.setOrientation(firstFormat.getOrientation());
		}
		return pageFormat;
	}
	
	/**
	 * One object serves every index; print chooses what to draw from pageIndex.
	 */
	public synchronized Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}
	
	// Printable
	public synchronized int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (g instanceof ExportGraphics && Workbench.isPdfImageNormal()) {
			((ExportGraphics) g).setPrintMode(0);
		}
		
		Sketch img = elementAt(pageIndex);
		if (img == null) return NO_SUCH_PAGE;
		if (img.isEmpty()) return Printable.PAGE_EXISTS;
		if (!img.isLinked() && !img.isBound()) {
			PageModel page = img.getOwner();
			// When the index changes, the previous page and its pair are marked, so any further
			// call for them returns PAGE_EXISTS without drawing again.
			if (pageIndex != this.currentPage) {
				Sketch previousImg = elementAt(this.currentPage);

				if (!this.doubleSided) {
					// mark the previous page
					previousImg.getOwner().setKeepAspect(true);
				}

				Sketch previousPair = this.getPairedElement(previousImg);
				if (previousPair != null) {
					// mark the page paired with the previous one
					previousPair.getOwner().setKeepAspect(true);
				}
				this.currentPage = pageIndex;
			}

			if (pageIndex >= getNumberOfPages()) return NO_SUCH_PAGE;
			
			if (page.isKeepAspect()) return PAGE_EXISTS;

			// paired pages share one sheet
			if (page.hasCompanionPage()) {
				// The companion index comes from the page model, yet it is compared with
				// pageIndex, which is an element index.
				int secondSidePageIndex = page.getCompanionIndex();
				
				List firstSideListings = getSourceListings(secondSidePageIndex);
				List secondSideListings = getSourceListings(pageIndex);
				// An even index below the companion index puts the paired element on the left and
				// this one on the right. Otherwise this element takes the left half. Each side is
				// drawn with its own listings.
				if ((pageIndex % 2 == 0) && (pageIndex < secondSidePageIndex) ) {
					drawLeftPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), this.getPairedElement(img), firstSideListings);
					drawRightPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), img, secondSideListings);
				}
				else {
					drawLeftPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), img, secondSideListings);
					drawRightPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), this.getPairedElement(img), firstSideListings);
				}
			}
			else {
				drawPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), img, getSourceListings(pageIndex));
			}
			
			// draw the demo watermark
			if (page.getOwner().isSmooth())
				drawPageWatermark(g, pageFormat);
			// draw the version stamp
			if (page.getOwner().isLocked())
				drawVersionStamp(g, pageFormat, pageIndex);

			// Disposes the Graphics that was passed in, after all drawing on it has finished.
			g.dispose();
			return PAGE_EXISTS;
		}
		// linked or bound page
		drawPage(g, pageIndex, pageFormat, this.lookupPageFormat(pageIndex), img, this.getSourceListings(pageIndex));
		g.dispose();
		return PAGE_EXISTS;
	}
	
	/**
	 * The returned entries are drawn as CertNode items by paintItems.
	 */
	private List getSourceListings(int sourceIndex) {
		return source.getSignaturesAt(sourceIndex);
	}
	
	/**
	 * Each rotation is followed by a translate that brings the drawing back onto the sheet. With
	 * autoRotate, even indexes turn 90 degrees and odd ones 270 degrees; without it, every page
	 * turns 270 degrees.
	 */
	private void rotateForPage(Graphics2D g2d, int pageIndex, PageFormat pageFormat) {
		if (this.autoRotate) {
			if (pageIndex % 2 == 0) {
				g2d.rotate(Math.toRadians(90.0));
				g2d.translate(0.0, -pageFormat.getWidth());
			}
			else {
				g2d.rotate(Math.toRadians(270.0));
				g2d.translate(-pageFormat.getHeight(), 0.0);
			}
		}
		else {
			g2d.rotate(Math.toRadians(270.0));
			g2d.translate(-pageFormat.getHeight(), 0.0);
		}
	}
	
	/**
	 * Draws on a copy of the graphics, so rotation and scaling do not carry over to the watermark
	 * or stamp drawn later on g. It rotates when autoOrient is set and the intended orientation
	 * differs from the printed one. It scales only when scaleToFit is set.
	 */
	private void drawPage(Graphics g, int pageIndex, PageFormat pageFormat, PageFormat intendedPageFormat, Sketch sketch, List listings) {
		if (sketch == null) return;
		
		Graphics2D g2d = (Graphics2D) g.create();
		
		boolean rotate = false;
		
		if (this.autoOrient) {
			if (intendedPageFormat != null && intendedPageFormat.getOrientation() != pageFormat.getOrientation())
				rotate = true;
		}
		
		if (rotate)
			rotateForPage(g2d, pageIndex, pageFormat);
		
		if (scaleToFit) {
			// get margins
			double x = pageFormat.getImageableX();
			double y = pageFormat.getImageableY();
			double iw = pageFormat.getImageableWidth();
			double ih = pageFormat.getImageableHeight();
			double pw = pageFormat.getWidth();
			double ph = pageFormat.getHeight();

			// When rotated, width and height swap, and the margins are remapped into the turned
			// coordinate system.
			if (rotate) {
				x = pageFormat.getImageableY();
				y = pageFormat.getWidth() - (pageFormat.getImageableX() + pageFormat.getImageableWidth());
				iw = pageFormat.getImageableHeight();
				ih = pageFormat.getImageableWidth();
				pw = pageFormat.getHeight();
				ph = pageFormat.getWidth();
			}
			
			double sx = 1.0;
			double sy = 1.0;
			
			double rwidth;
			double rheight;
			double rwidth2;
			double rheight2;
			
			// Linked sheets are measured by their intended format. Other pages are measured by the
			// renderer page's offsets and the owner's page size.
			if (sketch.isLinked())
			{
				rwidth = intendedPageFormat.getWidth();
				rheight = intendedPageFormat.getHeight();
				rwidth2 = intendedPageFormat.getImageableWidth();
				rheight2 = intendedPageFormat.getImageableHeight();
			}
			else
			{
				rwidth = sketch.getPage().getOffsetX();
				rheight = sketch.getPage().getOffsetY();
				rwidth2 = sketch.getOwner().getPageWidth();
				rheight2 = sketch.getOwner().getPageHeight();
			}
			
			double rx = 1.0;
			double ry = 1.0;
			
			if (isPreviewActive()) {
				// Preview uses one factor for both axes, the smallest of the four ratios, so the
				// aspect ratio is kept.
				double factor = Math.min(Math.min(iw/pw, iw/rwidth2), Math.min(ih/ph, ih/rheight2) );
				sx = factor;
				sy = factor;
			}
			else {
				// Each axis shrinks only when the content is larger than the page or the imageable
				// area. For example, rwidth 700 on pw 600 gives 0.857, rwidth2 650 becomes 557,
				// and iw 500 cuts sx to about 0.769. The 0.99 factor then leaves a small gap.
				if (rwidth > pw) {
					sx = pw / rwidth;
					rwidth2 *= sx;
				}
				if (rheight > ph) {
					sy = ph / rheight;
					rheight2 *= sy;
				}
				if (rwidth2 > iw) {
					sx *= iw / rwidth2;
				}
				if (rheight2 > ih) {
					sy *= ih / rheight2;
				}
				
				sx *= .99;
				sy *= .99;
				
				// dw and dh are the right and bottom margins. rx is the ratio of the total
				// horizontal margin to the left one; with 36 on each side it is 2, which halves
				// the centering offset.
				double dw = pw - (x + iw);
				double dh = ph - (y + ih);

				if (rotate) {
					dh = pageFormat.getImageableX();
				}
				
				if (x != 0) {
					rx = (x + dw) / x;
				}
				if (y != 0) {
					ry = (y + dh) / y;
				}
				
				// Keeps a zero ratio from becoming a division by zero in the translate below.
				if (rx == 0.0) rx = 1.0;
				if (ry == 0.0) ry = 1.0;
			}
			
			g2d.translate(((pw - rwidth * sx)/rx)/2.0, ((ph - rheight * sy)/ry)/2.0);
			g2d.scale(sx, sy);
		}

		// Linked sheets are printed by PagedReportPrinter with their intended format. Bound pages
		// paint the renderer, the footer text, the controls at the source index and the items.
		// Plain pages paint controls at index 0, painting the renderer only when isPlainRender
		// allows it.
		if (sketch.isLinked()) {
			PagedReportPrinter.printPage(g2d, intendedPageFormat, sketch.getSource(), sketch.getSourceIndex(), sketch.getIndex());
		}
		else if (sketch.isBound()) {
			sketch.getRenderer().paint(g2d);
			// The footer text is set before paintElements runs, so the label control is painted
			// with the new text.
			this.setFooterText(sketch.getTitle(), sketch.getOwner(), sketch.getSourceIndex());
			paintElements(g2d, sketch.getOwner(), this.resolver, sketch.getSourceIndex(), sketch.getLabel());
			paintItems(g2d, listings);
		}
		else {
			if (this.isPlainRender()) {
				sketch.getRenderer().paint(g2d);
			}

			if (this.isFitToPage())
				g2d.translate(PreviewSettings.getInstance().getTotalWidth(), PreviewSettings.getInstance().getTotalHeight());
			
			paintElements(g2d, sketch.getOwner(), this.resolver, 0, sketch.getLabel());
			
			paintItems(g2d, listings);
		}
		
		g2d.dispose();
	}
	
	/**
	 * The renderer is painted only when neither omitBorder nor fitToPage is set.
	 */
	private boolean isPlainRender() {
		return !(this.omitBorder || this.isFitToPage());
	}
	
	/**
	 * Lays out the left half of a paired sheet. Page and imageable widths are halved; for an
	 * 842-point-wide sheet, pw is 421. Content is drawn from the sheet origin, so no x or y
	 * translate is applied.
	 */
	private void drawLeftPage(Graphics g, int pageIndex, PageFormat pageFormat, PageFormat intendedPageFormat, Sketch sketch, List listings) {
		if (sketch == null) return;
		Graphics2D g2d = (Graphics2D) g.create();
		
		boolean rotate = false;
		
		if (this.autoOrient) {
			if (intendedPageFormat != null && intendedPageFormat.getOrientation() != pageFormat.getOrientation())
				rotate = true;
		}
		
		if (rotate)
			rotateForPage(g2d, pageIndex, pageFormat);
		
		double sx = 1.0;
		double sy = 1.0;
		
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		double iw = pageFormat.getImageableWidth()/2.0;
		double ih = pageFormat.getImageableHeight();
		double pw = pageFormat.getWidth()/2.0;	
		double ph = pageFormat.getHeight();
		
		double rwidth = sketch.getPage().getOffsetX();
		double rheight = sketch.getPage().getOffsetY();
		double rwidth2= sketch.getOwner().getPageWidth();
		double rheight2 = sketch.getOwner().getPageHeight();
		
		if (rotate) {
			x = pageFormat.getImageableY();
			y = pageFormat.getWidth() - (pageFormat.getImageableX() + pageFormat.getImageableWidth());
			iw = pageFormat.getImageableHeight()/2.0;
			ih = pageFormat.getImageableWidth();
			pw = pageFormat.getHeight()/2.0;
			ph = pageFormat.getWidth();
		}
		
		if (scaleToFit) {
			if (rwidth > pw) {
				sx = pw / rwidth;
				rwidth2 *= sx;
			}
			if (rheight > ph) {
				sy = ph / rheight;
				rheight2 *= sy;
			}
			if (rwidth2 > iw) {
				sx *= iw / rwidth2;
			}
			if (rheight2 > ih) {
				sy *= ih / rheight2;
			}
			
			sx *= .99;
			sy *= .99;
			
			double dw = pw - (x + iw);
			double dh = ph - (y + ih);
			
			if (rotate) {
				dh = pageFormat.getImageableX();
			}
			
			double rx = 1.0;
			double ry = 1.0;
			
			if (x != 0) {
				rx = (x + dw) / x;
			}
			if (y != 0) {
				ry = (y + dh) / y;
			}
			
			if (rx == 0.0) rx = 1.0;
			if (ry == 0.0) ry = 1.0;
			
			g2d.translate(((pw - rwidth * sx)/rx)/2.0, ((ph - rheight * sy)/ry)/2.0);
			g2d.scale(sx, sy);
		}
		
		if (!this.omitBorder)
			sketch.getRenderer().paint(g2d);
		
		paintElements(g2d, sketch.getOwner(), this.resolver, 0, sketch.getLabel());
		paintItems(g2d, listings);

		g2d.dispose();
	}
	
	/**
	 * Lays out the right half of a paired sheet. x starts at the middle of the imageable area, and
	 * the translate by x and y moves the origin into that half. When scaling, the translate comes
	 * before scale, so x and y stay in sheet units.
	 */
	private void drawRightPage(Graphics g, int pageIndex, PageFormat pageFormat, PageFormat intendedPageFormat, Sketch sketch, List listings) {
		if (sketch == null) return;
		Graphics2D g2d = (Graphics2D) g.create();
		
		boolean rotate = false;
		
		if (this.autoOrient) {
			if (intendedPageFormat != null && intendedPageFormat.getOrientation() != pageFormat.getOrientation()) 
				rotate = true;
		}
		
		if (rotate)
			rotateForPage(g2d, pageIndex, pageFormat);
		
		double sx = 1.0;
		double sy = 1.0;
		
		double x = pageFormat.getImageableX() + pageFormat.getImageableWidth()/2.0;
		double y = pageFormat.getImageableY();
		double iw = pageFormat.getImageableWidth()/2.0;
		double ih = pageFormat.getImageableHeight();
		double pw = pageFormat.getWidth()/2.0;
		double ph = pageFormat.getHeight();
		
		double rwidth = sketch.getPage().getOffsetX();
		double rheight = sketch.getPage().getOffsetY();
		double rwidth2 = sketch.getOwner().getPageWidth();
		double rheight2 = sketch.getOwner().getPageHeight();

		if (rotate) {
			x = pageFormat.getImageableY() + pageFormat.getImageableHeight()/2.0;
			y = pageFormat.getWidth() - (pageFormat.getImageableX() + pageFormat.getImageableWidth());
			iw = pageFormat.getImageableHeight()/2.0;
			ih = pageFormat.getImageableWidth();
			pw = pageFormat.getHeight()/2.0;
			ph = pageFormat.getWidth();
		}
		
		if (scaleToFit) {
			if (rwidth > pw) {
				sx = pw / rwidth;
				rwidth2 *= sx;
			}
			if (rheight > ph) {
				sy = ph / rheight;
				rheight2 *= sy;
			}
			if (rwidth2 > iw) {
				sx *= iw / rwidth2;
			}
			if (rheight2 > ih) {
				sy *= ih / rheight2;
			}
			
			sx *= .99;
			sy *= .99;
			
			double dw = pw - (x + iw);
			double dh = ph - (y + ih);
			
			if (rotate) {
				dh = pageFormat.getImageableX();
			}
			
			double rx = 1.0;
			double ry = 1.0;
			
			if (x != 0) {
				rx = (x + dw) / x;
			}
			if (y != 0) {
				ry = (y +dh) / y;
			}
			
			if (rx == 0.0) rx = 1.0;
			if (ry == 0.0) ry = 1.0;
			
			g2d.translate(((pw - rwidth * sx)/rx)/2.0, ((ph - rheight * sy)/ry)/2.0);
			g2d.translate(x, y);
			g2d.scale(sx, sy);
		}
		else {
			g2d.translate(x, y);
		}
		
		if (!this.omitBorder)
			sketch.getRenderer().paint(g2d);

		paintElements(g2d, sketch.getOwner(), this.resolver, 0, sketch.getLabel());
		paintItems(g2d, listings);
		
		g2d.dispose();
	}
	
	/**
	 * Paints in three passes so later passes draw on top of earlier ones: type code 11 first, then
	 * 16 and 17, then everything else. For type code 7, the children are painted instead of the
	 * element. Controls that are neither containers nor enabled are skipped.
	 */
	public static void paintElements(Graphics2D g2d, PageModel page, DataModule resolver, int index, int lineWidth) {
		if (page == null) return;
		SceneNode element = null;
		int i = 0;

		for (i = 0; i < page.getControlCount(); i++) {
			element = page.getControl(i);
			if (!element.isContainer() && !element.isEnabled()) continue;
			if (element.getTypeCode() != 11) continue;
			paintElement(g2d, resolver, element, index, lineWidth);
		}
		
		for (i = 0; i < page.getControlCount(); i++) {
			element = page.getControl(i);
			if (!element.isContainer() && !element.isEnabled()) continue;
			if (element.getTypeCode() == 11) continue;
			if (element.getTypeCode() != 17 && element.getTypeCode() != 16) continue;
			paintElement(g2d, resolver, element, index, lineWidth);
		}
		
		for (i = 0; i < page.getControlCount(); i++) {
			element = page.getControl(i);
			if (!element.isContainer() && !element.isEnabled()) continue;
			if (element.getTypeCode() == 11) continue;
			if (element.getTypeCode() == 17 || element.getTypeCode() == 16) continue;

			if (element.getTypeCode() != 7)
				paintElement(g2d, resolver, element, index, lineWidth);
			else
				paintChildren(g2d, resolver, element, index, lineWidth);
		}
	}
	
	/**
	 * Recurses through every child: children whose type code is not 7 are painted, and each
	 * child's own children are then visited.
	 */
	private static void paintChildren(Graphics2D g2d, DataModule resolver, SceneNode element, int index, int lineWidth) {
		SceneNode item = null;
		for (int i = 0; i < element.getChildCount(); i++) {
			item = element.getChild(i);
			if (!element.isContainer() && !element.isEnabled()) continue;
			if (item.getTypeCode() != 7) {
				paintElement(g2d, resolver, item, index, lineWidth);
			}
			paintChildren(g2d, resolver, item, index, lineWidth);
		}
	}
	
	/**
	 * Each entry is cast to CertNode and drawn by CertificateIcon; a null list draws nothing.
	 */
	public static void paintItems(Graphics2D g2d, List listings) {
		if (listings == null) return;
		for (int i = 0; i < listings.size(); i++) {
			CertificateIcon.paintCertificate(g2d, (CertNode)listings.get(i));
		}
		
	}
	
	/**
	 * Rewrites only the first control with type code 10 and key name "Lb000". For example, title
	 * "a.frm" and index 3 give "a.frm - " plus the "Page" resource, then " 3;" and trailing
	 * spaces. Nothing is changed when the index is below 1 or the page is null.
	 */
	private void setFooterText(String text, PageModel source, int index) {
		if (source == null) return;
		if (index < 1) return;
		SceneNode element = null;
		
		for (int i = 0; i < source.getControlCount(); i++) {
			element = source.getControl(i);
			if (element.getTypeCode() != 10 || !"Lb000".equals(element.getKeyName()))
				continue;

			StringBuffer nameLabel = new StringBuffer();
			nameLabel.append(text);
			nameLabel.append(" - ");
			nameLabel.append(Resources2.getString("Page"));
			nameLabel.append(" ");
			nameLabel.append(index);
			nameLabel.append(";         ");
			((TextStyleControl)element).setText(nameLabel.toString());
			break;
		}
	}
	
	/**
	 * Returns early for disabled controls, for controls whose priority the resolver rejects, and
	 * for controls whose bound value is invisible. The first switch paints static content: types
	 * 11, 16 and 17 always, and types 10, 18 and 19 only when no value is bound. A frame layer
	 * follows, then value-driven painting.
	 */
	private static void paintElement(Graphics2D g2d, DataModule resolver, SceneNode element, int index, int lineWidth) {
		if (!element.isEnabled()) return;
		if (!resolver.matchesEditable(element.getPriority())) return;
		
		ValueNode item = resolver.findItem(element.getDisplayName());
		if (item != null && !item.isVisible())
			return;
		
		switch (element.getTypeCode()) {
		case 10: // '\n'
			if (item == null) {
    			CheckLinkComponent.paintElement(g2d, (TextStyleControl)element);
			}
			break;
			
		case 11: // '\013'
			ShapeComponent2.paintShapeBounds(g2d, (ShadowStyle)element);
			break;
			
		case 16: // '\020'
			ShapeComponent3.paintShape(g2d, (TintNode)element);
			break;
			
		case 17: // '\021'
			ShapeComponent.paintLine(g2d, (LineControl)element);
			break;

		case 18: // '\022'
			if (item == null) {
				PanelView.paintModel(g2d, (HyperlinkControl)element);
			}
			break;
		
		case 19: // '\023'
			if (item == null) {
				ImageBlock.drawSource(g2d, (ImageControl)element, null);
			}
			break;
		}

		// The frame is drawn for unbound controls and for bound ones whose value is resolved.
		if (item == null || item.isResolved()) {
			Theme2 border = element.getOwner().getLayerAt(element.getKind());
			if (border != null) {
				border.paintFrame(g2d, element.getBounds());
			}
		}
		
		// From here on only bound controls paint. Each case checks the value's class, and a
		// mismatch draws nothing.
		if (item == null) return;
		
		g2d.setColor(Color.BLACK);
		switch (element.getTypeCode()) {
		case 1: // '\001'
			if (item instanceof ChoiceItem) {
				RowLayout node = (RowLayout)element;
				TextPainter2.paintCell(g2d, node, (ChoiceItem)item);
			}
			break;

		case 2: // '\002'
			if (item instanceof NumberField || item instanceof LongItem) {
				DataSeries node = (DataSeries)element;
				ShapePainter.paintCell(g2d, node, item);
			}
			break;

		case 3: // '\003'
			if (item instanceof ChoiceItem) {
				TextBlock node = (TextBlock)element;
				FormattedField.paintCell(g2d, node, (ChoiceItem)item);
			}
			break;
			
		case 4: // '\004'
			if (item instanceof DateField2) {
				TimedTextControl node = (TimedTextControl)element;
				DateField.paintCellText(g2d, node, (DateField2)item);
			}
			break;
			
		case 5: // '\005'
			if (item instanceof ChoiceItem) {
				Legend node = (Legend)element;
				BoundTextArea.paintText(g2d, node, (ChoiceItem)item);
			}
			break;
		
		case 6: // '\006'
			if (item instanceof BooleanValue) {
				ToggleItem node = (ToggleItem)element;
				ChoiceCheckBox.paintCell(g2d, node, (BooleanValue)item);
			}
			break;
			
		case 8: // '\b'
			if (item instanceof ChoiceItem) {
				ListField node = (ListField)element;
				SmartComboBox.paintCell(g2d, node, (ChoiceItem)item);		
			}
			break;

		case 9: // '\t'
			if (item instanceof RowTable) {
				GridNode listCtrl = (GridNode)element;
				RowTable dataTableModel = (RowTable)item;
				// A table value paints the rows belonging to the given page index.
				new PagedReportPrinter(g2d, resolver, listCtrl, dataTableModel).paintPage(index);
				dataTableModel = null;
			}
			break;

		case 10: // '\n'
			if (item instanceof TextItem2) {
    			// setText goes to the copy, so the control in the page model keeps its own text.
    			TextStyleControl copy = (TextStyleControl)element.clone();
    			copy.setText(((TextItem2)item).getText());
    			CheckLinkComponent.paintElement(g2d, copy);
			}
			break;

		case 12: // '\f'
			if (item instanceof ChoiceItem || item instanceof BinaryField) {
				BoxElement node = (BoxElement)element;
				OverlayComponent.paintSource(g2d, node, item);
			}
			break;

		case 13: // '\r'
			if (item instanceof ChoiceItem || item instanceof BinaryField) {
				TextStyle node = (TextStyle)element;
				BarcodeComponent.paintModel(g2d, node, item);
			}
			break;

		case 14: // '\016'
			if (item instanceof ChoiceItem) {
				CheckElement node = (CheckElement)element;
				ItemComponent.paintSource(g2d, node, item);
			}
			break;

		case 15: // '\017'
			if (item instanceof ChoiceItem) {
				ShapeElement node = (ShapeElement)element;
				BarcodeImageView.paintModel(g2d, node, item);
			}
			break;
			
		case 18: // '\022'
			if (item instanceof TextItem2) {
				// Same approach as the text case: the value goes into a copy, leaving the model's
				// control unchanged.
				HyperlinkControl copy = (HyperlinkControl)element.clone();
				copy.setDescription(((TextItem2)item).getText());
				PanelView.paintModel(g2d, copy);
			}
			break;

		case 19: // '\023'
			if (item instanceof ChoiceItem || item instanceof BinaryField) {
				ImageControl node = (ImageControl)element;
				ImageBlock.drawSource(g2d, node, item);
			}
			break;

		case 22: // '\026'
			if (item instanceof ChoiceItem || item instanceof BinaryField) {
				LabelStyle node = (LabelStyle)element;
				LabeledBarcodeComponent.paintModel(g2d, node, item);
			}
			break;
			
		}
	}
	
	/**
	 * Fills a black band one font-height tall along the bottom of the imageable area, with the
	 * label in white. Without scaleToFit, the margins come from the page's own media format,
	 * falling back to the printed format if that fails. Rotation here is always 90 degrees and
	 * does not use rotateForPage.
	 */
	private void drawVersionStamp(Graphics g, PageFormat pageFormat, int pageIndex) {
		PageFormat intendedPageFormat = this.lookupPageFormat(pageIndex);
		
		boolean rotate = false;
		Graphics2D g2d = (Graphics2D) g.create();
		
		if (this.autoOrient) {
			if (intendedPageFormat != null && intendedPageFormat.getOrientation() != pageFormat.getOrientation()) 
				rotate = true;
		}

		if (rotate) {
			g2d.rotate(Math.toRadians(90.0));
			g2d.translate(0.0, -pageFormat.getWidth());
		}
		
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		double iw = pageFormat.getImageableWidth();
		double ih = pageFormat.getImageableHeight();
		
		if (!scaleToFit) {
			try {
				PageFormat pf = this.createPageFormat(this.elementAt(pageIndex).getOwner().getMediaSize());
				x = pf.getImageableX();
				y = pf.getImageableY();
				iw = pf.getImageableWidth();
				ih = pf.getImageableHeight();
			}
			catch(Exception ex) {}
		}
	
		Font versionFont = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
		FontMetrics fm = g2d.getFontMetrics(versionFont);
    
		double labelHeight = fm.getHeight();
		String label = getPrintoutText("OpenVersion");
		
		Rectangle2D.Double black = new Rectangle2D.Double(x, (y + ih) - labelHeight, iw, labelHeight);
		g2d.setPaint(Color.BLACK);
		g2d.fill(black);
		g2d.setPaint(Color.WHITE);
		TextPainter2.drawAligned(g2d, black, label, versionFont, 0);
		
		g2d.dispose();
	}
	
	/**
	 * Builds the key "Printouts.<key>.text" in the "Framework" bundle; for example, "OpenVersion"
	 * becomes "Printouts.OpenVersion.text".
	 */
	static String getPrintoutText(String key) {
		return Resources.getString("Framework", "Printouts." + key + ".text");
	}
	
	/**
	 * Uses the full page size, not the imageable area, so the mark is centred on the whole sheet.
	 */
	private void drawPageWatermark(Graphics g, PageFormat pageFormat) {
		double pageWidth = pageFormat.getWidth();
		double pageHeight = pageFormat.getHeight();
		drawDemoWatermark(g, pageWidth, pageHeight);
	}
	
	public static void drawDemoWatermark(Graphics g, double pageWidth, double pageHeight) {
		// get font
		Font letterFont = new Font(Font.SANS_SERIF, Font.BOLD, 100);
		drawWatermarkText(g, pageWidth, pageHeight, getPrintoutText("DemoVersion"), letterFont);
	}
	
	/**
	 * Draws the outline of the label with a 0.5-point black stroke, without filling it, centred
	 * and turned along the page diagonal. The turn is atan(width/height), about 35 degrees for a
	 * 595 by 842 page.
	 */
	public static void drawWatermarkText(Graphics g, double pageWidth, double pageHeight, String label, Font font) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		TextLayout watermarkLayout = new TextLayout(label, font, new FontRenderContext(null, true, true));
		
		AffineTransform t = new AffineTransform();
		// Shifts the outline down by its height, so it starts near y = 0 instead of above the
		// baseline.
		t.translate(0, watermarkLayout.getBounds().getHeight());
		
		GeneralPath labelPath = new GeneralPath(watermarkLayout.getOutline(t));
		
		Rectangle labelRect = labelPath.getBounds();
		double rotation = Math.atan(pageWidth/pageHeight);
		
		t = new AffineTransform();
		// Transforms apply last-to-first: the label's centre moves to the origin, is rotated, and
		// is then placed at the page centre.
		t.translate(pageWidth/2.0, pageHeight/2.0);
		t.rotate(-rotation);
		t.translate(-(labelRect.width/2), -(labelRect.height/2));
		
		labelPath.transform(t);
		
		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(0.5f));
		g2d.draw(labelPath);

		g2d.dispose();
	}
	
	/**
	 * A linear search over elements that returns the first sketch whose owner's sheet index equals
	 * id, or null if none matches.
	 */
	private Sketch findElementById(int id)
	{
		for (Iterator sketches = this.elements.iterator(); sketches.hasNext();) {
			Sketch s = (Sketch)sketches.next();
			PageModel p = s.getOwner();
			if ((p != null) && (p.getSheetIndex() == id))
			{
				return s;
			}
		}
		return null;
	}
}
