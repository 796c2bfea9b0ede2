/*
 * Drives the document window's commands: opening, saving, exporting, importing and printing, plus
 * the silent batch runs for print, merge and job modes. Interactive opens pass through loadFile or
 * loadTemplate into startLoading, which marks the model not ready and hands a SourceStream to an
 * OpenDocumentWorker; that worker fills the model and marks it ready again. The shared state is
 * the MainModule field, whose current document decides whether an open loads into this view or
 * goes to Workbench for another view, and the preview dialog held in window. Most save and export
 * flows go through validateBeforeSave, a JFileChooser and confirmOverwrite before the model writes
 * the file. The last folder used is kept in Workbench preferences under one key, which the
 * choosers read back through savedFolder.
 */
package com.beltavia.app.tool;

import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.tool.startup.StartupMode;
import com.beltavia.app.view.MainFrame;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import unnamed.TemplateTask;
import unnamed.OdmaHandler;
import unnamed.MailAddressFormatter;
import unnamed.Resources;
import unnamed.RootedFileSystemView;
import unnamed.TraversalFileView;
import unnamed.PrintOriginalsDialog;
import unnamed.AboutDialog;
import unnamed.DocumentSettingsDialog;
import unnamed.PurchaseDialog;
import unnamed.SendBackDialog;
import unnamed.PreferencesDialog;
import unnamed.CertificateUtils;
import unnamed.CertificateDialog;
import unnamed.Document2;
import unnamed.PageSetup;
import unnamed.PrintPreviewDialog;
import unnamed.ZoomLevel;

public final class MainController {

  /**
   * Used only to report a fixed forms folder in showOpenDialog.
   */
  private static final Logger log = Logger.getLogger(MainController.class.getName());

  /**
   * Package-visible so OpenDocumentWorker, SaveAndExit and SaveAndReload can reach the model
   * directly; it is null after reset().
   */
  MainModule model;
  /**
   * Print preview dialog registered through setWindow; closeDocument disposes it and
   * refreshPreview repaints it, and both skip it while it is null.
   */
  private PrintPreviewDialog window = null;

  public MainController(MainModule model) {
    this.model = model;
  }

  /**
   * Drops both references; any later call that dereferences model then throws
   * NullPointerException.
   */
  public void reset() {
    model = null;
    window = null;
  }

  /**
   * Looks up a message in the Framework bundle under Message.<name>.text; for example
   * text("UnableToOpenFile") reads the key Message.UnableToOpenFile.text.
   */
  static String text(String propertyName) {
    return Resources.getString("Framework", "Message." + propertyName + ".text");
  }

  /**
   * Defers the chooser to the Swing event thread, so the caller returns at once, even when it is
   * itself an event handler.
   */
  public void showOpenDialogLater() {
    SwingUtilities.invokeLater(() -> {
      showOpenDialog();
    });
  }

  public void openPath(String path) {
    openPath2(path);
  }

  /**
   * Opens the template only when this view has no document; otherwise the call is ignored, whereas
   * openPath forwards the path to another view.
   */
  public void openTemplate(SourceStream stm) {
    loadTemplate(stm);
  }

  /**
   * The chooser is either locked to the configured forms folder or started in the remembered
   * folder, and it offers only the QdfFileFilter.
   */
  private void showOpenDialog() {
    JFileChooser chooser = new JFileChooser();
    File dir = Workbench.getFormsFolder();
    if (dir != null && dir.exists()) {
      log.info("Forms folder is fixed to: '" + dir.getAbsolutePath() + "'.");
      // Binds both the file system view and the file view to dir, so the chooser browses from that
      // root.
      RootedFileSystemView view = new RootedFileSystemView(dir);
      chooser.setFileSystemView(view);
      chooser.setFileView(new TraversalFileView(view));
      chooser.setCurrentDirectory(dir);
    } else {
      // Without a usable forms folder, the chooser starts in the remembered folder, or in the
      // canonical working directory if none is stored.
      chooser.setCurrentDirectory(new File(savedFolder()));
    }
    // Without the All Files entry, the QdfFileFilter is the only filter.
    chooser.setAcceptAllFileFilterUsed(false);
    QdfFileFilter filter = new QdfFileFilter(this);
    chooser.setFileFilter(filter);
    if (chooser.showOpenDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      String pfad = chooser.getSelectedFile().getAbsolutePath();
      // A name typed without .qdf or .qdft gets .qdf appended; for example order becomes
      // order.qdf, while order.qdft stays as it is.
      if (!CopyrightText.endsWithAny(pfad, ".qdf", ".qdft")) {
        pfad += ".qdf";
      }
      File file = new File(pfad);
      // An empty view loads the file itself and records it; a view that already shows a document
      // hands the absolute path to Workbench.
      if (model.getDocument() == null) {
        loadFile(file);
        registerFile(file);
      } else {
        Workbench.openFile(file.getAbsolutePath());
      }
    }
  }

  private void openPath2(String path) {
    openFile(new File(path));
  }

  /**
   * Same routing as in showOpenDialog, reached through openPath and openPathIfSet.
   */
  private void openFile(File file) {
    if (model.getDocument() == null) {
      loadFile(file);
      registerFile(file);
    } else {
      Workbench.openFile(file.getAbsolutePath());
    }
  }

  private void loadTemplate(SourceStream stm) {
    if (model.getDocument() == null) {
      // Registration follows immediately after the background read is started, so it does not wait
      // to see whether the load succeeds.
      startLoading(stm);
      registerTemplate(stm);
    }
  }

  private void registerTemplate(SourceStream stm) {
    registerDocument(stm.getName(), stm.getPath());
  }

  /**
   * Only files that exist on disk are recorded, so a missing path never enters the recent list.
   */
  private void registerFile(File file) {
    if (file.exists()) {
      registerDocument(file.getName(), file.getAbsolutePath());
    }
  }

