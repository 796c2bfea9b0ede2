/*
 * Keeps the state of one open document session and tells listeners about it through
 * property-change events such as "document", "refresh_document", "close_document" and the mapping
 * and rendering events. setDocument installs a shared change listener on the document's values,
 * and the modified state read back from those values drives the window title marker. setControls
 * and initActions collect shared actions, which updateCommandStates then enables from the
 * document's security settings and lock state. Two Swing timers, 100 ms and 1000 ms, start out
 * stopped and lead to a deferred document refresh and a validation check. setEditor and
 * setControls must run before any enable, disable or cursor call, and releaseListeners takes the
 * whole graph down in a fixed order.
 */
package com.beltavia.app.tool;

import com.beltavia.app.interfaces.ModuleHandle;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.tool.startup.StartupMode;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

import unnamed.AttachmentsPanel;
import unnamed.CardPanel2;
import unnamed.ContextHelpPanel;
import unnamed.DataModule;
import unnamed.DocumentData;
import unnamed.SecurityProperties;
import unnamed.Job;
import unnamed.ObservableBean;
import unnamed.OdmaHandler;
import unnamed.PageModel;
import unnamed.PagePanel;
import unnamed.Project;
import unnamed.Resources;
import unnamed.ShapeEntry;
import unnamed.TemplateTask;
import unnamed.ThumbnailPanel;
import unnamed.ThumbnailSource;
import unnamed.TransferTask;
import unnamed.UndoHistory;
import unnamed.ValidationPanel;
import unnamed.ZoomLevel;

/**
 * After releaseListeners most fields are null, so methods that use a field without a null check,
 * such as updateCommandStates, setWaitCursor or pollUpdate, then throw.
 */
public final class MainModule extends ObservableBean {
   private static final Logger LOG = Logger.getLogger(MainModule.class.getName());
   /**
    * Null until setDocument, and null again after closeDocument or releaseListeners. Several
    * methods check it, but updateCommandStates, isSignedOnly, hasPendingSave, showAllPages and
    * closeDocument require an open document.
    */
   private DocumentData docData;
   private ZoomLevel viewSettings;
   /**
    * The same instance is handed to viewerController in the constructor, and findCurrentSection
    * reads its position, so both see one selection state.
    */
   private UndoHistory pageSelectionModel;
   private TransferTask viewerController;
   /**
    * setControlsEnabled, setWaitCursor, getThumbnailsProvider and findCurrentSection dereference
    * it without a check, so it must be set first.
    */
   private CardPanel2 editor = null;
   private boolean editsCommitted = false;
   /**
    * Holds the caller's own list from setControls, not a copy, so the shared actions appended
    * there also show up in the caller's list.
    */
   private List<Object> controlList = null;
   /**
    * One listener instance serves every document passed to setDocument. It is nulled only by
    * releaseListeners.
    */
   private ModuleChangeListener changeListener = new ModuleChangeListener(this);
   private ShapeEntry form = null;
   /**
    * Set through setWaitCursor. takeForm(true) clears it without changing the cursor on screen.
    */
   private boolean keepWaitCursor = false;
   private OdmaHandler odmaHandler = null;
   private StartupMode startupMode = null;
   private ThumbnailPanel thumbnailPanel = null;
   private AttachmentsPanel attachmentsPanel = null;
   ValidationPanel validationPanel = null;
   private ContextHelpPanel contextHelpPanel = null;
   /**
    * Package-visible, so code outside this class can start it. Each tick ends in
    * refreshDocumentLater, which stops the timer again.
    */
   Timer refreshTimer;
   private ModuleHandle extensionState = null;
   /**
    * Built by initActions and switched on all together by setActionsEnabled, separately from
    * controlList.
    */
   private List<Action> toggledActions = null;
   private TemplateTask mergeTask = null;
   private Job job = null;
   /**
    * Starts true and changes only through setReady.
    */
   private boolean readyFlag = true;
   private Timer pollTimer = null;

