package unnamed;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;

import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.Workbench;

/**
 * Builds ListingPrinter jobs for one form and sends them to a printer, a preview dialog or a file.
 * In every path the scaleToFit option maps to the header flag and omitBorder to the footer flag.
 */
public final class FormPrinter {

    static final Logger LOG = Logger.getLogger(FormPrinter.class.getName());

    private DocumentData form = null;
    private boolean scaleToFit = false;
    /**
     * When true, showPreview turns GrayscaleSettings on for its layout pass.
     */
    boolean grayscale = false;
    private boolean omitBorder = false;

    /**
     * Set by printToFileAsync and printViaDialog; printFileAndDelete prints to this path and then
     * opens it.
     */
    String filePath = "";
    /**
     * Set by printFile when writing the print file failed; printFileAndDelete shows it.
     */
    private PrinterException printFileError = null;
    /**
     * Preview window owned by this printer; doPrint and printFile dispose it and clear the field
     * after printing.
     */
    private PrintPreviewDialog window = null;

    /**
     * Creates a printer for the given form.
     */
    public FormPrinter(DocumentData form, boolean scaleToFit, boolean omitBorder) {
        this.form = form;
        this.scaleToFit = scaleToFit;
        this.omitBorder = omitBorder;
    }

    /**
     * Prints out the specified form.
     *
     * @param showDialog Shows the print dialog if true.
     */
    public void printInBackground(boolean showDialog) {
        new RefreshThread(this, showDialog).start();
    }

    public void setWindow(PrintPreviewDialog window) {
        this.window = window;
    }

    /**
     * With the alternative-printing setting, the dialog fills an attribute set that drives the
     * duplex choice and is passed to print. Otherwise duplex comes from the job's own defaults. A
     * cancelled or failed dialog returns before the busy cursor is shown.
     */
    void doPrint(boolean showDialog) {
        PrinterJob job = PrinterJob.getPrinterJob();

        PageFlags flags = new PageFlags();
        flags.setHeader(this.scaleToFit);
        flags.setFooter(this.omitBorder);

        ListingPrinter printer = new ListingPrinter(job, flags, this.form);

        job.setPageable(printer);

        /** Job-Name */
        job.setJobName(form.getTitle());

        /** Num. of Copies */
        job.setCopies(form.getSettings().getCopies());
        
        /** Use runtime setting to activate the enhanced method */
        boolean enhancedSupport = Workbench.isAlternativePrinting();
                
        // The set exists only in enhanced mode; every dereference of aset below sits behind
        // enhancedSupport.
        PrintRequestAttributeSet aset = (enhancedSupport? 
                new HashPrintRequestAttributeSet(): null);
        
        try {
            /** Print-Dialog */
            boolean doPrint = true;
            // Without a dialog, doPrint stays true and the job goes straight to the printer.
            if (showDialog) {
                doPrint = (
                        enhancedSupport? job.printDialog(aset): job.printDialog()
                );
            }
            
            if (!doPrint) {
                return;
            }
        } catch (Throwable ex) {
            // Any failure while opening the dialog is logged and shown to the user, and nothing is
            // printed.
            String msg = "Unable to open Printer. Error: " + ex.getMessage();
            LOG.log(Level.WARNING, msg);
            Dialogs.showError(msg);
            return;
        }
        
        BusyCursor.start();
        
        /** Layout Pages*/
        boolean isDuplex = false;
        if (enhancedSupport) {
            isDuplex = isDuplexSet(aset);
            // Forced duplex adds the attribute so the spooler prints both sides, matching the
            // duplex layout chosen below.
            if (isDuplexForced() && !isDuplex) {
                aset.add(Sides.DUPLEX);
                LOG.warning("Duplex printing is forced.");
            }
        } else {
            // Without a dialog set, duplex is read from the job's internal attribute set by
            // reflection.
            isDuplex = isDuplex(job);
        }
        // Layout has to know about duplex before spooling; forced duplex wins even when the
        // printer reports one-sided.
        printer.layoutPages(isDuplex || isDuplexForced());

        try {
            if (enhancedSupport) {
                job.print(aset);
            } else {
                job.print();
            }
        } catch (Throwable ex) {
            // Print failures are only logged, so release, cursor reset and window disposal still
            // run.
            LOG.log(Level.WARNING, "Failed to print form.", ex);
        }

        /** Resource Release */
        printer.release();
        BusyCursor.stop();

        /** Closes the attached window, if any */
        if (window != null) {
            // Clearing the field keeps a later print from disposing the same dialog again.
            window.dispose();
            window = null;
        }
    }
    
    /** 
     * Starts a worker thread for this form.
     */
    public void printAsync() {
        new WorkerThread2(this).start();
    }

