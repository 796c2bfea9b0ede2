/*
 * Builds the attachments tab: a TabPanel toolbar holding add, delete and open actions above an
 * attachment table backed by AttachmentTableModel. Selection changes enable or disable delete and
 * open, and a double-click also opens. refresh rebinds the model to the current document's loader,
 * and adding or deleting refreshes the document viewer. Opening writes the attachment to a temp
 * file and launches it; these files are collected and deleted on clear or dispose. The last folder
 * used for adding is kept in the workbench preferences.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.BrowserLauncher;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AttachmentsPanel implements PanelListener, ListSelectionListener {
  
  private static final Logger logger = Logger.getLogger(AttachmentsPanel.class.getName());
  
  private static final ImageIcon addIcon = Resources2.getIcon("Attachment_Add.icon");
  private static final ImageIcon deleteIcon = Resources2.getIcon("Attachment_Delete.icon");
  private static final ImageIcon viewIcon = Resources2.getIcon("Attachment_View.icon");
  
  /**
   * Package-visible so that AddAttachmentTask can reach the document viewer through it.
   */
  MainModule module;
  
  private AttachmentTable table;
  
  /**
   * Package-visible so that AddAttachmentTask can add files through it.
   */
  AttachmentTableModel tableModel;
  
  /**
   * Holds the temp files written by openAttachment, so that deleteTempFiles can remove them later.
   */
  private List tempFiles;
  
  private Action addAction;
  private Action deleteAction;
  private Action openAction;
  
  private TabPanel toolbar;
  
  public AttachmentsPanel(MainModule module) {
    this.module = module;
    tempFiles = new ArrayList();
    init();
  }
  
  private void init() {
    // The model starts with no document, so the table shows zero rows until refresh supplies one.
    tableModel = new AttachmentTableModel(this, null);
    table = new AttachmentTable(this, tableModel);
    // This listener drives the enabled state of the delete and open actions.
    table.getSelectionModel().addListSelectionListener(this);
    
    // ***************************************************************
    // Prepare Actions
    // ***************************************************************    
    addAction = new AbstractAction(dialogText("btnAdd"), addIcon) {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        addAttachment();
      }
    };    
    
    deleteAction = new AbstractAction(dialogText("btnDelete"), deleteIcon) {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        deleteAttachment();
      }
    };    
    
    openAction = new AbstractAction(dialogText("btnOpen"), viewIcon) {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        openAttachment();
      }
    };    
    
    // Nothing is selected at start, so only the add action begins enabled.
    deleteAction.setEnabled(false);
    openAction.setEnabled(false);
    
    // The listener registers itself on the table in its constructor, so no reference to it is kept
    // here.
    new TableDoubleClickListener(this, table);
    
    toolbar = new TabPanel();
    toolbar.setAction(ActionManager.getSharedAction("showAttachments"));
    toolbar.setTitle("");
    toolbar.addListener(this);
    toolbar.addAction(addAction);
    toolbar.addAction(deleteAction);
    toolbar.addAction(openAction);
    toolbar.setContent(createContentPanel());
    
  }
  
  public TabPanel getToolbar() {
    return toolbar;
  }
  
  /**
   * Looks up "Message.<key>.text" in the Framework bundle; dialogText does the same with the
   * "dlgAttachments." prefix.
   */
  private static String message(String key) {
    return Resources.getString("Framework", "Message."+key+".text");
  }

  static String dialogText(String key) {
    return Resources.getString("Framework", "dlgAttachments."+key+".text");
  }
  
  private JComponent createContentPanel() {
    FormLayout layout = new FormLayout(
      "fill:default:grow","fill:default:grow"
    );
    
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    
    builder.add(createTablePane(), cc.xy(1,1));
    
    return builder.getPanel();
  }
  
  private JComponent createTablePane() {
    table.getTableHeader().setReorderingAllowed(false);
    JScrollPane pane = new JScrollPane(table);
    // The preferred width is tiny while the height is 75 pixels; the form's grow column stretches
    // the width.
    table.setPreferredScrollableViewportSize(new Dimension(1,75));
    
    table.configure();
    
    Color bg = UIManager.getColor("window");
    pane.getViewport().setOpaque(false);
    pane.getViewport().setBackground(bg);
    pane.setOpaque(false);
    pane.setBorder(new EmptyBorder(0, 0, 0, 0));
    pane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
    pane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
    // Re-reads the window color on every look-and-feel change, so the background follows the
    // theme.
    JPanel p = new JPanel(new GridLayout(0, 1)) {
      public void updateUI() {
        super.updateUI();
        setBackground(UIManager.getColor("window"));
      }
    };
    
    p.add(pane);
    
    return p;
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events sent while a selection drag is still adjusting.
    if (!e.getValueIsAdjusting()) {
      boolean hasSelections = table.getSelectedRow() != -1;
      deleteAction.setEnabled(hasSelections);
      openAction.setEnabled(hasSelections);
    }
  }
  
  final void addAttachment() {          
    String title = dialogText("btnAdd");
    JFileChooser chooser = new JFileChooser();
    chooser.setApproveButtonText(title);
    chooser.setDialogTitle(title);
    
    // Starts in the last folder used, or in the document's source path when none has been saved.
    chooser.setCurrentDirectory(new File(getCurrentFolder()));
    int choice = chooser.showOpenDialog(Workbench.getCurrentFrame());
    if(choice == JFileChooser.APPROVE_OPTION) {
      // The task adds the file, refreshes the viewer and saves the folder; the dialog is disposed
      // after runAndWait returns.
      AddAttachmentTask task = new AddAttachmentTask(this, chooser.getSelectedFile());
      task.runAndWait();
      task.dispose();
      task = null;
    }
  }
  
  final void openAttachment() {
    Attachment a = table.getSelectedAttachment();
    if (a != null) {
      File file = null;
      try {
        // The extension comes from the attachment, or else from its name, and gets a leading dot
        // if it lacks one ("pdf" becomes ".pdf"). createTempFile then ends the temp name with it,
        // so the file carries the attachment's type.
        String ext = a.getExtension();
        if (StringUtil.isBlank(ext)) {
          ext = CopyrightText.getExtension(a.getName());
        }
        if (!StringUtil.startsWithIgnoreCase(ext, ".")) {
          ext = "."+ext;
        }
        file = File.createTempFile("sfva", ext);
        // The file is recorded before it is written, so it is still deleted later even if saving
        // or launching fails.
        tempFiles.add(file);
        // The file is only opened when saveData reports success.
        if (a.saveData(file.getAbsolutePath())) {
          BrowserLauncher.open(file);
        }
      }
      catch(Exception e) {
        // The path is added to the message only when the temp file was already created.
        String message = message("UnableToOpenFile") + (file != null ? " '"+file.getAbsolutePath()+"'." : ".");
        logger.log(Level.WARNING, message, e);
        Dialogs.showError(message);
      }
    }
  }
  
  final void deleteAttachment() {
    Attachment a = table.getSelectedAttachment();
    // The confirmation text is a MessageFormat pattern that is filled with the attachment name.
    int choice = Dialogs.askConfirm(MessageFormat.format(dialogText("AreYouSure"), a.getName()), JOptionPane.YES_NO_OPTION);
    if (choice == JOptionPane.YES_OPTION) {
      tableModel.removeRow(table.getSelectedRow());
      module.getDocumentViewer().refresh();
    }
  }
  
  public void clear() {
    deleteTempFiles();
  }
  
  /**
   * Rebinds the model to the current document's loader, which becomes the attachment source; this
   * fires a full table change.
   */
  public void refresh() {
    tableModel.setAttachments(module.getDocument().getLoader());
  }
  
  /**
   * A failure on one file is ignored so that the rest are still tried. The list itself is not
   * emptied here.
   */
  private void deleteTempFiles() {
    Iterator i = tempFiles.iterator();
    while (i.hasNext()) {
      try {
        File f = (File)i.next();
        if (f != null && f.exists())
          f.delete();
      }
      catch(Throwable t) {}
    }
  }
  
  private String getCurrentFolder() {
    // The preference holds the canonical path written by saveCurrentFolder; the document's source
    // path is the default.
    return Workbench.getPreferences().get("Attachments-Current-Folder-Key", getDefaultFolder());
  }
  
  void saveCurrentFolder(File f) {
    try {
      // Stores the chosen file's own path. JFileChooser uses a file's parent when it is given a
      // non-directory as the current directory. If an IOException occurs, the previously saved
      // folder stays.
      Workbench.getPreferences().put("Attachments-Current-Folder-Key",f.getCanonicalPath());
    }
    catch(IOException e) {}
  }
  
  private String getDefaultFolder() {
    return module.getDocument().getSourcePath();
  }
  
  /**
   * Call this last: it deletes the temp files and then sets to null every field the other methods
   * use.
   */
  public void dispose() {
    deleteTempFiles();
    module = null;
    toolbar = null;
    table = null;
    tableModel = null;
    if (tempFiles != null) {
      tempFiles.clear();
      tempFiles = null;
    }
    addAction = null;
    deleteAction = null;
    openAction = null;
  }

  public void setToolbarEnabled(boolean e) {
    this.toolbar.setEnabled(e);
  }

}
