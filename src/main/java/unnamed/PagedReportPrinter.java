/*
 * Prints the rows of a table-bound grid onto a Graphics2D. An instance pairs the grid's sorted
 * child nodes with table columns in PageSlice objects, one per row slot; paintRows and paintAll
 * then walk table rows alongside those slices and pass each node and its cell value to the static
 * paintElement. The static createPages works out lines per page and returns one Sketch per page.
 * printPage draws a single page: the title, grid lines, column headers, the repositioned column
 * nodes, the rows (through a temporary instance it releases afterwards), summary values on the
 * last page, and a page number.
 */
package unnamed;

import com.beltavia.app.tool.Workbench;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

public final class PagedReportPrinter {

    private Graphics2D graphics;
    private DataModule document;
    private GridNode settings;
    private RowTable rowTable;
    /**
     * One slice per row slot; its length is count, or 1 when count is zero or negative, so slot 0
     * always exists for buildSlices.
     */
    private PageSlice[] slices;
    /**
     * The settings' children in sorted order; buildSlices pairs each of them with its table column
     * in slot 0.
     */
    private NodeList2 elements;
    /**
     * First row of the range that paintAll prints; paintAll treats -1 here or in count as no
     * range.
     */
    private int startIndex;
    private int count;

    /**
     * Covers every used row of the table, starting at row 0.
     */
    public PagedReportPrinter(Graphics2D graphics, DataModule document,
            GridNode settings, RowTable rowTable) {
        this(graphics, document, settings, rowTable, 0, rowTable.getUsedRowCount());
    }

    public PagedReportPrinter(Graphics2D graphics, DataModule document,
            GridNode settings, RowTable rowTable, int startIndex, int count) {
        this.graphics = graphics;
        this.document = document;
        this.settings = settings;
        this.rowTable = rowTable;
        this.elements = this.settings.getSortedChildren();
        this.startIndex = startIndex;
        this.count = count;

        // count also sets how many slots buildSlices fills, since its loop runs only while the
        // index is below count.
        if (this.count > 0) {
            this.slices = new PageSlice[this.count];
        } else {
            this.slices = new PageSlice[1];
        }

        // The changed flag is read before the row-added notification so it can be restored
        // afterwards.
        boolean hasChanged = document.isChanged();
        // The row-added event is fired with automatic calculation switched off, and calculation is
        // switched back on straight after.
        document.setAutoCalc(false);
        this.rowTable.fireRowAdded();
        document.setAutoCalc(true);
        // A document that was unchanged before the notification is marked unchanged again, so
        // building a printer alone does not leave it flagged as edited.
        if (!hasChanged) {
            document.markUnchanged();
        }
        // Needs elements, count and slices set above, because it reads all three.
        buildSlices();
    }

    /**
     * Clears the references and disposes each slice; the paint methods dereference these fields,
     * so the instance cannot paint after this call.
     */
    public void release() {
        this.document = null;
        this.settings = null;
        this.rowTable = null;
        if (this.slices != null) {
            for (int i = 0; i < this.slices.length; i++) {
                this.slices[i].dispose();
            }
        }
        this.slices = null;
        if (this.elements != null) {
            this.elements.clear();
        }
        this.elements = null;
    }

    /**
     * Slot 0 is built from the settings' row height and orientation and takes every element
     * together with its column index. Each later slot is derived from the one before it, with a
     * key and a run length. While keys match, the run length counts up, so slot 1 gets 1 and slot
     * 2 gets 2. A different key restarts the count at 0 for that slot.
     */
    private void buildSlices() {
        this.slices[0] = new PageSlice(0, 0, this.settings.getRowHeight(), this.settings.isHorizontal());
        for (int i = 0; i < this.elements.size(); i++) {
            this.slices[0].add(this.elements.getNode(i), columnIndexOf(this.elements.getNode(i)));
        }
        int runLength = 1;
        for (int prev = 1; prev < this.count; prev++) {
            int nextKey = sliceKey(prev);
            if (nextKey != this.slices[prev - 1].getKey()) {
                runLength = 0;
            }
            this.slices[prev] = this.slices[prev - 1].derive(nextKey, runLength);
            runLength++;
        }
    }

