/*
 * Loads, saves and edits the printing page format kept under the "pageFormat" preference key. The
 * stored text has the shape
 * "[orientation|width|height|imageableX|imageableY|imageableWidth|imageableHeight]", written by
 * serializePageFormat and read back by deserializePageFormat. A missing or unreadable entry falls
 * back to createDefaultPageFormat. showPageSetupAsync runs the page dialog on a separate thread,
 * and the dialog result is saved straight back to the preference.
 */
package unnamed;

import com.beltavia.app.tool.Workbench;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.StringTokenizer;

public final class PageSetup
{

    public static PageFormat getPageFormat()
    {
        return getPageFormatFor((PrinterJob)null);
    }


    public static PageFormat getPageFormatFor(PrinterJob job)
    {
    		String data = Workbench.getPreferences().get("pageFormat", null);
    		PageFormat thePageFormat = deserializePageFormat(data, job);
    		
		if (thePageFormat == null)
			thePageFormat = createDefaultPageFormat(job);

        return thePageFormat;
    }

    
	public static PageFormat createDefaultPageFormat(PrinterJob job)
	{
		PageFormat mPageFormat;
		
		if (null == job)
        		mPageFormat = PrinterJob.getPrinterJob().defaultPage();
        else
        		mPageFormat = job.defaultPage();
		
		Paper paper = new Paper();
        double width = mPageFormat.getPaper().getWidth();
        double height = mPageFormat.getPaper().getHeight();
        paper.setSize(width, height);
        // The imageable area starts as the whole sheet; validatePage below then adjusts it to what
        // the printer supports.
        paper.setImageableArea(0, 0, width, height);
        mPageFormat.setPaper(paper);

        return (null == job) ? PrinterJob.getPrinterJob().validatePage(mPageFormat) : job.validatePage(mPageFormat);
	}


    public static void savePageFormat(PageFormat pageFormat)
    {
    		String latex = serializePageFormat(pageFormat);
    		Workbench.getPreferences().put("pageFormat", latex);
    }


    private static String serializePageFormat(PageFormat pageFormat)
    {
    		Paper paper = pageFormat.getPaper();
		StringBuffer buffer = new StringBuffer();
		
		// e.g. portrait US Letter with one-inch margins gives
		// "[1|612.0|792.0|72.0|72.0|468.0|648.0]".
		buffer.append("[" + pageFormat.getOrientation());
		buffer.append("|" + paper.getWidth());
		buffer.append("|" + paper.getHeight());
		buffer.append("|" + paper.getImageableX());
		buffer.append("|" + paper.getImageableY());
		buffer.append("|" + paper.getImageableWidth());
		buffer.append("|" + paper.getImageableHeight());
		buffer.append(']');
		
		return buffer.toString();
    }
    
 
    private static PageFormat deserializePageFormat(String data, PrinterJob job)
    {
    		if (data == null)
    			return null;
    		
    		// Brackets and bars all act as delimiters, so the seven values come out as plain
    		// tokens.
    		StringTokenizer tokenizer = new StringTokenizer(data, "[|]");
        PageFormat pageFormat = createDefaultPageFormat(job);
    		Paper paper = new Paper();

		int orientation;
		double width;
		double height;
		double imageableX;
		double imageableY;
		double imageableWidth;
		double imageableHeight;
		
		try
		{
			// A missing token or a bad number throws, and the catch returns null so the caller
			// builds a default instead.
			orientation = Integer.parseInt(tokenizer.nextToken());
			width = Double.parseDouble(tokenizer.nextToken());
			height = Double.parseDouble(tokenizer.nextToken());
			imageableX = Double.parseDouble(tokenizer.nextToken());
			imageableY = Double.parseDouble(tokenizer.nextToken());
			imageableWidth = Double.parseDouble(tokenizer.nextToken());
			imageableHeight = Double.parseDouble(tokenizer.nextToken());
			
			pageFormat.setOrientation(orientation);
			paper.setSize(width, height);
			paper.setImageableArea(imageableX, imageableY, imageableWidth, imageableHeight);
			pageFormat.setPaper(paper);
			
			return pageFormat;
		}
		catch (Exception ex) { return null; }
    }
    

    public static void showPageSetupAsync()
    {
        (new PageSetupThread()).start();
    }


    static void showPageSetupDialog()
    {
        PageFormat pageFormat = PageSetup.getPageFormat();
        // The stored format is not validated on load, so it is checked against the current printer
        // before the dialog opens.
        pageFormat = PrinterJob.getPrinterJob().validatePage(pageFormat);

        // pageDialog returns the format it was given when the user cancels, so cancelling saves
        // the validated format.
        pageFormat = PrinterJob.getPrinterJob().pageDialog(pageFormat);

        PageSetup.savePageFormat(pageFormat);
    }
}