    /**
     * Previews the specified form.
     */
    final void showPreview() {
        // Lays out with margins and never duplex, then opens a preview registered with the main
        // controller; printing from it depends on the form settings.
        PrinterJob job = PrinterJob.getPrinterJob();

        PageFlags flags = new PageFlags();
        flags.setHeader(this.scaleToFit);
        flags.setFooter(this.omitBorder);
        flags.setMargins(true);

        ListingPrinter printer = new ListingPrinter(job, flags, this.form);

        job.setPageable(printer);

        /** Job-Name */
        job.setJobName(form.getTitle());


        /** Layout Pages */
        GrayscaleSettings.getInstance().setEnabled(grayscale);

        BusyCursor.start();
        printer.layoutPages(false);
        BusyCursor.stop();
        // Reset after layout so later layouts are not affected by grayscale.
        GrayscaleSettings.getInstance().setEnabled(false);

        /** Display Preview */
        PrintPreviewDialog dialog = null;
        dialog = new PrintPreviewDialog(Resources2.getString("Preview"), Workbench.getCurrentFrame(), printer);
        dialog.setPrintEnabled(form.getSettings().isPrintAllowed());
        Workbench.getMainController().setWindow(dialog);
        dialog.show();
    }

    /**
     * Prints the specified form to the specified file.
     *
     * @param destFile
     */
    public void printToFileAsync(String destFile) {
        this.filePath = destFile;

        new WorkerThread(this).start();
    }

    /**
     * Prints the specified form to the specified file and opens the generated
     * print file.
     */
    final void printFileAndDelete() {
        /** Print Listings to File */
        printFile(filePath);
        if (printFileError != null) {
            Dialogs.showError(getLabel("Error") + " " + printFileError.getLocalizedMessage());
            return;
        }

        /** Launch Default Print Viewer */
        BrowserLauncher.open(new File(filePath));
    }

    /**
     * Prints the specified form to the specified file.
     *
     * @param destFile
     */
    public void printFile(String destFile) {
        /** Create file printer job */
        printFileError = null;
        FilePrinterJob job = (FilePrinterJob) FilePrinterJob.getInstance();

        // File output adds borders and is always laid out one-sided.
        PageFlags flags = new PageFlags();
        flags.setHeader(this.scaleToFit);
        flags.setFooter(this.omitBorder);
        flags.setBorders(true);

        ListingPrinter printer = new ListingPrinter(job, flags, this.form);

        job.setPageable(printer);

        /** Job-Name */
        job.setJobName(form.getTitle());

        printer.layoutPages(false);

        // A PrinterException is logged and kept for printFileAndDelete; release and window
        // disposal run either way.
        try {
            job.printToFile(destFile);
        } catch (PrinterException ex) {
            printFileError = ex;
            LOG.log(Level.WARNING, "Failed to print form to file.", ex);
        }

        /** Resource Release */
        printer.release();

        /** Closes the attached window, if any */
        if (window != null) {
            window.dispose();
            window = null;
        }
    }

    /**
     * Sets the target file and runs the print action for it.
     *
     * @param destFile
     */
    public void printViaDialog(String destFile) {
        this.filePath = destFile;

        // The action runs and is disposed before this method returns.
        DelegatingAction action = new DelegatingAction(this);
        action.runAndWait();
        action.dispose();
        action = null;
    }

    /**
     * Prints the specified form to the specified printer.
     *
     * @param printerName The name of the target printer
     */
    public void printToNamedPrinter(String printerName) throws Exception {
        // A null or empty name selects the system default; otherwise the first service whose name
        // matches, ignoring case, is used.
        PrintService target = null;

        /* If not specified, then lookup system printer. */
        if (printerName == null || printerName.length() <= 0) {
            target = PrintServiceLookup.lookupDefaultPrintService();
        } /* Otherwise iterate through all printers to find named printer. */ else {
            PrintService[] printers =
                    PrintServiceLookup.lookupPrintServices(null, null);
            for (int i = 0; i < printers.length; i++) {
                if (printerName.equalsIgnoreCase(printers[i].getName())) {
                    target = printers[i];
                    break;
                }
            }
        }

        /* If no printer found, throw an exception and terminate. */
        if (target == null) {
            // Also reached when no default printer exists, since lookupDefaultPrintService returns
            // null then.
            throw new Exception("Unable to locate printer: '" + printerName + "'.");
        }

        /* Create a new printerJob for this printService. */
        PrinterJob job = PrinterJob.getPrinterJob();
        // The service must be set before isDuplex queries the job below, so the layout follows
        // this printer's default.
        job.setPrintService(target);

        PageFlags flags = new PageFlags();
        flags.setHeader(this.scaleToFit);
        flags.setFooter(this.omitBorder);

        ListingPrinter printer = new ListingPrinter(job, flags, this.form);

        job.setPageable(printer);

        /** Job-Name */
        job.setJobName(form.getTitle());


        /** Layout Pages */
        printer.layoutPages(isDuplex(job));

        /** Print now and release later */
        try {
            job.print();
        } catch (PrinterException ex) {
            // Only the message is kept; the cause is not chained.
            throw new Exception("Unable to print form. Error: " + ex.getMessage());
        } finally {
            // Released whether or not printing succeeded.
            printer.release();
        }
    }