    /**
     * Returns 0 for every index, so each derived slice gets key 0.
     */
    private int sliceKey(int index) {
        return 0;
    }

    /**
     * True when the table has more used rows than the grid holds; see isMultiPage.
     */
    private boolean exceedsOnePage() {
        if (isMultiPage(settings, rowTable)) {
            return true;
        }
        return false;
    }

    /**
     * Passes false for showHeader, which paintSection does not read.
     */
    public void paintPage(int pageIndex) {
        paintSection(false, pageIndex);
    }

    /**
     * With a range, startRow is the sum of getIntValue over the rows before startIndex, and endRow
     * is capped at the used row count. For example, with values 3 and 4 for rows 0 and 1,
     * startIndex 2, count 5 and 20 used rows, rows 7 to 11 are painted from slots 0 to 4. Nodes
     * with type code 11 are skipped here.
     */
    public void paintAll(boolean useScreenLayout) {
        int startRow = 0;
        int endRow = slices.length;
        if (startIndex != -1 && count != -1) {
            this.rowTable.addIntValue(this.startIndex, this.count);
            startRow = 0;
            for (int row = 0; row < this.startIndex; row++) {
                startRow += this.rowTable.getIntValue(row);
            }
            endRow = Math.min(this.rowTable.getUsedRowCount(), startRow + this.count);
        }
        for (int row = startRow; row < endRow; row++) {
            // The slot index stays below count, because endRow is at most startRow + count.
            PageSlice slice = slices[row - startRow];
            for (int col = 0; col < slice.size(); col++) {
                if (slice.getElement(col).isEnabled()
                        && this.document.matchesEditable(
                                slice.getElement(col).getPriority())
                        && slice.getElement(col).getTypeCode() != 11) {
                    paintElement(graphics, slice.getElement(col), valueAt(row, slice.getColumn(col)), useScreenLayout);
                }
            }
        }
    }

    /**
     * When the table spans more than one page, no rows are drawn. Instead the resource text
     * "SeeListing" goes into the status element's bounds, and each table entry that has a summary
     * item is painted in its first linked node. Otherwise only the rows of the given page are
     * drawn.
     */
    public void paintSection(boolean showHeader, int pageIndex) {
        if (exceedsOnePage()) {
            Table table = this.rowTable.getMeta();
            int statusIndex = table.getStatusIndex();
            // A status index of -1 falls back to the first child with type code 1. If neither gives
            // an index, no "SeeListing" text is drawn.
            if (statusIndex == -1) {
                for (int i = 0; i < this.elements.size(); i++) {
                    if (this.elements.getNode(i).getTypeCode() == 1) {
                        statusIndex = i;
                        break;
                    }
                }
            }
            if (statusIndex >= 0) {
                // The text style comes from the owner's layer matching the settings' kind.
                Theme2 banner = this.settings.getOwner().getLayerAt(this.settings.getKind());
                TextPainter2.drawAlignedStyle(graphics,
                        this.slices[0].getElement(statusIndex).getBounds(),
                        Resources2.getString("SeeListing"), banner, 10);
            }
            NodeList2 sceneNodes = this.settings.getSortedChildren();
            // Each entry with a non-null item is drawn in the node at the first of its indices;
            // entries without an item are skipped.
            for (int outRow = 0; outRow < table.getEntryCount(); outRow++) {
                ValueNode value = table.getEntry(outRow).getItem();
                if (value != null) {
                    SceneNode node
                            = sceneNodes.getNode(table.getEntry(outRow).getIndices()[0]);
                    if (node.isEnabled()
                            && this.document.matchesEditable(node.getPriority())) {
                        paintElement(graphics, node, value, false);
                    }
                }
            }
        } else {
            paintRows(pageIndex);
        }
    }

    /**
     * The page window is pageIndex × gridSize rows, capped at the used row count. For example,
     * with grid size 10, page 2 and 25 used rows, rows 20 to 24 are drawn from slots 0 to 4. Slots
     * restart at 0 on every page.
     */
    public void paintRows(int pageIndex) {
        int startRow = pageIndex * this.settings.getGridSize();
        int endRow = Math.min(this.rowTable.getUsedRowCount(),
                startRow + this.settings.getGridSize());
        Table table = this.rowTable.getMeta();
        // The table metadata, when present, is told the row window before any cell is painted.
        if (table != null) {
            table.onChange(startRow, endRow);
        }
        int slot = 0;
        for (int row = startRow; row < endRow; row++) {
            PageSlice slice = slices[slot];
            for (int col = 0; col < slice.size(); col++) {
                if (slice.getElement(col).isEnabled()
                        && this.document.matchesEditable(
                                slice.getElement(col).getPriority())) {
                    paintElement(graphics, slice.getElement(col), valueAt(row, slice.getColumn(col)), false);
                }
            }
            slot++;
        }
    }