   /**
    * The selection model has to exist before the controller is built around it. Preferences load
    * last, so the shared settings hold stored values once construction ends.
    */
   public MainModule() {
      viewSettings = new ZoomLevel();
      pageSelectionModel = new UndoHistory();
      viewerController = new TransferTask(pageSelectionModel);
      // While Workbench reports printing, a tick does nothing, so a refresh never starts in the
      // middle of a print job.
      refreshTimer = new Timer(100, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            if (!Workbench.isPrinting()) {
               MainModule.this.refreshDocumentLater();
            }
         }
      });
      // Both timers stay stopped until restarted. Their handlers stop them again, so each start
      // leads to at most one call.
      refreshTimer.stop();
      // restartPollTimer restarts this timer after each mapping report. pollUpdate then runs once
      // the 1000 ms pass with no newer restart.
      pollTimer = new Timer(1000, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            if (!Workbench.isPrinting()) {
               MainModule.this.pollUpdate();
            }
         }
      });
      pollTimer.stop();
      this.loadPreferences();
   }

   public ZoomLevel getViewSettings() {
      return viewSettings;
   }

   public UndoHistory getPageSelectionModel() {
      return pageSelectionModel;
   }

   public TransferTask getViewerController() {
      return viewerController;
   }

   public DocumentData getDocument() {
      return docData;
   }

   public DataModule getDocumentViewer() {
      // Returns null when no document is open, or when the document has no values.
      return docData != null?docData.getValues():null;
   }

   /**
    * A null document is refused with an exception before any state changes, so the previous
    * document stays in place.
    */
   public void setDocument(DocumentData document) {
      if(document == null) {
         throw new NullPointerException("The document must not be null.");
      } else {
         DocumentData oldDocument = this.getDocument();
         this.docData = document;
         // Locked forms get no change listener, which matches isModified returning false for them.
         if(this.docData.getValues() != null && !this.docData.isFormLocked()) {
            this.docData.getValues().setChangeListener(changeListener);
         }

         // Listeners see the old and new document, then the context help is fully refreshed.
         this.firePropertyChange("document", oldDocument, document);
         this.refreshContextHelp(true);
      }
   }

   /**
    * Passes null as the old value, unlike setDocument, which passes the previous document.
    */
   public void notifyDocumentChanged() {
      this.firePropertyChange("document", null, docData);
   }

   public void notifyDocumentRefreshed() {
      // The refresh event is fired first, so listeners have reacted before context help
      // repopulates its topics.
      this.firePropertyChange("refresh_document", null, docData);
      this.refreshContextHelp(true);
   }

   public void notifySignaturesChanged() {
      this.firePropertyChange("refresh_signatures", null, docData);
   }

   public void collectGarbage() {
      // This only asks the JVM to run garbage collection, and the JVM may ignore the request.
      Runtime.getRuntime().gc();
   }

   /**
    * Every call returns the same process-wide settings instance, so all modules share these
    * preferences.
    */
   public AppSettings getPreferencesManager() {
      return AppSettings.getInstance();
   }

   public void loadPreferences() {
      AppSettings settings = this.getPreferencesManager();
      settings.loadState(Workbench.getPreferences());
   }

   public void savePreferences() {
      Preferences preferences = Workbench.getPreferences();
      AppSettings settings = this.getPreferencesManager();
      settings.saveState(preferences);
   }

   public void setEditor(CardPanel2 editor) {
      this.editor = editor;
   }

   /**
    * disableControls already checks for a null editor, so this order is safe before an editor is
    * set. deactivateAll runs only when one exists.
    */
   public void deactivateEditor() {
      this.disableControls();
      if(this.editor != null) {
         this.editor.deactivateAll();
      }

   }

   public void clearChangeListener() {
      // Requires an open document with values. A null listener detaches the one that setDocument
      // installed.
      this.docData.getValues().setChangeListener((ChangeListener)null);
   }

   /**
    * Setting true also removes the change listener from the values, so later edits no longer reach
    * changeListener. Setting false leaves the listener as it is.
    */
   public void setDirty(boolean dirty) {
      this.editsCommitted = dirty;
      if(dirty && this.docData != null && this.docData.getValues() != null) {
         this.docData.getValues().removeChangeListener();
      }

   }

   public void updateWindowTitle(String title) {
      if(Workbench.getActiveView() != null) {
         String prefix;
         if(Workbench.isStandalone()) {
            if(Workbench.isUseLocalPrefs()) {
               prefix = Resources.getString("TM_Framework", "FormManager.SnapformTemplate.Title");
            } else {
               StringBuffer buffer = new StringBuffer();
               buffer.append(Resources.getString("TM_Framework", "FormManager.Snapform.Title.Client"));
               buffer.append(": ");
               buffer.append(Workbench.getSelectedName());
               buffer.append(" | ");
               buffer.append(Resources.getString("TM_Framework", "FormManager.Snapform.Title.Document"));
               prefix = buffer.toString();
            }

            Workbench.getActiveView().setTitle(prefix + ": " + title + this.getModifiedMarker());
         } else {
            Workbench.getActiveView().setTitle(title + this.getModifiedMarker() + " - " + Workbench.getGlobals().getWindowTitle());
         }

      }
   }

   private String getModifiedMarker() {
      // An empty marker for unmodified or locked documents, so titles carry no trailing space.
      return this.isModified()?" *":"";
   }

   /**
    * Re-applies the marker to the title already shown without rebuilding it. Example, embedded:
    * "Form * - App" becomes "Form - App" once the document is no longer modified.
    */
   public void refreshModifiedMarker() {
      if(Workbench.getActiveView() != null) {
         String suffix;
         String title;
         if(Workbench.isStandalone()) {
            // The regex escapes the asterisk, so it strips every literal " *" before adding at
            // most one back at the end.
            title = Workbench.getActiveView().getTitle().replaceAll(" \\*", "");
            if(this.isModified()) {
               Workbench.getActiveView().setTitle(title + this.getModifiedMarker());
            } else {
               Workbench.getActiveView().setTitle(title);
            }
         } else {
            title = Workbench.getActiveView().getTitle();
            suffix = " - " + Workbench.getGlobals().getWindowTitle();
            // Removes the marker only where it sits just before the window-title suffix, so an
            // asterisk inside the document title stays.
            title = title.replace(" *" + suffix, suffix);
            if(this.isModified()) {
               title = title.replace(suffix, this.getModifiedMarker() + suffix);
            }

            Workbench.getActiveView().setTitle(title);
         }

      }
   }

   /**
    * The lock check comes first, so a locked form never reports changes, whatever its values hold.
    */
   public boolean isModified() {
      if(docData != null) {
         if(docData.isFormLocked()) {
            return false;
         }

         if(docData.getValues() != null) {
            return docData.getValues().isChanged();
         }
      }

      return false;
   }

   /**
    * Does nothing without a document or values. Afterwards isModified reflects whatever the values
    * report once marked unchanged.
    */
   public void commitEdits() {
      if(docData != null && docData.getValues() != null) {
         docData.getValues().markUnchanged();
      }

   }

   /**
    * Only delegates. It neither fires events nor touches the window title.
    */
   public void commitEditsQuietly() {
      this.commitEdits();
   }

   /**
    * Requires an open document. References are cleared before the field is nulled, and listeners
    * get "close_document" with null old and new values.
    */
   public void closeDocument() {
      docData.clearReferences();
      docData = null;
      this.disableControls();
      if(Workbench.getActiveView() != null) {
         Workbench.getActiveView().setTitle(Workbench.getGlobals().getWindowTitle());
      }

      this.firePropertyChange("close_document", null, null);
   }

   public void enableControls() {
      this.setControlsEnabled(true);
   }

   /**
    * With false, the loop is skipped and no control changes. Only the current view is activated.
    * Elements that are neither Component nor Action are skipped silently here.
    */
   public void setControlsEnabled(boolean enabled) {
      int i;
      Object control;
      if(enabled) {
         for(i = 0; i < controlList.size(); ++i) {
            control = controlList.get(i);
            if(control instanceof Component) {
               ((Component)control).setEnabled(true);
            } else if(control instanceof Action) {
               ((Action)control).setEnabled(true);
            }
         }
      }

      // Runs for both true and false, and needs an editor with a current view.
      editor.getCurrentView().activate();
   }

   /**
    * Does nothing when no editor is set. Otherwise controlList must already be set.
    */
   public void disableControls() {
      if(editor != null) {
         editor.getCurrentView().deactivate();

         for(int i = 0; i < controlList.size(); ++i) {
            Object control = controlList.get(i);
            // JToggleButton is a Component, so its branch must come first. Toggle buttons are
            // selected rather than disabled.
            if(control instanceof JToggleButton) {
               ((JToggleButton)control).setSelected(true);
            } else if(control instanceof Component) {
               ((Component)control).setEnabled(false);
            } else if(control instanceof Action) {
               ((Action)control).setEnabled(false);
            } else {
               // The exception is created only to record a stack trace in the log. The loop goes
               // on with the next control.
               LOG.log(Level.WARNING, "Unexpected.", new Exception("Unknown command."));
            }
         }

      }
   }

   /**
    * Appends 28 shared actions to the caller's list. A second call appends them again, so
    * duplicates build up.
    */
   public void setControls(List<Object> controls) {
      controlList = controls;
      controls.add(ActionManager.getSharedAction("viewActualSize"));
      controls.add(ActionManager.getSharedAction("viewFitWindow"));
      controls.add(ActionManager.getSharedAction("viewFitWidth"));
      controls.add(ActionManager.getSharedAction("closeDocument"));
      controls.add(ActionManager.getSharedAction("print"));
      controls.add(ActionManager.getSharedAction("printPDF"));
      controls.add(ActionManager.getSharedAction("printValues"));
      controls.add(ActionManager.getSharedAction("printDialog"));
      controls.add(ActionManager.getSharedAction("printPreview"));
      controls.add(ActionManager.getSharedAction("openPageSetup"));
      controls.add(ActionManager.getSharedAction("save"));
      controls.add(ActionManager.getSharedAction("saveAs"));
      controls.add(ActionManager.getSharedAction("saveReadOnlyAs"));
      controls.add(ActionManager.getSharedAction("odmaSaveDoc"));
      controls.add(ActionManager.getSharedAction("odmaSaveDocAs"));
      controls.add(ActionManager.getSharedAction("odmaSaveReadOnlyDoc"));
      controls.add(ActionManager.getSharedAction("exportXML"));
      controls.add(ActionManager.getSharedAction("exportCSV"));
      controls.add(ActionManager.getSharedAction("exportBIN"));
      controls.add(ActionManager.getSharedAction("importDATA"));
      controls.add(ActionManager.getSharedAction("sendBack"));
      controls.add(ActionManager.getSharedAction("cmdImport"));
      controls.add(ActionManager.getSharedAction("cmdExport"));
      controls.add(ActionManager.getSharedAction("purgeValues"));
      controls.add(ActionManager.getSharedAction("setPassword"));
      controls.add(ActionManager.getSharedAction("showDocSettings"));
      controls.add(ActionManager.getSharedAction("showAttachments"));
      controls.add(ActionManager.getSharedAction("attachToEmail"));
      this.initActions();
   }

   /**
    * The timer is stopped first, so a repeating timer leads to one refresh. Refreshes are skipped
    * during suppressed startup or while a file is pending.
    */
   public void refreshDocumentLater() {
      refreshTimer.stop();
      if(Workbench.isSuppressStartup() || Workbench.hasPendingFile()) {
         return;
      }

      // On the event thread, for example from a timer tick, the notification is queued behind the
      // events already waiting. From any other thread it runs at once on that thread.
      if(SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               MainModule.this.notifyDocumentRefreshed();
            }
         });
      } else {
         this.notifyDocumentRefreshed();
      }

   }

   /**
    * Requires an open document. Each shared action gets its state from the settings flags after
    * lock overrides. Example: locked and read-only gives print = true and saveAs = false, so
    * printPDF = true && false = false, while exportXML and exportBIN stay enabled.
    */
   public void updateCommandStates() {
      SecurityProperties settings = docData.getSettings();
      boolean locked = docData.isFormLocked();
      boolean readOnly = docData.isFormReadOnly();
      boolean printAllowed = settings.isPrintAllowed();
      boolean printValuesAllowed = settings.isPrintValuesAllowed();
      boolean saveAllowed = settings.isSaveAllowed();
      boolean saveAsAllowed = settings.isSaveAsAllowed();
      boolean xmlExportAllowed = settings.isXmlExportAllowed();
      boolean xmlImportAllowed = settings.isXmlImportAllowed();
      boolean binaryExportAllowed = settings.isBinaryExportAllowed();
      boolean binaryImportAllowed = settings.isBinaryImportAllowed();
      boolean efilingAllowed = settings.isEfilingAllowed();
      boolean eSignatureAllowed = settings.isESignatureAllowed();
      boolean attachmentsAllowed = settings.isAttachmentsAllowed();
      // A locked form allows only output actions, and only if it is read-only.
      if(locked) {
         printAllowed = readOnly;
         printValuesAllowed = readOnly;
         saveAllowed = false;
         saveAsAllowed = false;
         binaryExportAllowed = readOnly;
         binaryImportAllowed = false;
         xmlExportAllowed = readOnly;
         xmlImportAllowed = false;
         efilingAllowed = false;
         eSignatureAllowed = false;
         attachmentsAllowed = false;
      }

      ActionManager.getSharedAction("print").setEnabled(printAllowed);
      // PDF output counts as both printing and saving a copy, so it needs both flags.
      ActionManager.getSharedAction("printPDF").setEnabled(printAllowed && saveAsAllowed);
      ActionManager.getSharedAction("printValues").setEnabled(printValuesAllowed);
      ActionManager.getSharedAction("printDialog").setEnabled(printAllowed);
      // Preview is enabled when either kind of printing is allowed.
      ActionManager.getSharedAction("printPreview").setEnabled(printAllowed || printValuesAllowed);
      ActionManager.getSharedAction("attachToEmail").setEnabled(saveAsAllowed);
      ActionManager.getSharedAction("save").setEnabled(saveAllowed);
      ActionManager.getSharedAction("saveAs").setEnabled(saveAsAllowed);
      // Enabled if either save permission is granted.
      ActionManager.getSharedAction("saveReadOnlyAs").setEnabled(saveAllowed || saveAsAllowed);
      ActionManager.getSharedAction("odmaSaveDoc").setEnabled(saveAllowed);
      ActionManager.getSharedAction("odmaSaveDocAs").setEnabled(saveAsAllowed);
      ActionManager.getSharedAction("odmaSaveReadOnlyDoc").setEnabled(saveAllowed || saveAsAllowed);
      ActionManager.getSharedAction("exportXML").setEnabled(xmlExportAllowed);
      ActionManager.getSharedAction("exportCSV").setEnabled(xmlExportAllowed);
      ActionManager.getSharedAction("exportBIN").setEnabled(binaryExportAllowed);
      // One import command serves both formats, so either import permission enables it.
      ActionManager.getSharedAction("importDATA").setEnabled(binaryImportAllowed || xmlImportAllowed);
      ActionManager.getSharedAction("cmdExport").setEnabled(xmlExportAllowed);
      ActionManager.getSharedAction("cmdImport").setEnabled(xmlImportAllowed);
      // Because && short-circuits, the URL expression is evaluated only when eFiling is allowed.
      ActionManager.getSharedAction("sendBack").setEnabled(efilingAllowed && this.isValidEfilingUrl(settings.getEfilingUrlExpression()));
      // These two depend only on the lock, not on any settings flag.
      ActionManager.getSharedAction("purgeValues").setEnabled(!locked);
      ActionManager.getSharedAction("setPassword").setEnabled(!locked);
      ActionManager.getSharedAction("eSignature").setEnabled(eSignatureAllowed);
      ActionManager.getSharedAction("eSign").setEnabled(eSignatureAllowed);
      ActionManager.getSharedAction("showAttachments").setEnabled(attachmentsAllowed);
      // The fit-to print option is only ever switched on here when the form asks for it. It is
      // never switched off. The A4-to-A3 duplex option is overwritten on every call.
      if(settings.isSigningEnabled() && !this.getPreferencesManager().isPrintFitTo()) {
         this.getPreferencesManager().setPrintFitTo(settings.isSigningEnabled());
      }

      this.getPreferencesManager().setPrintA4ToA3Duplex(settings.isPrintDuplex());
   }

   /**
    * Null or empty expressions are invalid without evaluation. Otherwise the expression is
    * evaluated against the document's values, and the result must parse as a URL.
    */
   public boolean isValidEfilingUrl(String urlExpression) {
      if(urlExpression == null || urlExpression.length() == 0) {
         return false;
      } else {
         // This line sits outside the try, so an open document is required. Null values fail
         // inside the try and give false.
         DataModule values = docData.getValues();

         try {
            // A non-string result throws on the cast and lands in the catch below, so it counts as
            // invalid.
            String url = (String)values.evaluateValue(urlExpression);
            // The URL object is built only to check syntax. Constructing it opens no connection.
            new URL(url);
            return true;
         } catch (Exception e) {
            System.err.println("Malformed eFiling URL: " + e.getMessage());
            return false;
         }
      }
   }

   public boolean canSubmit() {
      // Without a document there is nothing to submit, so false comes before any settings are
      // read.
      if(docData == null) {
         return false;
      } else {
         SecurityProperties settings = docData.getSettings();
         return settings.isEfilingAllowed();
      }
   }

   /**
    * True only when printing is not allowed and printing values is. Requires an open document.
    */
   public boolean isSignedOnly() {
      SecurityProperties settings = docData.getSettings();
      return settings.isPrintAllowed()?false:(settings.isPrintValuesAllowed()?true:false);
   }

   /**
    * Runs only when both the user preference and the workbench flag allow updates. A newer patch
    * downloads in the background without asking, while any other newer version is opened only if
    * the user agrees.
    */
   public void autoCheckForUpdate() {
      if(this.getPreferencesManager().isAutoUpdate() && Workbench.isAutoUpdates()) {
         UpdateChecker checker = new UpdateChecker();
         checker.checkForUpdate();
         if(checker.isNewerVersion()) {
            if(checker.isPatchUpdate()) {
               checker.downloadInBackground();
            } else if(checker.askUpgrade()) {
               checker.openReleasePage();
            }
         }

      }
   }

   /**
    * Also turns the wait cursor on, so an editor must already be set.
    */
   public void setForm(ShapeEntry form) {
      this.form = form;
      this.setWaitCursor(true);
   }

   public ShapeEntry getForm() {
      return this.takeForm(false);
   }

   /**
    * getForm passes false, so only takeForm(true) clears the flag. The visible cursor is left as
    * it is.
    */
   public ShapeEntry takeForm(boolean resetCursor) {
      if(resetCursor) {
         keepWaitCursor = false;
      }

      return form;
   }

   public boolean isWaitCursor() {
      return keepWaitCursor;
   }

   /**
    * The flag is always stored, but the cursor changes only when the current view is a PagePanel:
    * the wait cursor while the flag is set, else the default cursor. Requires an editor.
    */
   public void setWaitCursor(boolean waitCursor) {
      keepWaitCursor = waitCursor;
      if(editor.getCurrentView() instanceof PagePanel) {
         ((PagePanel)editor.getCurrentView()).setCursor(Cursor.getPredefinedCursor(waitCursor?Cursor.WAIT_CURSOR:Cursor.DEFAULT_CURSOR));
      }

   }

   public OdmaHandler getOdmaHandler() {
      return odmaHandler;
   }

   /**
    * The handler must not be null. Any other handler currently held is closed before the new one
    * is stored.
    */
   public void setOdmaHandler(OdmaHandler handler) {
      // A null handler throws here. The message prints when the new handler equals the current
      // one.
      if(handler.equals(odmaHandler)) {
         System.err.println("ALARM! OdmaHandler is overwritten!");
      }

      // Identity, not equality, decides the close. An equal but distinct handler still closes the
      // old one, while passing the same object again keeps it open.
      if(handler != odmaHandler) {
         this.closeOdmaHandler();
      }
      odmaHandler = handler;
   }

   /**
    * Does nothing when no handler is held, so repeated calls are harmless.
    */
   public void closeOdmaHandler() {
      if(odmaHandler != null) {
         odmaHandler.close();
         odmaHandler = null;
      }

   }

   public boolean hasOdmaHandler() {
      return odmaHandler != null;
   }

   public boolean canOdmaHandle(OdmaHandler handler) {
      // The ternary binds after &&, so matches runs only when a handler is held and the argument
      // is non-null. Otherwise the result is false.
      return this.hasOdmaHandler() && handler != null?odmaHandler.matches(handler):false;
   }

   /**
    * Saves the open document to the handler's file name. A preferred archive selects the Qdfe
    * format, and anything else is saved as binary. The handler commits only after a successful
    * save. Only when both succeed are signatures refreshed and edits marked unchanged.
    */
   public boolean saveToOdma() {
      if(!this.hasOdmaHandler()) {
         return false;
      } else {
         String fileName = odmaHandler.getFileName();
         // A handler without a file name leads to false, and nothing is saved.
         if(fileName != null) {
            File file = new File(fileName);
            BusyCursor.start();
            boolean saved = false;
            if(this.getDocument().getSettings().isArchivePreferred()) {
               saved = this.getDocument().saveQdfeAs(file, false);
            } else {
               saved = this.getDocument().saveBinaryAs(file, false);
            }

            BusyCursor.stop();
            // Because && short-circuits, commit is called only after a successful save.
            if(saved && odmaHandler.commit()) {
               this.notifySignaturesChanged();
               this.commitEditsQuietly();
               return true;
            }
         }

         return false;
      }
   }

   public StartupMode getStartupMode() {
      return startupMode;
   }

   public void setStartupMode(StartupMode mode) {
      startupMode = mode;
   }

   @Override
   public void releaseListeners() {
      super.releaseListeners();
      if(Workbench.getWorkbenchModule() != null) {
         Workbench.getWorkbenchModule().dispose();
      }

      if(toggledActions != null) {
         toggledActions.clear();
         toggledActions = null;
      }

      if(extensionState != null) {
         // The extension handler is executed as its release step before the reference is dropped.
         extensionState.execute();
         extensionState = null;
      }

      if(refreshTimer != null) {
         refreshTimer.stop();
         refreshTimer = null;
      }

      if(pollTimer != null) {
         pollTimer.stop();
         pollTimer = null;
      }

      if(thumbnailPanel != null) {
         thumbnailPanel.dispose();
         thumbnailPanel = null;
      }

      if(attachmentsPanel != null) {
         attachmentsPanel.dispose();
         attachmentsPanel = null;
      }

      if(validationPanel != null) {
         validationPanel.release();
         validationPanel = null;
      }

      if(contextHelpPanel != null) {
         contextHelpPanel.dispose();
         contextHelpPanel = null;
      }

      if(controlList != null) {
         controlList.clear();
         controlList = null;
      }

      startupMode = null;
      this.closeOdmaHandler();
      if(form != null) {
         form.release();
         form = null;
      }

      changeListener = null;
      // The page panel is released while the editor still holds it. The next block clears the
      // views and drops the editor.
      if(editor != null && editor.getCurrentView() instanceof PagePanel) {
         ((PagePanel)editor.getCurrentView()).release();
      }

      if(editor != null) {
         editor.clearViews();
         editor = null;
      }

      if(docData != null) {
         docData.release();
         docData = null;
      }

      if(viewerController != null) {
         viewerController.reset();
         viewerController = null;
      }

      if(viewSettings != null) {
         viewSettings.refresh();
         viewSettings = null;
      }

      if(pageSelectionModel != null) {
         // Its listeners belong to views released above, so the clear tells none of them.
         pageSelectionModel.suspendNotifications();
         pageSelectionModel.clear();
         pageSelectionModel = null;
      }

   }

   /**
    * Does nothing without a document and values. Otherwise a validation panel must be set, and the
    * poll restart means closeIfInvalid runs 1000 ms after the latest report.
    */
   public void updateMappingReport() {
      if(docData != null && docData.getValues() != null) {
         docData.hasErrors(false);
         this.getValidationPanel().setReport(docData.getValues().getFormulaContext());
         this.restartPollTimer();
      }

   }

   public void showMappingPanel() {
      // Queued on the event thread. Unlike hideMappingPanel, it does not check for a null panel.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            MainModule.this.getValidationPanel().enableVerify();
         }
      });
   }

   public void hideMappingPanel() {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            if(MainModule.this.getValidationPanel() != null) {
               MainModule.this.getValidationPanel().disableVerify();
            }
         }
      });
   }

   /**
    * Standalone mode comes first, then an embedded component. Only when neither applies is the
    * open document saved to its default target.
    */
   public boolean saveDocument() {
      if(Workbench.isStandalone()) {
         return Workbench.getWorkbenchModule().save();
      }

      if(Workbench.hasComponent()) {
         return Workbench.getComponent().saveForm();
      }

      return this.getDocument().saveDefault();
   }

   public void fireRenderingBegin() {
      // The old and new values differ, so the event is not dropped as a no-change event.
      this.firePropertyChange("document_rendering_begin", Boolean.FALSE, Boolean.TRUE);
   }

   public void fireRenderingEnd() {
      this.firePropertyChange("document_rendering_end", Boolean.FALSE, Boolean.TRUE);
   }

   /**
    * Requires an editor. A view that supplies no thumbnails is logged and gives null, so callers
    * must handle null.
    */
   public ThumbnailSource getThumbnailsProvider() {
      if(editor.getCurrentView() instanceof ThumbnailSource) {
         return (ThumbnailSource)editor.getCurrentView();
      } else {
         LOG.log(Level.WARNING, "Unexpected.", new Exception("Active editor is not an IThumbnailsProvider."));
         return null;
      }
   }

   public ThumbnailPanel getThumbnailPanel() {
      return thumbnailPanel;
   }

   public void setThumbnailPanel(ThumbnailPanel panel) {
      thumbnailPanel = panel;
   }

   public AttachmentsPanel getAttachmentsPanel() {
      return attachmentsPanel;
   }

   public void setAttachmentsPanel(AttachmentsPanel panel) {
      attachmentsPanel = panel;
   }

   public ValidationPanel getValidationPanel() {
      return validationPanel;
   }

   public void setValidationPanel(ValidationPanel panel) {
      validationPanel = panel;
   }

   /**
    * With an open document, a validation panel must be set. Repeated calls keep postponing the
    * poll by 1000 ms.
    */
   final void restartPollTimer() {
      // Restarting resets the full delay, so three reports 500 ms apart lead to one poll 1000 ms
      // after the last one.
      if(docData != null && validationPanel.getReport() != null) {
         pollTimer.restart();
      }

   }

   /**
    * Stops the timer so it fires once per restart, then queues the validity check on the event
    * thread unless startup is suppressed or a file is pending.
    */
   public void pollUpdate() {
      pollTimer.stop();
      if(Workbench.isSuppressStartup() || Workbench.hasPendingFile()) {
         return;
      }

      Runnable closeTask = new Runnable() {
         @Override
         public void run() {
            validationPanel.closeIfInvalid();
         }
      };
      SwingUtilities.invokeLater(closeTask);
   }

   public void refreshView() {
      // Requires view settings, which releaseListeners sets to null.
      viewSettings.redraw();
   }

   public boolean hasDocument() {
      return docData != null?true:false;
   }

   public ContextHelpPanel getContextHelpPanel() {
      return contextHelpPanel;
   }

   public void setContextHelpPanel(ContextHelpPanel panel) {
      contextHelpPanel = panel;
   }

   public void refreshContextHelp(boolean populateTopics) {
      // Does nothing when no context help panel is set.
      if(contextHelpPanel != null) {
         contextHelpPanel.refresh(populateTopics);
      }

   }

   /**
    * A negative selection position means no section. Otherwise this returns the first section of
    * the rendered pages whose layer index equals the position, or null.
    */
   public PageModel findCurrentSection() {
      // The view must be a PagePanel, or the cast throws. Example: position 2 with pages whose
      // layer indexes are 0, 2, 2 returns the page at index 1, the first match.
      int position = pageSelectionModel.getPosition();
      if(position < 0) {
         return null;
      } else {
         Project form = ((PagePanel)editor.getCurrentView()).getRenderedForm();

         for(int i = 0; i < form.getPageCount(); ++i) {
            PageModel section = form.getPage(i);
            if(section.getLayerIndex() == position) {
               return section;
            }
         }

         return null;
      }
   }

   public void finishMappingMode() {
      // Requires both panels and initActions. Every toggled action becomes enabled, including
      // those that updateCommandStates turned off.
      attachmentsPanel.setToolbarEnabled(true);
      validationPanel.setVerifyEnabled(true);
      this.setActionsEnabled(true);
      this.firePropertyChange("mode_mapping_stop", Boolean.FALSE, Boolean.TRUE);
   }

   public ModuleHandle getExtensionHandler() {
      return extensionState;
   }

   public void setExtensionHandler(ModuleHandle handler) {
      extensionState = handler;
   }

   public boolean isExtensionActive() {
      // False when no handler is set. Otherwise the handler decides.
      return extensionState != null?extensionState.isReady():false;
   }

   /**
    * Replaces any earlier list. It holds 29 actions: the 25 from setControls other than the three
    * view actions, plus openPreferences, eSignature, eSign and cmdPurchase.
    */
   public void initActions() {
      toggledActions = new ArrayList<>();
      toggledActions.add(ActionManager.getSharedAction("openPreferences"));
      toggledActions.add(ActionManager.getSharedAction("eSignature"));
      toggledActions.add(ActionManager.getSharedAction("eSign"));
      toggledActions.add(ActionManager.getSharedAction("cmdPurchase"));
      toggledActions.add(ActionManager.getSharedAction("closeDocument"));
      toggledActions.add(ActionManager.getSharedAction("print"));
      toggledActions.add(ActionManager.getSharedAction("printPDF"));
      toggledActions.add(ActionManager.getSharedAction("printValues"));
      toggledActions.add(ActionManager.getSharedAction("printDialog"));
      toggledActions.add(ActionManager.getSharedAction("printPreview"));
      toggledActions.add(ActionManager.getSharedAction("openPageSetup"));
      toggledActions.add(ActionManager.getSharedAction("save"));
      toggledActions.add(ActionManager.getSharedAction("saveAs"));
      toggledActions.add(ActionManager.getSharedAction("saveReadOnlyAs"));
      toggledActions.add(ActionManager.getSharedAction("odmaSaveDoc"));
      toggledActions.add(ActionManager.getSharedAction("odmaSaveDocAs"));
      toggledActions.add(ActionManager.getSharedAction("odmaSaveReadOnlyDoc"));
      toggledActions.add(ActionManager.getSharedAction("exportXML"));
      toggledActions.add(ActionManager.getSharedAction("exportCSV"));
      toggledActions.add(ActionManager.getSharedAction("exportBIN"));
      toggledActions.add(ActionManager.getSharedAction("importDATA"));
      toggledActions.add(ActionManager.getSharedAction("sendBack"));
      toggledActions.add(ActionManager.getSharedAction("cmdImport"));
      toggledActions.add(ActionManager.getSharedAction("cmdExport"));
      toggledActions.add(ActionManager.getSharedAction("purgeValues"));
      toggledActions.add(ActionManager.getSharedAction("setPassword"));
      toggledActions.add(ActionManager.getSharedAction("showDocSettings"));
      toggledActions.add(ActionManager.getSharedAction("showAttachments"));
      toggledActions.add(ActionManager.getSharedAction("attachToEmail"));
   }

   private void setActionsEnabled(boolean enabled) {
      // finishMappingMode is the only caller here, and it passes true. initActions must have run
      // first.
      for(Action action : toggledActions) {
         action.setEnabled(enabled);
      }

   }

   /**
    * True only for a form that is neither locked nor read-only and that allows saving or
    * saving as. Requires an open document.
    */
   public boolean hasPendingSave() {
      // Requires an open document. Example: unlocked, not read-only, save off and save-as on gives
      // true.
      SecurityProperties settings = docData.getSettings();
      boolean locked = docData.isFormLocked();
      boolean readOnly = docData.isFormReadOnly();
      boolean saveAllowed = settings.isSaveAllowed();
      boolean saveAsAllowed = settings.isSaveAsAllowed();
      return !locked && !readOnly?saveAllowed || saveAsAllowed:false;
   }

   public TemplateTask getMergeTask() {
      return mergeTask;
   }

   public void setMergeTask(TemplateTask task) {
      mergeTask = task;
   }

   public Job getJob() {
      return job;
   }

   public void setJob(Job job) {
      this.job = job;
   }

   public boolean isReady() {
      return readyFlag;
   }

   public void setReady(boolean ready) {
      readyFlag = ready;
   }

   /**
    * Makes every section visible and reports whether any had it off. For example, with three
    * sections and one off, this returns true and refreshes once. If all are already on, it returns
    * false and does not refresh.
    */
   public boolean showAllPages() {
      boolean changed = false;
      // Uses the document's own form, not the rendered form of the view that findCurrentSection
      // reads. Requires an open document.
      Project form = docData.getForm();

      for(int i = 0; i < form.getPageCount(); ++i) {
         PageModel section = form.getPage(i);
         if(!section.isVisible()) {
            changed = true;
         }

         // setVisible runs on every section, including those already visible, while the changed
         // flag records only those that were hidden.
         section.setVisible(true);
      }

      if(changed) {
         this.notifyDocumentRefreshed();
      }

      return changed;
   }

}