    /**
     * Prints out the specified page to the selected printer, paper-tray.
     *
     * @param pageNr The number of the target page
     * @param suplPages Should supplemental pages been printed?
     */
    public void printPage(int pageNr, boolean suplPages) {
        // Supplemental pages use the standard printer settings, the page itself the original
        // printer settings. pageNr is zero-based: page 0 is named "Title (1)".
        PreviewSettings settings = PreviewSettings.getInstance();

        PrintSettings psettings = null;
        if (suplPages) {
            psettings = settings.getStdPrinter();

        } else {
            psettings = settings.getOrgPrinter();

        }

        /* If specified, iterate through all printers to find named printer. */
        PrintService pservice = null;
        // An empty or unmatched printer name falls back to the default service.
        String printerName = psettings.getPrinterName();
        if (printerName != null && printerName.length() > 0) {
            PrintService[] printers =
                    PrintServiceLookup.lookupPrintServices(null, null);
            for (int i = 0; i < printers.length; i++) {
                if (printerName.equalsIgnoreCase(printers[i].getName())) {
                    pservice = printers[i];
                    break;
                }
            }
        }
        /* If no printer found, return to standard printService. */
        if (pservice == null) {
            pservice = PrintServiceLookup.lookupDefaultPrintService();
        }

        /** Attributes for Paper-Tray */
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        // Tray attribute is derived for the chosen service; the copy count comes from the same
        // settings.
        aset.add(psettings.toAttribute(pservice));
        aset.add(new Copies(psettings.getCopies()));

        /* Print job name */
        String docName = form.getTitle() + " (" + String.valueOf(pageNr + 1) + ")";
        if (suplPages) {
            docName += " (Listings)";
        }

        /** Print now and release later */
        ListingPrinter printer = null;
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            /* Print the page. */
            job.setPrintService(pservice);

            PageFlags flags = new PageFlags();
            flags.setHeader(this.scaleToFit);
            flags.setFooter(true);
            // Grid for the page itself, shading for supplemental listings; the footer is always on
            // here.
            flags.setGrid((!suplPages));
            flags.setShading(suplPages);

            printer = new ListingPrinter(job, flags, this.form, pageNr);
            job.setPageable(printer);

            job.setJobName(docName);

            printer.renderOnOriginal();

            /* Spool job to print service. */
            job.print(aset);
        } catch (Exception ex) {
            // Errors are logged and shown; supplemental failures carry the Listings label as a
            // prefix.
            if (suplPages) {
                LOG.log(Level.WARNING, "Error in printPageOnOriginal (Suppl. pages): ", ex);
                Dialogs.showError(getLabel("Listings") + ". " + getLabel("Error") + " " + ex.getLocalizedMessage());
            } else {
                LOG.log(Level.WARNING, "Error in printPageOnOriginal: ", ex);
                Dialogs.showError(getLabel("Error") + " " + ex.getLocalizedMessage());
            }
        } finally {
            // printer stays null if the failure came before it was built.
            if (printer != null) {
                printer.release();
            }
        }
    }

    /**
     * Reads "Printing.<key>.text" from the Framework resources, for example "Printing.Error.text"
     * for key "Error".
     */
    static String getLabel(String key) {
        return Resources.getString("Framework", "Printing." + key + ".text");
    }

    /**
     * Get custom settings from Workbench.
     */
    private static boolean isDuplexForced() {
        // Global setting; in doPrint it applies whatever the dialog chose.
        return Workbench.getMainModule().getPreferencesManager().isPrintDuplex();
    }

    /**
     * Check, if the printer of this job uses duplex mode by default.
     */
    public static boolean isDuplex(PrinterJob job) {
        // A failed reflective query yields null, which counts as not duplex.
        return isDuplexSet(queryDuplexSet(job));
    }

    /**
     * DUPLEX and TUMBLE both count as two-sided; a null set or a missing Sides attribute means
     * one-sided.
     */
    private static boolean isDuplexSet(PrintRequestAttributeSet aSet) {
        if (aSet != null) {
            Attribute sides = aSet.get(Sides.class);
            if (sides instanceof Sides) {
                Sides side = (Sides) sides;
                if (side == Sides.DUPLEX || side == Sides.TUMBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the reflection under doPrivileged; a failure is logged and gives null.
     */
    private static PrintRequestAttributeSet queryDuplexSet(PrinterJob job) {
        try {
            return (PrintRequestAttributeSet) AccessController.doPrivileged(
                    new DuplexQueryAction(job));
        } catch (PrivilegedActionException ex) {
            LOG.log(Level.WARNING,
                    "PrivilegedActionException during query of Duplex mode: " + ex);
            return null;
        }
    }

    /**
     * Checks, if the specified printer exists on any system printer list.
     */
    public static boolean printerExists(String printerName) {
        // Matching ignores case. With no services, the result is false.
        PrintService[] printers =
                PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < printers.length; i++) {
            if (printerName.equalsIgnoreCase(printers[i].getName())) {
                return true;
            }
        }
        return false;
    }
}