    /**
     * Column -1 means the node matched no column. It gets a null value, which paintElement draws
     * as an unbound node.
     */
    private ValueNode valueAt(int row, int col) {
        return (col != -1) ? this.rowTable.getCell(row, col) : null;
    }

    /**
     * Columns are matched on the table's normalized form of the node's display name; a null
     * normalized name gives -1.
     */
    private int columnIndexOf(SceneNode node) {
        String key = this.rowTable.normalize(node.getDisplayName());
        return (key != null) ? this.rowTable.indexOfColumn(key) : -1;
    }

    /**
     * Nodes with zero or negative width draw nothing. The first switch draws static content for
     * every node of type 10 without a value and every node of type 11. After that, a present but
     * unresolved value returns early only if overflows says so. A null or resolved value gets just
     * the theme frame, unless the node has type 6 and a screen layout is requested. Each type's
     * painter then runs only when the value has the class it expects; otherwise nothing more is
     * drawn.
     */
    public static void paintElement(Graphics2D graphics, SceneNode node,
            ValueNode value, boolean useScreenLayout) {
        if (node.getWidth() <= 0.0F) {
            return;
        }
        switch (node.getTypeCode()) {
            case 10:
                if (value == null) {
                    CheckLinkComponent.paintElement(graphics, (TextStyleControl) node);
                }
                break;
            case 11:
                ShapeComponent2.paintShapeBounds(graphics, (ShadowStyle) node);
                break;
        }
        // Unresolved values pass on to the type-specific painters below, unless overflows rejects
        // the node.
        if (value != null && !value.isResolved()) {
            if (overflows(node, value)) {
                return;
            }
        } else {
            // For null or resolved values, the node's frame is drawn from the owner's layer
            // matching the node's kind, when that layer exists.
            Theme2 theme = node.getOwner().getLayerAt(node.getKind());
            if (theme != null) {
                theme.paintFrame(graphics, node.getBounds());
            }
            // Only type 6 nodes in screen layout go on to the painters from here.
            if (node.getTypeCode() != 6 || !useScreenLayout) {
                return;
            }
        }
        // Every type painter below starts from black.
        graphics.setColor(Color.BLACK);
        switch (node.getTypeCode()) {
            case 1:
                if (value instanceof ChoiceItem) {
                    TextPainter2.paintCell(graphics,
                            (RowLayout) node,
                            (ChoiceItem) value);
                }
                break;
            case 2:
                if ((value instanceof NumberField) || (value instanceof LongItem)) {
                    ShapePainter.paintCell(graphics,
                            (DataSeries) node, value);
                }
                break;
            case 3:
                if (value instanceof ChoiceItem) {
                    FormattedField.paintCell(graphics,
                            (TextBlock) node,
                            (ChoiceItem) value);
                }
                break;
            case 4:
                if (value instanceof DateField2) {
                    DateField.paintCellText(graphics,
                            (TimedTextControl) node, (DateField2) value);
                }
                break;
            case 5:
                if (value instanceof ChoiceItem) {
                    BoundTextArea.paintText(graphics,
                            (Legend) node, (ChoiceItem) value);
                }
                break;
            case 6:
                if (value instanceof BooleanValue) {
                    ChoiceCheckBox.paintCell(graphics,
                            (ToggleItem) node,
                            (BooleanValue) value,
                            useScreenLayout);
                }
                break;
            case 8:
                if (value instanceof ChoiceItem) {
                    SmartComboBox.paintCell(graphics,
                            (ListField) node,
                            (ChoiceItem) value);
                }
                break;
            case 10:
                if (value instanceof TextItem2) {
                    TextStyleControl textNode;
                    // The text is set on the clone returned by node.clone(), not on node itself.
                    textNode = (TextStyleControl) node.clone();
                    textNode.setText(((TextItem2) value).getText());
                    CheckLinkComponent.paintElement(graphics, textNode);
                }
                break;
            case 12:
                if ((value instanceof ChoiceItem) || (value instanceof BinaryField)) {
                    OverlayComponent.paintSource(graphics,
                            (BoxElement) node, value);
                }
                break;
            case 13:
                if ((value instanceof ChoiceItem) || (value instanceof BinaryField)) {
                    BarcodeComponent.paintModel(graphics,
                            (TextStyle) node, value);
                }
                break;
            case 14:
                if (value instanceof ChoiceItem) {
                    ItemComponent.paintSource(graphics,
                            (CheckElement) node, value);
                }
                break;
            case 15:
                if (value instanceof ChoiceItem) {
                    BarcodeImageView.paintModel(graphics,
                            (ShapeElement) node,
                            value);
                }
                break;
        }
    }

