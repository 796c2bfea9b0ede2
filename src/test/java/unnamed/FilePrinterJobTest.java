package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Each page of the job's Pageable becomes a PDF page of its format's size, with its text kept as text. */
public class FilePrinterJobTest {

    @Test
    public void writesOnePdfPagePerPageAtItsFormatSize() throws Exception {
        Printable painter = new Printable() {
            public int print(Graphics g, PageFormat pf, int index) {
                if (index == 1) {
                    return PAGE_EXISTS; // a blank page, g left to the job
                }
                g.drawString("Value " + index, 72, 72);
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

    private static PageFormat format(double w, double h) {
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }
}