  /**
   * Adds the path to the recent list and names the view after the file, but only while the
   * Workbench is idle; otherwise nothing is recorded.
   */
  private void registerDocument(String name, String path) {
    if (Workbench.isIdle()) {
      // Bundles the three Workbench updates so they run together on the event thread.
      Runnable run = () -> {
        Workbench.addToMru(path);
        Workbench.renameActiveView(name);
        Workbench.setActiveMenuKey(path);
      };
      // Runs the updates directly on the event thread, because EventQueue.invokeAndWait throws an
      // Error when called from that thread.
      if (EventQueue.isDispatchThread()) {
        run.run();
      } else {
        try {
          // Blocks the calling thread until the updates finish; an interruption or an exception
          // thrown inside run is only printed.
          EventQueue.invokeAndWait(run);
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
      }
    }
  }

  private void loadFile(File file) {
    // The folder is remembered, and a reload of the file already open is skipped, only when there
    // is no OdmaHandler; with a handler the file is always loaded.
    if (!model.hasOdmaHandler()) {
      rememberFolder(file);
      // Paths are compared without regard to case, so C:\A.qdf and c:\a.qdf count as the same
      // document.
      if (model.getDocument() != null
          && model.getDocument().getDocumentPath().equalsIgnoreCase(file.getAbsolutePath())) {
        return;
      }
    }
    try {
      // If the stream cannot be opened, the path is dropped from the recent list and nothing
      // loads.
      startLoading(new SourceStream(file));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      removeRecent(file.getAbsolutePath());
    }
  }

  /**
   * The type is detected first, then the model is marked not ready and the read runs on a
   * minimum-priority Worker thread; OpenDocumentWorker.finished sets the model ready again at its
   * end.
   */
  private void startLoading(SourceStream stm) {
    int docType = Document2.analyzeDocument(stm);
    this.model.setReady(false);
    new OpenDocumentWorker(this, docType, stm).start(Thread.MIN_PRIORITY);
  }

  /**
   * Batch entry point: prints one file, counts it in the statistics only on success, reports a
   * failure on stderr, and closes the given view in every case.
   */
  public void printSilently(String document, MainFrame par) {
    try {
      printDocument(document);
      Workbench.getStatistics().increment();
    } catch (Exception e1) {
      System.err.println("File: '" + document + "'. Error: " + e1.getMessage());
    }
    Workbench.closeView(par);
  }

  public void printDocument(String document) throws Exception {
    // readDocument throws for an unreadable, password-protected or too-new file, so nothing is
    // printed for such a file.
    this.model.setDocument(readDocument(document));
    // When statistics are not enabled, the form is locked before any output.
    if (!Workbench.getStatistics().isEnabled()) {
      this.model.getDocument().getForm().setLocked(true);
    }
    this.model.getPreferencesManager().setBusy(true);
    unnamed.FormPrinter printer = new unnamed.FormPrinter(this.model.getDocument(), true, false);
    StartupMode mode = this.model.getStartupMode();
    // The startup mode picks the output: a named printer in print mode, with the source file
    // echoed, or a PDF file in export mode, with the PDF path echoed; any other mode throws.
    if (mode.isPrintMode()) {
      printer.printToNamedPrinter(mode.getPrinterArg());
      System.out.println(mode.getFileArg());
    } else if (mode.isExportMode()) {
      printer.printFile(mode.getPdfArg());
      System.out.println(mode.getPdfArg());
    } else {
      throw new Exception("Unsupported silent print mode.");
    }
  }

  /**
   * Reads a file synchronously and switches on the same type codes as OpenDocumentWorker, but
   * works on a File; a code other than 1 or 2 leaves document null and ends in the first exception
   * below.
   */
  private static unnamed.DocumentData readDocument(String path) throws Exception {
    File file = new File(path);
    int docType = Document2.analyzeFile(file);
    unnamed.DocumentData document = null;
    switch (docType) {
      case 1:
        document = unnamed.DocumentData.readFromDocument(file);
        break;
      case 2:
        document = unnamed.DocumentData.readFromQdfe(file);
        break;
    }
    // The checks run in order, and the first failure stops it: unreadable, user password, viewer
    // password, then confirmFormVersion.
    if (document == null) {
      throw new Exception(text("UnableToOpenFile") + ": " + file);
    } else if (document.hasUserPassword()) {
      throw new Exception(Resources.getString("Framework", "dlgPassword.MainTitle.text"));
    } else if (document.hasViewerPassword()) {
      throw new Exception(Resources.getString("Framework", "dlgPassword.UserPwd.text"));
    } else if (!document.confirmFormVersion()) {
      throw new Exception("This document requires a newer version of the Snapform Viewer.");
    }
    // A printCheck failure is rethrown as a plain Exception that keeps only the message, not the
    // original type or stack trace.
    try {
      document.printCheck();
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
    return document;
  }

  /**
   * Same wrapper as printSilently, around mergeDocument.
   */
  public void mergeSilently(String document, MainFrame par) {
    try {
      mergeDocument(document);
      Workbench.getStatistics().increment();
    } catch (Exception e1) {
      System.err.println("File: '" + document + "'. Error: " + e1.getMessage());
    }
    Workbench.closeView(par);
  }

  /**
   * Reads the form and imports the merge task's target file into it, then either saves the result
   * into a folder or prints it; a failed import throws.
   */
  public void mergeDocument(String document) throws Exception {
    this.model.setDocument(readDocument(document));
    if (!Workbench.getStatistics().isEnabled()) {
      this.model.getDocument().getForm().setLocked(true);
    }
    TemplateTask task = this.model.getMergeTask();
    // Only the file name of the source path is kept, because only its extension is used below.
    String sourcePath = new File(task.getSourcePath()).getName();
    File targetFile = new File(task.getTargetPath());
    if (this.model.getDocument().importFile(targetFile, this.model)) {
      if (task.isFolderTarget()) {
        String src = StringUtil.getExtension(targetFile.getName());
        String dest = StringUtil.getExtension(sourcePath);
        // The target's extension is replaced by the source's; for example, target data.xml with
        // source form.qdf gives data.qdf inside the target folder.
        String target = targetFile.getName().replaceAll(CopyrightText.getExtensionPattern(src), dest);
        File file = new File(task.getTargetFolder(), target);
        this.model.getDocument().saveAsDefault(file);
        System.out.println(file.getAbsolutePath());
      } else {
        this.model.getPreferencesManager().setBusy(true);
        unnamed.FormPrinter printer = new unnamed.FormPrinter(this.model.getDocument(), true, false);
        // In single-target mode, the renamed target name becomes the document title before it is
        // printed to the named printer. In print-file mode the output goes to a file, and any
        // other mode throws.
        if (task.isSingleTarget()) {
          String src = StringUtil.getExtension(targetFile.getName());
          String dest = StringUtil.getExtension(sourcePath);
          this.model.getDocument().setTitle(targetFile.getName().replaceAll(CopyrightText.getExtensionPattern(src), dest));
          printer.printToNamedPrinter(task.getPrinterName());
          System.out.println(task.getTargetDisplay());
        } else if (task.isPrintFile()) {
          printer.printFile(task.getPrintFile());
          System.out.println(task.getPrintFile());
        } else {
          throw new Exception("Unsupported silent merge mode.");
        }
      }
    } else {
      throw new Exception("Unable to import file: " + targetFile.getAbsolutePath());
    }
  }

  public void runJobSilently(String document, MainFrame par) {
    try {
      runJob(document);
      Workbench.getStatistics().increment();
    } catch (Exception e1) {
      System.err.println("File: '" + document + "'. Error: " + e1.getMessage());
    }
    Workbench.closeView(par);
  }

  /**
   * Unlike print and merge, the work comes from model.getJob(), and the shared ProgressState both
   * counts the runs and holds the combine label from one call to the next.
   */
  public void runJob(String document) throws Exception {
    unnamed.DocumentData form = readDocument(document);
    this.model.setDocument(form);
    if (!Workbench.getStatistics().isEnabled()) {
      this.model.getDocument().getForm().setLocked(true);
    }
    unnamed.ProgressState statistics = Workbench.getStatistics();
    unnamed.Job job = this.model.getJob();

    // In a combine job the first form's form id becomes the label, and every later form must share
    // that form id or the run fails.
    if (job.isCombineJob()) {
      if (statistics.getLabel() != null) {
        if (!statistics.getLabel().equals(form.getFormId())) {
          throw new Exception("Incompatible form: " + job.getSource());
        }
      } else {
        statistics.setLabel(form.getFormId());
      }

      // Writes one CSV record for this form at the job's index; the source is echoed only when the
      // record was written.
      if (form.writeCsvRecord(job.getOutputName(), job.getIndex())) {
        System.out.println(job.getSource());
      }
    } else {
      // Other jobs import the job's cells; a file export saves a copy, a print job prints to a
      // named printer, a path export prints to a file, and any other kind does nothing.
      if (this.model.getDocument().importCsvRows(this.model, job.getCells(), job.getNames())) {
        if (job.isFileExportJob()) {
          File file = new File(job.getTargetName());
          this.model.getDocument().saveAsDefault(file);
          System.out.println(file.getAbsolutePath());
        } else {
          this.model.getPreferencesManager().setBusy(true);
          unnamed.FormPrinter printer =
              new unnamed.FormPrinter(this.model.getDocument(), true, false);
          if (job.isPrintJob()) {
            this.model.getDocument().setTitle(job.getTargetName());
            printer.printToNamedPrinter(job.getPrinterName());
            System.out.println(job.getTargetName());
          } else if (job.isPathExportJob()) {
            printer.printFile(job.getOutputPath());
            System.out.println(job.getOutputPath());
          }
        }
      }
    }
  }

  public void saveIfNeeded() {
    // Clearing the focus owner first makes a field that holds focus lose it before the document is
    // checked and saved.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    if (this.model.getDocument().isTemplate()) {
      // Templates always go through Save As; others are saved in place and then reloaded.
      saveAs();
    } else if (this.model.getDocument().validateBeforeSave()) {
      // SaveAndReload saves in place, then either reloads or falls back to Save As when the save
      // fails.
      new SaveAndReload(this).runAndWait();
    }
  }

  /**
   * Run after a successful save: updates signatures and commits edits, retitles the window with
   * the file name and records the path again.
   */
  public void reloadCurrent() {
    this.model.notifySignaturesChanged();
    this.model.commitEditsQuietly();
    File file = new File(model.getDocument().getDocumentPath());
    this.model.updateWindowTitle(file.getName());
    registerFile(file);
  }

  public void saveAsLater() {
    SwingUtilities.invokeLater(() -> {
      saveAs();
    });
  }

  /**
   * Uses the short description of a shared action as the chooser title.
   */
  private static String shortDescription(String key) {
    Action contextualAction = ActionManager.getSharedAction(key);
    return (String) contextualAction.getValue(Action.SHORT_DESCRIPTION);
  }

  /**
   * @return false if the Save As operation has been canceled.
   */
  public boolean saveAs() {
    // When validation fails it returns false before any dialog appears.
    if (!model.getDocument().validateBeforeSave()) {
      return false;
    }
    // The suggested name comes from the document's file name expression, with .qdf added when it
    // is missing.
    String filename = this.model.getDocument().getFileNameExpression();
    if (!CopyrightText.endsWith(filename, ".qdf")) {
      filename += ".qdf";
    }
    // The document settings decide which filters are offered; both filters use .qdf and differ
    // only in the archive flag, which later selects the save format.
    boolean prefersArchival = this.model.getDocument().getSettings().isArchivePreferred();
    boolean allowsArchive = this.model.getDocument().getSettings().isArchiveSaveAllowed();
    boolean allowsStandard = this.model.getDocument().getSettings().isStandardSaveAllowed();
    FileFilter standardFilter = new ExtensionFileFilter(this, ".qdf");
    FileFilter archiveFilter = new ExtensionFileFilter(this, ".qdf", true);
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setSelectedFile(new File(filename));
    chooser.setDialogTitle(shortDescription("saveAs"));
    chooser.setAcceptAllFileFilterUsed(false);
    // When both formats are allowed, both filters are listed and the archive preference picks the
    // default. When only one is allowed, only its filter is set, and when neither is, no filter is
    // set.
    if (allowsArchive && allowsStandard) {
      chooser.addChoosableFileFilter(standardFilter);
      chooser.addChoosableFileFilter(archiveFilter);
      if (prefersArchival) {
        chooser.setFileFilter(archiveFilter);
      } else {
        chooser.setFileFilter(standardFilter);
      }
    } else if (allowsArchive) {
      chooser.setFileFilter(archiveFilter);
    } else if (allowsStandard) {
      chooser.setFileFilter(standardFilter);
    }
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      String pfad = chooser.getSelectedFile().getAbsolutePath();
      if (!CopyrightText.endsWith(pfad, ".qdf")) {
        pfad += ".qdf";
      }
      File target = new File(pfad);
      // Declining the overwrite prompt returns false, just like cancelling the dialog.
      if (confirmOverwrite(target)) {
        // The filter still selected when the dialog closes decides between archive and standard
        // format.
        boolean isArchive = archiveFilter.equals(chooser.getFileFilter());
        rememberFolder(chooser.getCurrentDirectory());
        SaveTask task = new SaveTask(this, target, isArchive);
        task.runAndWait();
        // Returns true only when SaveTask reports that the file was written.
        if (task.isSaved()) {
          return true;
        }
      }
    }
    return false;
  }