    /**
     * True when the node is visible but the value is not enabled, or the node is enabled but the
     * value is not visible; paintElement then draws nothing for that node.
     */
    private static boolean overflows(SceneNode node, ValueNode value) {
        if (node.isVisible() && !value.isEnabled()) {
            return true;
        }
        if (node.isEnabled() && !value.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Page count example: a table area 500 high, footer height 12, header level 2 and row height
     * 20 give floor((500 − 36) / 20) = 23 lines per page. With 47 used rows, memRowCount is 48 and
     * the count is ceil(48/23) = 3 pages. The last page would then hold 48 − 46 = 2 rows, which is
     * at most 2, so lines drop to 21 and the count becomes ceil(48/21) = 3.
     */
    public static List createPages(PageFormat pageFormat, GridNode gridNode) {
        GridNode panel;
        RowTable rowTable;
        panel = (GridNode) gridNode.clone();
        // The table is looked up by the panel's display name in the main module's document viewer.
        rowTable = Workbench.getMainModule().getDocumentViewer().
                getTable(panel.getDisplayName());
        Table table;
        table = rowTable.getMeta();
        int memRowCount;
        // Counts one row beyond the table's used rows.
        memRowCount = rowTable.getUsedRowCount() + 1;
        // Landscape is used when the grid is set to landscape, portrait otherwise.
        pageFormat.setOrientation(
                panel.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        Rectangle2D inset = new Rectangle2D.Double(pageFormat.getImageableX(),
                pageFormat.getImageableY(),
                pageFormat.getImageableWidth(),
                pageFormat.getImageableHeight());
        // A 35-unit margin on every side of the imageable area; an imageable width of 500 leaves
        // bounds 430 wide.
        double offset = 35.0;
        Rectangle2D bounds = new Rectangle2D.Double(inset.getX()
                + offset, inset.getY() + offset,
                inset.getWidth() - 2.0 * offset,
                inset.getHeight() - 2.0 * offset);

        // A title or column-header layer that is not found falls back to layer 0.
        Theme2 headerTheme = panel.getOwner().getLayerAt(panel.getTitleLayer());
        Theme2 footerTheme = panel.getOwner().getLayerAt(panel.getColumnHeaderLayer());
        if (headerTheme == null) {
            headerTheme = panel.getOwner().getLayerAt(0);
        }
        if (footerTheme == null) {
            footerTheme = panel.getOwner().getLayerAt(0);
        }
        Font headerFont = headerTheme.getFont();
        Font footerFont = footerTheme.getFont();

        FontRenderContext context = new FontRenderContext(
                new AffineTransform(), true, false);
        // Line height measured with accented capitals and descenders
        double headerHeight = headerFont.getStringBounds(
                "ÜÜÖÖÄÄ1199qjg", context).getHeight();
        double footerHeight = footerFont.getStringBounds(
                "ÜÜÖÖÄÄ1199qjg", context).getHeight();
        // Rectangle where the grid goes.
        Rectangle2D tableArea = rowRect(bounds, headerHeight, 2);
        // rowRect slot 2 starts 1.1 header heights below the top; the table area keeps that top
        // edge and spans the full bounds width down to the bottom.
        tableArea = new Rectangle2D.Double(bounds.getX(),
                tableArea.getY(), bounds.getWidth(),
                bounds.getMaxY() - tableArea.getY());

        // The header row must fit the entry with the most lines; it takes footerHeight ×
        // (headerLevel + 1).
        int headerLevel = 0;
        for (int i = 0; i < table.getEntryCount(); i++) {
            headerLevel = Math.max(headerLevel, table.getEntry(i).getLineCount());
        }
        // Number of lines to display given the grid area size.
        int linesPerPage
                = (int) Math.floor((tableArea.getHeight()
                                - footerHeight * (headerLevel + 1))
                        / panel.getRowHeight());
        int pageTotal;
        pageTotal = (int) Math.ceil((double) memRowCount / (double) linesPerPage);
        // Avoid last page not containing enough lines
        if (memRowCount - (linesPerPage * (pageTotal - 1)) <= 2) {
            linesPerPage -= 2;
            pageTotal = (int) Math.ceil((double) memRowCount / (double) linesPerPage);
        }

        Sketch s;
        ArrayList pages = null;

        pages = new ArrayList();
        // Each Sketch gets the panel, the page's index and lines per page, the panel's target page
        // minus one, and its orientation.
        for (int i = 0; i < pageTotal; i++) {
            s = new Sketch(panel, linesPerPage);
            s.bind(panel, i);
            s.setTargetIndex(panel.getTargetPage() - 1);
            s.setLandscape(panel.isLandscape());

            pages.add(s);
        }
        return pages;
    }
    
    
    
    /**
     * Draws one page from a clone of the grid, with lines per page passed in. Line and font
     * heights come from the Graphics2D font metrics here, not from string bounds as in
     * createPages.
     */
    public static void printPage(Graphics2D g2d, PageFormat pageFormat,
            GridNode gridNode, int pageIndex, int linesPerPage) {
        GridNode panel;
        RowTable rowTable;

        panel = (GridNode) gridNode.clone();
        NodeList2 sceneNodes = panel.getSortedChildren();
        DataModule viewer = Workbench.getMainModule().getDocumentViewer();
        rowTable = viewer.
                getTable(panel.getDisplayName());
        Table table;
        table = rowTable.getMeta();
        int memRowCount;
        memRowCount = rowTable.getUsedRowCount();        
        pageFormat.setOrientation(
                panel.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);

        int pageTotal;
        // Example: 45 used rows and 23 lines give 2 pages. On page 1, 23 × 2 = 46 is above 45, so
        // that page prints 45 − 23 = 22 lines and is the last page.
        pageTotal = (memRowCount / linesPerPage) + 1;
        // Avoid double printing memRows on last page
        if ((linesPerPage * (pageIndex + 1)) > memRowCount) {
            linesPerPage = memRowCount - (linesPerPage * pageIndex);
        }
        boolean lastPage;
        lastPage = pageIndex + 1 == pageTotal;

        g2d.setColor(Color.BLACK);
        Rectangle2D inset = new Rectangle2D.Double(pageFormat.getImageableX(),
                pageFormat.getImageableY(),
                pageFormat.getImageableWidth(),
                pageFormat.getImageableHeight());
        double offset = 35.0;
        Rectangle2D bounds = new Rectangle2D.Double(inset.getX()
                + offset, inset.getY() + offset,
                inset.getWidth() - 2.0 * offset,
                inset.getHeight() - 2.0 * offset);

        Theme2 headerTheme = panel.getOwner().getLayerAt(panel.getTitleLayer());
        Theme2 footerTheme = panel.getOwner().getLayerAt(panel.getColumnHeaderLayer());
        if (headerTheme == null) {
            headerTheme = panel.getOwner().getLayerAt(0);
        }
        if (footerTheme == null) {
            footerTheme = panel.getOwner().getLayerAt(0);
        }
        Font headerFont = headerTheme.getFont();
        Font footerFont = footerTheme.getFont();

        double headerHeight = g2d.getFontMetrics(headerFont).getHeight();
        double footerHeight = g2d.getFontMetrics(footerFont).getHeight();
        int slot = 1;
        // The title is the evaluated panel label, or the table's source text when that evaluates
        // to null; it goes in slot 1 at the top of the bounds.
        String title = (String) viewer.evaluateValue(panel.getLabel());
        if (title == null) {
            title = table.getSourceText();
        }
        CheckLinkComponent.drawText(g2d, rowRect(bounds, headerHeight, slot++),
                title, headerTheme, 10);

        // slot is 2 after the title, so the table starts in slot 3, spaced by 0.75 header heights.
        Rectangle2D tableArea = rowRect(bounds,
                headerHeight * .75, slot + 1);
        tableArea = new Rectangle2D.Double(bounds.getX(),
                tableArea.getY(), bounds.getWidth(),
                bounds.getMaxY() - tableArea.getY());
        int headerLevel = 0;
        for (int i = 0; i < table.getEntryCount(); i++) {
            headerLevel = Math.max(headerLevel, table.getEntry(i).getLineCount());
        }
        double headerRowHeight = footerHeight * (headerLevel + 1);

        // Column widths are entry values taken as percentages of the area width. The first column
        // takes whatever the others leave, so the widths always add up to the full width. For
        // example, width 400 with values 25, 35 and 40 gives 140 and 160 for the later columns,
        // and 400 − 300 = 100 for the first.
        double[] headerWidths = new double[table.getEntryCount()];

        for (int i = 0; i < table.getEntryCount(); i++) {
            headerWidths[i] = tableArea.getWidth() * table.getEntry(i).getValue() / 100;
        }
        double sum = 0;
        for (int i = 0; i < headerWidths.length; i++) {
            if (i == 0) {
                continue;
            } else {
                sum += headerWidths[i];
            }
        }
        headerWidths[0] = tableArea.getWidth() - sum;

        Rectangle2D headerRect = new Rectangle2D.Double(
                tableArea.getX(), tableArea.getY(),
                tableArea.getWidth(), headerRowHeight);
        // The body is linesPerPage rows high, plus one more row on the last page, where the
        // summary values are painted.
        Rectangle2D bodyRect = new Rectangle2D.Double(tableArea.getX(),
                headerRect.getMaxY(), tableArea.getWidth(),
                panel.getRowHeight() * (linesPerPage + ((lastPage) ? 1 : 0)));
        GeneralPath tableLines = new GeneralPath();
        tableLines.append(headerRect, false);
        tableLines.append(bodyRect, false);
        for (int i = 1; i <= linesPerPage; i++) {
            float y = (float) (bodyRect.getY() + panel.getRowHeight() * i);
            tableLines.moveTo((float) bodyRect.getX(), y);
            tableLines.lineTo((float) bodyRect.getMaxX(), y);
            if (lastPage && i == linesPerPage) {
                tableLines.moveTo((float) bodyRect.getX(), y + 1);
                tableLines.lineTo((float) bodyRect.getMaxX(), y + 1);
            }
        }
        float x = (float) bodyRect.getX();
        for (int i = 0; i < headerWidths.length; i++) {
            x += (float) headerWidths[i];
            tableLines.moveTo(x, (float) headerRect.getY());
            tableLines.lineTo(x, (float) bodyRect.getMaxY());
        }
        g2d.setStroke(new BasicStroke(0.1f));
        g2d.draw(tableLines);

        Rectangle2D.Double rect = null;
        TextStyleControl text = null;
        // Column headers
        float cellX = (float) bodyRect.getX() + 2f;
        double cellY;
        float cellWidth;
        double cellHeight;
        // Header text height is the footer height times the entry's line count, reduced to 90%
        // when there is more than one line, and centred in the header row. A '|' in the entry name
        // becomes a line break, and the width loses 4 to leave 2 on each side.
        for (int i = 0; i < table.getEntryCount(); i++) {
            cellHeight = footerHeight * table.getEntry(i).getLineCount();
            if (table.getEntry(i).getLineCount() > 1) {
                cellHeight *= 0.90;
            }
            cellY = headerRect.getY() + ((headerRect.getHeight() - cellHeight) / 2);
            rect = new Rectangle2D.Double(cellX, cellY,
                    headerWidths[i] - 4, cellHeight);
            text = new TextStyleControl(panel.getOwner());
            text.setBounds(rect);
            text.setText(table.getEntry(i).getName().replace('|', '\n'));
            text.setAlignment(0);
            CheckLinkComponent.paintText(g2d,
                    text, footerTheme);
            rect = null;
            cellX += (float) headerWidths[i];
        }
        rect = null;
        // Position the column nodes inside their cells
        cellX = (float) bodyRect.getX() + 2f;
        // Positions every node linked to each entry inside that entry's column.
        for (int i = 0; i < table.getEntryCount(); i++) {
            cellWidth = (float) headerWidths[i] - 4f;
            cellWidth = (cellWidth < 0f) ? 0f : cellWidth;
            int[] graphLink = table.getEntry(i).getIndices();
            for (int h = 0; h < graphLink.length; h++) {
                SceneNode n = sceneNodes.getNode(graphLink[h]);
                // Type 6 nodes become a square half the row height high, centred in the cell. Other
                // nodes fill the cell width, which is inset 2 on each side and never negative.
                if (n.getTypeCode() == 6) {
                    n.setHeight(panel.getRowHeight() * 0.5f);
                    n.setWidth(n.getHeight());
                    n.setX(cellX + ((cellWidth - n.getWidth()) / 2));
                } else {
                    n.setX(cellX);
                    n.setWidth(cellWidth);
                }
                // A column with a single node centres it vertically in the first body row. With
                // several nodes, each keeps its offset from the panel's top edge.
                if (graphLink.length == 1) {
                    n.setY((float) (headerRect.getMaxY() + ((panel.getRowHeight() - n.getHeight()) / 2.0)));
                } else {
                    n.setY((float) (headerRect.getMaxY()
                            + (n.getY() - panel.getY())));
                }
                n = null;
            }
            cellX += (float) headerWidths[i];
        }
        // Render the rows of this page with the positioned layout
        PagedReportPrinter printer =
                new PagedReportPrinter(g2d,
                        viewer,
                        (GridNode) panel.clone(),
                        rowTable,
                        pageIndex, linesPerPage);
        printer.paintAll(true);
        printer.release();
        // On the last page, paint the entries' summary values below the last row
        if (lastPage) {
            for (int i = 0; i < table.getEntryCount(); i++) {
                ValueNode vValue = table.getEntry(i).getItem();
                if (vValue != null) {
                    SceneNode n = sceneNodes.getNode(table.getEntry(i).getIndices()[0]);
                    // Places the node 2 units below the last printed row before painting it.
                    n.setY((float) (bodyRect.getY() + (panel.getRowHeight() * linesPerPage)) + 2);
                    if (n.isEnabled() && viewer.matchesEditable(n.getPriority())) {
                        paintElement(g2d, n, vValue,
                                false);
                    }
                    n = null;
                }
                vValue = null;
            }
        }

        // The page number reads "page / total" in 10-point plain SansSerif. It sits 1.5 header
        // heights below the bounds, with a line drawn along its top edge.
        Font font = new Font("SansSerif", Font.PLAIN, 10);
        String pageText = String.valueOf(pageIndex + 1)
                + " / " + String.valueOf(pageTotal);
        Rectangle2D pageNumberRect = new Rectangle2D.Double(bounds.getX(),
                bounds.getMaxY() + headerHeight * 1.5,
                bounds.getWidth(), headerHeight);
        TextPainter2.drawAligned(g2d, pageNumberRect,
                pageText, font, 0);
        g2d.draw(new Line2D.Double(pageNumberRect.getX(),
                pageNumberRect.getY(), pageNumberRect.getMaxX(),
                pageNumberRect.getY()));
        pageNumberRect = null;
    }

    /**
     * Returns the band numbered slot, with bands spaced 1.1 × height apart and slot 1 at the top.
     * Height 20 in slot 3 starts 44 below r's top.
     */
    private static Rectangle2D rowRect(Rectangle2D r, double
            height, int slot)
    {
        return new Rectangle2D.Double(r.getX(),
                r.getY() + (height * 1.1 * (slot - 1)),
                r.getWidth(),
                height);
    }

    /**
     * True only when the grid is enabled, the table is enabled and visible, and the table's used
     * rows exceed the grid size. For example, grid size 10 with 11 used rows gives true.
     */
    public static boolean isMultiPage(GridNode gridNode, RowTable rowTable) {
        if (gridNode.isEnabled()
                && rowTable.isEnabled()
                && rowTable.isVisible()) {
            return rowTable.getUsedRowCount() > gridNode.getGridSize();
        } else {
            return false;
        }
    }
}
