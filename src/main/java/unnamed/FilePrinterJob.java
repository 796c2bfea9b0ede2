package unnamed;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * A printer job that writes the pages of its Pageable into a PDF file instead of sending them to a
 * printer. Each page becomes one PDF page of its page format's size, painted through an
 * ExportGraphics.
 */
public class FilePrinterJob extends PrinterJob {

    private Pageable pageable = null;
    private String jobName = "";
    private int copies = 1;
    private boolean cancelled = false;

    /**
     * Creates a new file printer job.
     */
    public static PrinterJob getInstance() {
        return new FilePrinterJob();
    }

    public void setPrintable(Printable painter) {
        setPrintable(painter, defaultPage());
    }

    public void setPrintable(Printable painter, PageFormat format) {
        Book book = new Book();
        book.append(painter, format);
        this.pageable = book;
    }

    public void setPageable(Pageable document) throws NullPointerException {
        if (document == null) {
            throw new NullPointerException();
        }
        this.pageable = document;
    }

    /**
     * Writes every page of the Pageable as a page of the PDF file at the given path.
     */
    public void printToFile(String path) throws PrinterException {
        if (pageable == null) {
            throw new PrinterException("Nothing to print.");
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            Document document = new Document();
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.addTitle(jobName);
            document.open();
            int count = pageable.getNumberOfPages();
            for (int i = 0; i < count; i++) {
                if (cancelled) {
                    throw new PrinterAbortException();
                }
                PageFormat pf = pageable.getPageFormat(i);
                float width = (float) pf.getWidth();
                float height = (float) pf.getHeight();
                document.setPageSize(new Rectangle(width, height));
                document.newPage();

                ExportGraphics g = new ExportGraphics(this, writer.getDirectContent(), width, height);
                int result = pageable.getPrintable(i).print(g, pf, i);
                // The printable disposes g itself except on blank pages.
                g.dispose();
                if (result == Printable.NO_SUCH_PAGE) {
                    break;
                }
                // blank pages are kept as pages
                writer.setPageEmpty(false);
            }
            document.close();
        } catch (IOException | RuntimeException ex) {
            PrinterException pe = new PrinterException("Unable to write '" + path + "': " + ex.getMessage());
            pe.initCause(ex);
            throw pe;
        }
    }

    /**
     * A file job prints only through printToFile.
     */
    public void print() throws PrinterException {
        throw new PrinterException("A file printer job prints only to a file.");
    }

    /**
     * There is no printer to choose: the job always goes ahead.
     */
    public boolean printDialog() {
        return true;
    }

    public PageFormat pageDialog(PageFormat page) {
        return page;
    }

    public PageFormat defaultPage(PageFormat page) {
        return (PageFormat) page.clone();
    }

    /**
     * A PDF page takes any size, so every format is valid as it is.
     */
    public PageFormat validatePage(PageFormat page) {
        return (PageFormat) page.clone();
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getCopies() {
        return copies;
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