  public void saveReadOnlyLater() {
    SwingUtilities.invokeLater(() -> {
      saveReadOnly();
    });
  }

  /**
   * Same chooser setup as saveAs, but it writes a read-only copy: the archive filter selects the
   * QDFE writer, and the standard filter the binary writer. The suggested name comes from
   * getReadOnlyName, and no .qdf is appended to the chosen name.
   */
  private void saveReadOnly() {
    if (!model.getDocument().validateBeforeSave()) {
      return;
    }
    boolean preferArchive = model.getDocument().getSettings().isArchivePreferred();
    boolean allowArchive = model.getDocument().getSettings().isArchiveSaveAllowed();
    boolean allowStandard = model.getDocument().getSettings().isStandardSaveAllowed();
    FileFilter standardFilter = new ExtensionFileFilter(this, ".qdf");
    FileFilter archiveFilter = new ExtensionFileFilter(this, ".qdf", true);
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setSelectedFile(new File(this.model.getDocument().getReadOnlyName()));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setDialogTitle(shortDescription("saveReadOnlyAs"));
    if (allowArchive && allowStandard) {
      chooser.addChoosableFileFilter(standardFilter);
      chooser.addChoosableFileFilter(archiveFilter);
      if (preferArchive) {
        chooser.setFileFilter(archiveFilter);
      } else {
        chooser.setFileFilter(standardFilter);
      }
    } else if (allowArchive) {
      chooser.setFileFilter(archiveFilter);
    } else if (allowStandard) {
      chooser.setFileFilter(standardFilter);
    }
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      if (confirmOverwrite(chooser.getSelectedFile())) {
        BusyCursor.start();
        rememberFolder(chooser.getCurrentDirectory());
        boolean ok = false;
        if (archiveFilter.equals(chooser.getFileFilter())) {
          ok = model.getDocument().saveQdfeReadonlyFile(chooser.getSelectedFile());
        } else {
          ok = model.getDocument().saveBinaryReadonlyFile(chooser.getSelectedFile());
        }
        BusyCursor.stop();
        if (ok) {
          reloadCurrent();
          model.updateCommandStates();
        } else {
          Dialogs
              .showError(text("UnableToSaveFile") + ":\n" + chooser.getSelectedFile().getAbsolutePath());
        }
      }
    }
  }

  /**
   * Suggests the document path with .qdft or .qdf changed to .pdf; for example forms/order.qdf
   * becomes forms/order.pdf, while order.xyz becomes order.xyz.pdf.
   */
  private void printPdf() {
    ExtensionFileFilter filter = new ExtensionFileFilter(this, ".pdf");
    String pfad = this.model.getDocument().getDocumentPath();
    if (this.model.getDocument().isTemplate()) {
      pfad = pfad.replaceAll(CopyrightText.getExtensionPattern(".qdft"), ".pdf");
    } else {
      pfad = pfad.replaceAll(CopyrightText.getExtensionPattern(".qdf"), ".pdf");
    }
    if (!CopyrightText.endsWith(pfad, ".pdf")) {
      pfad += ".pdf";
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File(pfad));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    chooser.setDialogTitle(shortDescription("printPDF"));
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      if (confirmOverwrite(chooser.getSelectedFile())) {
        BusyCursor.start();
        pfad = chooser.getSelectedFile().getAbsolutePath();
        new unnamed.FormPrinter(this.model.getDocument(), true, false).printToFileAsync(pfad);
        BusyCursor.stop();
      }
    }
  }

  /**
   * Returns true for a file that does not exist yet; for an existing one it asks Yes/No and
   * returns true only on Yes.
   */
  private boolean confirmOverwrite(File file) {
    if (file.exists()) {
      String msg = text("FileAlreadyExists");
      // The message is split at %s, and the path is spliced in only when there are exactly two
      // parts; for example File %s exists. becomes File /tmp/a.qdf exists. A marker at the very
      // end leaves one token, because split drops trailing empty strings, so the template is shown
      // unchanged.
      String[] tokens = msg.split("%s");
      if (tokens != null && tokens.length == 2) {
        msg = tokens[0] + file.getAbsolutePath() + tokens[1];
      }
      int choice =
          Dialogs.askConfirm(msg, JOptionPane.YES_NO_OPTION);
      return choice == JOptionPane.YES_OPTION;
    }
    return true;
  }

  public void closeDocument() {
    // Asks only when the document is modified, a save is pending and no print is running; Cancel
    // aborts, Yes saves through SaveAndExit, and No goes straight on to closing.
    if (this.model.isModified() && this.model.hasPendingSave() && !Workbench.isPrinting()) {
      int choice = Dialogs
          .askConfirm(text("DoYouWantToSave"), JOptionPane.YES_NO_CANCEL_OPTION);
      if (choice == JOptionPane.CANCEL_OPTION) {
        return;
      } else if (choice == JOptionPane.YES_OPTION) {
        new SaveAndExit(this).runAndWait();
        // A save that leaves the document modified aborts the close.
        if (model.isModified()) {
          return;
        }
      }
    }
    // Disposes the preview and releases the OdmaHandler. It then closes this view unless it is the
    // last one, in which case only the model's document is closed.
    if (window != null) {
      window.dispose();
    }
    model.closeOdmaHandler();
    Workbench.collectGarbage();
    if (!Workbench.isLastView()) {
      Workbench.closeActiveView();
    } else {
      model.closeDocument();
    }
  }

  /* package private */ void openPageSetup() {
    PageSetup.showPageSetupAsync();
  }

  public void print() {
    // When canPrint is false, nothing prints and only a later refresh is requested; the same check
    // guards exportPdf, printAsync and openPrintOriginals.
    if (model.getDocument().canPrint()) {
      new unnamed.FormPrinter(model.getDocument(), true, false).printInBackground(false);
    } else {
      model.refreshDocumentLater();
    }
  }

  public void exportPdf() {
    if (model.getDocument().canPrint()) {
      printPdf();
    } else {
      model.refreshDocumentLater();
    }
  }

  public void printAsync() {
    SwingUtilities.invokeLater(() -> {
      unnamed.DocumentData form = model.getDocument();
      if (form.canPrint()) {
        new unnamed.FormPrinter(form, true, false).printInBackground(true);
      } else {
        model.refreshDocumentLater();
      }
    });
  }

  void preview() {
    new unnamed.FormPrinter(model.getDocument(), true, false).printAsync();

  }

  /* package private */ void openPrintOriginals() {
    if (model.getDocument().canPrint()) {
      new PrintOriginalsDialog(this.model).open();
    } else {
      model.refreshDocumentLater();
    }
  }

  /* package private */ void openPreferences() {
    PreferencesDialog dlg = new PreferencesDialog(this.model.getPreferencesManager());
    dlg.open();
    // Preferences are saved only when the dialog was not cancelled.
    if (!dlg.hasBeenCanceled()) {
      this.model.savePreferences();
    }
  }

  /* package private */ void refreshView() {
    model.refreshView();
  }

  /* package private */ void openAbout() {
    new AboutDialog().open();
  }

  /* package private */ void noop() {
  }

  final void showMessage(String msg) {
    JOptionPane.showMessageDialog(Workbench.getCurrentFrame(), msg);
  }

  /* package private */ void zoomToActualSize() {
    this.model.getViewSettings().setMode((byte) 1);
    this.model.getViewSettings().setPercent(100);
  }

  /* package private */ void zoomToFitPage() {
    this.model.getViewSettings().setMode(ZoomLevel.ZOOM_TO_FIT_PAGE);
  }

  /* package private */ void zoomToFitWidth() {
    this.model.getViewSettings().setMode(ZoomLevel.ZOOM_TO_FIT_WIDTH);
  }

  /* package private */ void navigateBack() {
    this.model.getPageSelectionModel().undo();
  }

  /* package private */ void navigateForward() {
    this.model.getPageSelectionModel().redo();
  }

  /* package private */ void navigateFirstPage() {
    this.model.getPageSelectionModel().firstPage();
  }

  /* package private */ void navigatePrevPage() {
    this.model.getPageSelectionModel().previousPage();
  }

  /* package private */ void navigateNextPage() {
    this.model.getPageSelectionModel().nextPage();
  }

  /* package private */ void navigateLastPage() {
    this.model.getPageSelectionModel().lastPage();
  }

  public void showTodo() {
    SwingUtilities.invokeLater(() -> {
      Dialogs.showMessage(text("ToBeDone"));
    });
  }

  public void openCourseList() {
    BrowserLauncher.openUrl(Resources.getString("Resource", "cursliste.path"));
  }

  public void openSupport() {
    BrowserLauncher.openUrl(Resources.getString("Resource", "supportURL.path"));
  }

  /**
   * Null and empty paths are ignored; anything else goes through openPath.
   */
  public void openPathIfSet(String path) {
    if (path != null && path.length() > 0) {
      openPath(path);
    }
  }

  /**
   * Returns the canonical working directory, or . if resolving it fails.
   */
  private String defaultFolder() {
    String result = ".";
    try {
      result = new File("./").getCanonicalPath();
    } catch (IOException e) {
      // ignore
    }
    return result;
  }

  /**
   * Reads the folder stored under Document-Current-Folder-Key and falls back to defaultFolder();
   * rememberFolder writes the same key.
   */
  private String savedFolder() {
    return Workbench.getPreferences().get("Document-Current-Folder-Key", defaultFolder());
  }

  /**
   * loadFile passes the chosen file itself, so the key can hold a file path;
   * JFileChooser.setCurrentDirectory then uses that file's parent.
   */
  private void rememberFolder(File file) {
    try {
      Workbench.getPreferences().put("Document-Current-Folder-Key", file.getCanonicalPath());
    } catch (IOException e) {
      // ignore
    }
  }

  public void exportXmlLater() {
    SwingUtilities.invokeLater(() -> {
      exportXml();
    });
  }

  /**
   * The suggested name is the document path with its extension replaced through the XML filter;
   * the chooser opens in the remembered folder.
   */
  private void exportXml() {
    ExtensionFileFilter xmlFilter = new ExtensionFileFilter(this, ".xml");
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setSelectedFile(
        new File(xmlFilter.replaceExtension(this.model.getDocument().getDocumentPath())));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(xmlFilter);
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      if (confirmOverwrite(chooser.getSelectedFile())) {
        BusyCursor.start();
        boolean ok = this.model.getDocument().saveXmlFile(chooser.getSelectedFile(),
            Workbench.isUseOdma());
        BusyCursor.stop();
        if (!ok) {
          Dialogs
              .showError(text("UnableToSaveFile") + ":\n" + chooser.getSelectedFile().getAbsolutePath());
        }
      }
    }
  }

  public void exportQddLater() {
    SwingUtilities.invokeLater(() -> {
      exportQdd();
    });
  }

  private void exportQdd() {
    ExtensionFileFilter qddFilter = new ExtensionFileFilter(this, ".qdd");
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setSelectedFile(
        new File(qddFilter.replaceExtension(this.model.getDocument().getDocumentPath())));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(qddFilter);
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      if (confirmOverwrite(chooser.getSelectedFile())) {
        BusyCursor.start();
        boolean ok = this.model.getDocument().saveQdd(chooser.getSelectedFile());
        BusyCursor.stop();
        if (!ok) {
          Dialogs
              .showError(text("UnableToSaveFile") + ":\n" + chooser.getSelectedFile().getAbsolutePath());
        }
      }
    }
  }

  /**
   * When both import kinds are allowed, one combined DataFileFilter is offered; otherwise each
   * allowed kind gets its own filter, and when neither is allowed there is no filter.
   */
  public void importDocument() {
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setAcceptAllFileFilterUsed(false);
    if (this.model.getDocument().getSettings().isXmlImportAllowed()
        && this.model.getDocument().getSettings().isBinaryImportAllowed()) {
      chooser.addChoosableFileFilter(new DataFileFilter(this));
    } else {
      FileFilter qddFilter = new ExtensionFileFilter(this, ".qdd");
      FileFilter xcsvFilter = new XmlCsvFileFilter(this);
      if (this.model.getDocument().getSettings().isBinaryImportAllowed()) {
        chooser.addChoosableFileFilter(qddFilter);
      }
      if (this.model.getDocument().getSettings().isXmlImportAllowed()) {
        chooser.addChoosableFileFilter(xcsvFilter);
      }
    }
    if (chooser.showOpenDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      BusyCursor.start();
      boolean ok = false;
      // The reader is picked by the selected file's name, not by the filter: .qdd uses the module
      // import, .xml the XML import, and any other name is read as CSV.
      if (CopyrightText.endsWith(chooser.getSelectedFile().getName(), ".qdd")) {
        ok = this.model.getDocument().importFileWithModule(chooser.getSelectedFile(), this.model);
      } else if (CopyrightText.endsWith(chooser.getSelectedFile().getName(), ".xml")) {
        ok = this.model.getDocument().importFile(chooser.getSelectedFile(), this.model);
      } else {
        ok = this.model.getDocument().importCsv(chooser.getSelectedFile(), this.model);
      }
      BusyCursor.stop();
      if (ok) {
        this.model.getDocumentViewer().refresh();
      } else {
        Dialogs.showError(
            "Unable to import file " + chooser.getSelectedFile().getAbsolutePath());
      }
    }
  }

  /**
   * Extensions are matched without regard to case; a file that ends in neither .xml nor .csv
   * leaves ok false and shows the import error.
   */
  public void importXmlOrCsv() {
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(new XmlCsvFileFilter(this));
    if (chooser.showOpenDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      BusyCursor.start();
      boolean ok = false;
      File file = chooser.getSelectedFile();
      if (StringUtil.endsWithIgnoreCase(file.getAbsolutePath(), ".xml")) {
        ok = this.model.getDocument().importFile(chooser.getSelectedFile(), this.model);
      } else if (StringUtil.endsWithIgnoreCase(file.getAbsolutePath(), ".csv")) {
        ok = this.model.getDocument().importCsv(chooser.getSelectedFile(), this.model);
      }
      BusyCursor.stop();
      if (ok) {
        this.model.getDocumentViewer().refresh();
      } else {
        Dialogs.showError(
            "Unable to import file " + chooser.getSelectedFile().getAbsolutePath());
      }
    }
  }

  public void setWindow(PrintPreviewDialog dlg) {
    this.window = dlg;
  }

  public void clearValues() {
    // If confirmSave returns false, nothing happens; otherwise the viewer recalculates and
    // refreshes.
    if (!confirmSave()) {
      return;
    }
    model.getDocumentViewer().recalculate();
    model.getDocumentViewer().refresh();
  }

  /**
   * Returns false only on Cancel, or when a failed save falls back to Save As and that is
   * cancelled; when the document is unmodified or no save is pending, it returns true at once.
   */
  public boolean confirmSave() {
    if (this.model.isModified() && this.model.hasPendingSave()) {
      // while printing, the document is saved without asking
      int choice = JOptionPane.YES_OPTION;
      if (!Workbench.isPrinting()) {
        choice = Dialogs
            .askConfirm(text("DoYouWantToSave"), JOptionPane.YES_NO_CANCEL_OPTION);
      }
      if (choice == JOptionPane.CANCEL_OPTION) {
        return false;
      } else if (choice == JOptionPane.YES_OPTION) {
        BusyCursor.start();
        boolean ok = model.saveDocument();
        BusyCursor.stop();
        if (!ok) {
          Dialogs.showError(
              text("UnableToSaveFile") + ":\n" + this.model.getDocument().getDocumentPath());
          // The result of the fallback Save As becomes this method's result.
          return saveAs();
        }
      }
    }
    return true;
  }

  /**
   * Offers to open the release page only for a newer version; otherwise it shows the
   * Upgrade.NotReady warning.
   */
  public void checkUpgrade() {
    UpdateChecker checker = new UpdateChecker();
    checker.checkForUpdate();
    if (checker.isNewerVersion()) {
      if (checker.askUpgrade()) {
        checker.openReleasePage();
      }
    } else {
      Dialogs.showWarning(Resources.getString("Framework", "Upgrade.NotReady.text"));
    }
  }

  public void setPassword() {
    model.getDocument().changeViewerPassword();
  }

  public void openProperties() {
    SwingUtilities.invokeLater(() -> {
      new DocumentSettingsDialog(this.model).open();
    });
  }

  public void sendBackLater() {
    SwingUtilities.invokeLater(() -> {
      sendBack();
    });
  }

  private void sendBack() {
    // The send dialog opens only when checkSend passes; otherwise a refresh is requested.
    if (model.getDocument().checkSend()) {
      new SendBackDialog(model).open();
    } else {
      model.refreshDocumentLater();
    }
  }

  public void openSignaturesTab() {
    openSignatureDialog(1);
  }

  public void openSignTab() {
    openSignatureDialog(0);
  }

  private void openSignatureDialog(int initialTab) {
    // A template must first be saved through Save As. If it is still a template
    // afterwards, the dialog is not opened.
    if ((this.model.getDocument() != null) && this.model.getDocument().isTemplate()) {
      this.saveAs();
      if (this.model.getDocument().isTemplate()) {
        Dialogs.showError(CertificateUtils.getSignText("SignUnable"));
        return;
      }
    }
    // Tab 1 is used by openSignaturesTab() and 0 by openSignTab().
    new CertificateDialog(initialTab).open();
  }

  public void lockForm() {
    this.model.getDocument().getForm().setLocked(true);
    this.model.refreshDocumentLater();
  }

  public void openPurchaseDialog() {
    new PurchaseDialog(this.model).open();
  }

  /**
   * Runs on the event thread and skips the move while no page selection model exists.
   */
  public void nextPage() {
    SwingUtilities.invokeLater(() -> {
      if (this.model.getPageSelectionModel() != null) {
        this.model.getPageSelectionModel().nextPage();
      }
    });
  }

  public void previousPage() {
    SwingUtilities.invokeLater(() -> {
      if (this.model.getPageSelectionModel() != null) {
        this.model.getPageSelectionModel().previousPage();
      }
    });
  }

  protected boolean hasOdmaHandler() {
    return this.model.hasOdmaHandler();
  }

  public void openFromOdmaLater() {
    SwingUtilities.invokeLater(() -> {
      openFromOdma();
    });
  }

  /**
   * An empty view loads the document picked through a new OdmaHandler; otherwise Workbench opens
   * it elsewhere. When the handler is unavailable but offers browsing, the normal chooser is
   * shown.
   */
  private void openFromOdma() {
    OdmaHandler handler = new OdmaHandler();
    if (handler.isAvailable()) {
      String sourcePath = handler.getPath();
      if (sourcePath != null) {
        File file = new File(sourcePath);
        if (this.model.getDocument() == null) {
          // Setting the handler before loadFile makes loadFile skip the folder memory and the
          // duplicate check, and makes the worker use the handler's document path as the title.
          this.model.setOdmaHandler(handler);
          loadFile(file);
          // the recent list keeps the ODMA document id, which RecentFileAction reopens through ODMA
          registerDocument(handler.getDocumentName(), handler.getRecentPath());
        } else {
          Workbench.openDocument(handler);
        }
      }
    } else if (handler.isBrowse()) {
      showOpenDialog();
    }
  }

  /**
   * Queues an OpenPathTask, which calls openRecentNow on the event thread.
   */
  public void openRecent(String path) {
    SwingUtilities.invokeLater(new OpenPathTask(this, path));
  }

  /* package private */ final void openRecentNow(String path) {
    // A failed open and a null source path both end in the message below and the removal of the
    // recent entry.
    String recentPath = OdmaHandler.normalizePath(path);
    OdmaHandler handler = new OdmaHandler();
    if (handler.open(recentPath)) {
      String sourcePath = handler.getPath();
      if (sourcePath != null) {
        File file = new File(sourcePath);
        if (this.model.getDocument() == null) {
          this.model.setOdmaHandler(handler);
          loadFile(file);
          // the recent list keeps the ODMA document id, which RecentFileAction reopens through ODMA
          registerDocument(handler.getDocumentName(), handler.getRecentPath());
        } else {
          Workbench.openDocument(handler);
        }
        return;
      }
    }
    showMessage(text("UnableToOpenFile") + ": " + OdmaHandler.describe(path));
    removeRecent(path);
  }

  /* package private */ final void removeRecent(String path) {
    Workbench.removeFromMru(path);
    Workbench.setActiveMenuKey(path);
  }

  /**
   * Loads through the given handler only into an empty view with a source path; otherwise it does
   * nothing, and it never records a recent entry.
   */
  public void openDocumentFrom(OdmaHandler handler) {
    String sourcePath = handler.getPath();
    if (sourcePath != null) {
      File file = new File(sourcePath);
      if (this.model.getDocument() == null) {
        this.model.setOdmaHandler(handler);
        loadFile(file);
      }
    }
  }

  public void odmaSave() {
    // With an OdmaHandler the save goes through trySave; otherwise through odmaSaveAsLater. Both run
    // later on the event thread.
    if (model.hasOdmaHandler()) {
      SwingUtilities.invokeLater(() -> {
        trySave();
      });
    } else {
      odmaSaveAsLater();
    }
  }

  /* package private */ final boolean trySave() {
    if (!this.model.getDocument().validateBeforeSave()) {
      return false;
    }
    if (model.saveToOdma()) {
      return true;
    }
    Dialogs.showError(text("UnableToSaveFile"));
    return false;
  }

  public void odmaSaveAsLater() {
    SwingUtilities.invokeLater(() -> {
      odmaSaveAs();
    });
  }

  /**
   * A new OdmaHandler supplies the target path, and null means nothing is saved. The handler is
   * attached to the model only when both the file save and handler.isSaved() succeed.
   */
  private void odmaSaveAs() {
    if (!this.model.getDocument().validateBeforeSave()) {
      return;
    }
    OdmaHandler handler = new OdmaHandler();
    String savePath = handler.getSavePath();
    if (savePath != null) {
      File targetFile = new File(savePath);
      BusyCursor.start();
      boolean ok = this.model.getDocument().saveAs(targetFile, false);
      BusyCursor.stop();
      if (ok && handler.isSaved()) {
        this.model.setOdmaHandler(handler);
        this.model.notifySignaturesChanged();
        this.model.commitEditsQuietly();
        this.model.updateWindowTitle(this.model.getOdmaHandler().getDocumentPath());
      } else {
        Dialogs.showError(text("UnableToSaveFile"));
      }
    }
  }

  public void saveCopyLater() {
    SwingUtilities.invokeLater(() -> {
      saveCopy();
    });
  }

  private void saveCopy() {
    if (!this.model.getDocument().validateBeforeSave()) {
      return;
    }
    OdmaHandler handler = new OdmaHandler();
    String savePath = handler.getSavePath();
    if (savePath != null) {
      File targetFile = new File(savePath);
      BusyCursor.start();
      // Same flow as odmaSaveAs, but writes the binary format.
      boolean ok = this.model.getDocument().saveBinaryAs(targetFile, false);
      BusyCursor.stop();
      if (ok && handler.isSaved()) {
        this.model.setOdmaHandler(handler);
        this.model.notifySignaturesChanged();
        this.model.commitEditsQuietly();
        this.model.updateWindowTitle(this.model.getOdmaHandler().getDocumentPath());
      } else {
        Dialogs.showError(text("UnableToSaveFile"));
      }
    }
  }

  /**
   * Applies the same read and checks as readDocument but throws Error. It then stores the form in
   * the model, saves it, and closes the active view.
   */
  public void openFileStrict(File formFile) {
    int docType = Document2.analyzeFile(formFile);
    unnamed.DocumentData form = null;
    switch (docType) {
      case 1:
        form = unnamed.DocumentData.readFromDocument(formFile);
        break;
      case 2:
        form = unnamed.DocumentData.readFromQdfe(formFile);
        break;
    }
    if (form == null) {
      throw new Error(text("UnableToOpenFile") + ": " + formFile);
    } else if (form.hasUserPassword()) {
      throw new Error(Resources.getString("Framework", "dlgPassword.MainTitle.text"));
    } else if (form.hasViewerPassword()) {
      throw new Error(Resources.getString("Framework", "dlgPassword.UserPwd.text"));
    } else if (!form.confirmFormVersion()) {
      throw new Error("This document requires a newer version of the Snapform Viewer.");
    }
    this.model.setDocument(form);
    this.model.saveDocument();
    Workbench.closeActiveView();
  }

  public void sendByEmail() {
    // Only signed-only documents continue. Templates must pass Save As and end unmodified and
    // no longer a template, while for others the result of confirmSave is ignored.
    if (model.isSignedOnly()) {
      if (this.model.getDocument().isTemplate()) {
        this.saveAs();
        if (this.model.isModified() || this.model.getDocument().isTemplate()) {
          return;
        }
      } else {
        this.confirmSave();
      }
      MailAddressFormatter formatter = new MailAddressFormatter(this.model);
      formatter.prepare();
      formatter.show();
    } else {
      model.refreshDocumentLater();
    }
  }

  /**
   * Repaints the preview on the event thread, if one has been registered.
   */
  public void refreshPreview() {
    SwingUtilities.invokeLater(() -> {
      if (this.window != null) {
        this.window.repaint();
      }
    });
  }

  /**
   * Same chooser pattern as exportXml, writing the data through the document's exportCsv.
   */
  public void exportCsv() {
    ExtensionFileFilter csvFilter = new ExtensionFileFilter(this, ".csv");
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(savedFolder()));
    chooser.setSelectedFile(
        new File(csvFilter.replaceExtension(this.model.getDocument().getDocumentPath())));
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(csvFilter);
    if (chooser.showSaveDialog(Workbench.getCurrentFrame()) == JFileChooser.APPROVE_OPTION) {
      if (confirmOverwrite(chooser.getSelectedFile())) {
        BusyCursor.start();
        boolean ok = this.model.getDocument().exportCsv(chooser.getSelectedFile());
        BusyCursor.stop();
        if (!ok) {
          Dialogs
              .showError(text("UnableToSaveFile") + ":\n" + chooser.getSelectedFile().getAbsolutePath());
        }
      }
    }
  }

}
