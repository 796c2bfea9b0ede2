package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Each page of the job's Pageable becomes a PDF page of its format's size, with its text kept as
 * text; images go in as JPEG unless the print mode asks for normal ones.
 */
public class FilePrinterJobTest {

    @Test
    public void writesOnePdfPagePerPageAtItsFormatSize() throws Exception {
        Printable painter = new Printable() {
            public int print(Graphics g, PageFormat pf, int index) {
                if (index == 1) {
                    return PAGE_EXISTS; // a blank page, g left to the job
                }
                // painted on a copy, as ListingPrinter does
                Graphics copy = g.create();
                copy.drawString("Value " + index, 72, 72);
                copy.dispose();
                g.dispose();
                return PAGE_EXISTS;
            }
        };
        PageFormat a4 = format(595, 842);
        PageFormat wide = format(842, 595);
        Book book = new Book();
        book.append(painter, a4);
        book.append(painter, a4);
        book.append(painter, wide);

        FilePrinterJob job = (FilePrinterJob) FilePrinterJob.getInstance();
        job.setPageable(book);
        job.setJobName("Test form");
        File pdf = File.createTempFile("job", ".pdf");
        pdf.deleteOnExit();
        job.printToFile(pdf.getPath());

        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(3, reader.getNumberOfPages());
        assertEquals(842f, reader.getPageSize(3).getWidth(), 0.5f);
        assertEquals(595f, reader.getPageSize(3).getHeight(), 0.5f);
        PdfTextExtractor text = new PdfTextExtractor(reader);
        assertTrue(text.getTextFromPage(1).contains("Value 0"));
        assertTrue(text.getTextFromPage(3).contains("Value 2"));
        reader.close();
    }

    @Test
    public void imagesAreJpegUnlessPrintModeIsNormal() throws Exception {
        assertTrue(imagePdf(false).contains("/DCTDecode"));
        assertFalse(imagePdf(true).contains("/DCTDecode"));
    }

    private static String imagePdf(final boolean normal) throws Exception {
        final BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Book book = new Book();
        book.append(new Printable() {
            public int print(Graphics g, PageFormat pf, int index) {
                if (normal) {
                    ((ExportGraphics) g).setPrintMode(0);
                }
                g.drawImage(img, 10, 10, null);
                g.dispose();
                return PAGE_EXISTS;
            }
        }, format(200, 200));
        FilePrinterJob job = new FilePrinterJob();
        job.setPageable(book);
        File pdf = File.createTempFile("img", ".pdf");
        pdf.deleteOnExit();
        job.printToFile(pdf.getPath());
        return new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
    }

    private static PageFormat format(double w, double h) {
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }
}
