package com.beltavia.app.view;

import com.beltavia.app.tool.BusyCursor;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.MainController;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.SourceStream;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import unnamed.MainWindow;
import unnamed.ModalWaitDialog;
import unnamed.OdmaHandler;
import unnamed.Resources;
import unnamed.Resources2;

/**
 * Main window of the application.
 * 
 */
public final class MainFrame extends MainWindow implements AppContext
{
  private static final ImageIcon windowIcon = Resources2.getIcon("current_window.icon");
  private static final Dimension minimumSize = new Dimension(700, 500);

  MainModule mainModule;
  MainController mainController;

  private ActionManager actionManager;
  private MainPageBuilder pageBuilder;
  /**
   * Lists the open frames. Entries are matched by their text, ignoring case.
   */
  private JMenu windowMenu = new JMenu(Resources.getString("Framework", "MainMenu.word.Window.text"));
  /**
   * While empty, createWindowMenuItem returns null, so the frame is not listed in any Window menu.
   */
  private String menuLabel = "";
  private String menuKey = "";
  private boolean embedded = false;
  private String defaultName = CopyrightText.newId();

  public MainFrame(MainModule mainModule, MainController mainController, ActionManager actionManager)
  {
    this(mainModule, mainController, actionManager, false);
  }

  public MainFrame(
        MainModule mainModule, 
        MainController mainController, 
        ActionManager actionManager, 
        boolean embedded)
  {
    super(Workbench.getGlobals().getWindowTitle());
    this.mainModule = mainModule;
    this.mainController = mainController;
    this.actionManager = actionManager;

    pageBuilder = new MainPageBuilder(this.mainModule);

    // Embedded frames skip saveBounds entirely, so their size is never stored.
    this.embedded = embedded;
  }

  /**
   * Release all resources held by this frame before exiting.
   */
  public void dispose()
  {
    // Each reference is cleared after release, so the getters return null and repeated disposal is
    // skipped; super.dispose runs last.
    if (mainModule != null) {
      mainModule.releaseListeners();
      mainModule = null;
    }

    if (mainController != null) {
      mainController.reset();
      mainController = null;
    }

    if (actionManager != null) {
      actionManager.clear();
      actionManager = null;
    }

    if (pageBuilder != null) {
      pageBuilder.dispose();
      pageBuilder = null;
    }

    windowMenu = null;
    JRootPane rootPane = getRootPane();
    rootPane.setDefaultButton(null);

    super.dispose();
  }

  public MainModule getMainModule()
  {
    return mainModule;
  }

  public MainController getMainController()
  {
    return mainController;
  }

  public ActionManager getActionManager()
  {
    return actionManager;
  }

  public String getWindowID()
  {
    return Workbench.getGlobals().getProductName();
  }

  /**
   * Opens a document in this frame.
   */
  public void openPath(String name)
  {
    // Every entry point, and refreshMenuBar, repeats these three setup steps before handing work
    // to the controller.
    super.buildWindow();
    configureFocusKeys();
    setJMenuBar(createMenuBar());

    // Disable the controls before the document is opened.
    mainModule.disableControls();

    // Only a non-empty name sets the label; otherwise the earlier label is kept.
    if (name != null && name.length() > 0) {
      menuLabel = new File(name).getName();
    }

    updateTitle();

    mainController.openPathIfSet(name);
  }

  /**
   * Opens the specified ODMA object in this frame.
   */
  public void openDocument(OdmaHandler handler)
  {
    super.buildWindow();
    configureFocusKeys();
    setJMenuBar(createMenuBar());

    if (handler != null) {
      menuLabel = handler.getDocumentName();
    }

    updateTitle();

    mainController.openDocumentFrom(handler);
  }

  /**
   * Opens the specified record in this frame.
   */
  public void openRecord(SourceStream record)
  {
    super.buildWindow();
    configureFocusKeys();
    setJMenuBar(createMenuBar());

    if (record != null) {
      menuLabel = record.getName();
    }

    updateTitle();

    mainController.openTemplate(record);
  }

  /**
   * Opens the specified file in this frame.
   */
  public void openFile(File file)
  {
   super.buildWindow();
   configureFocusKeys();
   setJMenuBar(createMenuBar());

   // Unlike the other entry points, this one never sets menuLabel.
   mainController.openFileStrict(file);
  }

  /**
   * Prints the file argument of the startup mode in this frame.
   */
  public void printSilently()
  {
   super.buildWindow();
   configureFocusKeys();
   setJMenuBar(createMenuBar());

   String path = mainModule.getStartupMode().getFileArg();
   if (StringUtil.isNotBlank(path)) {
      menuLabel = new File(path).getName();
   }

   mainController.printSilently(path, this);
  }

  /**
   * Runs the merge task on its source path in this frame.
   */
  public void mergeSilently()
  {
   super.buildWindow();
   configureFocusKeys();
   setJMenuBar(createMenuBar());

   String path = mainModule.getMergeTask().getSourcePath();
   if (StringUtil.isNotBlank(path)) {
      menuLabel = new File(path).getName();
   }

   mainController.mergeSilently(path, this);
  }
  
  /**
   * Runs the job on its source path in this frame.
   */
  public void runJobSilently()
  {
   super.buildWindow();
   configureFocusKeys();
   setJMenuBar(createMenuBar());

   String path = mainModule.getJob().getSource();

   if (path != null && StringUtil.isNotBlank(path)) {
    menuLabel = new File(path).getName();
   }

   mainController.runJobSilently(path, this);
  }

  /**
   * Titles the frame after its document label, if any, and shows it.
   */
  private void updateTitle()
  {
    if (menuLabel.length() > 0) {
      mainModule.updateWindowTitle(menuLabel);
    }
    showWindow();
  }

  /**
   * The path of the open document, "" without one.
   */
  public String getDocumentPath()
  {
    return mainModule.getDocument() != null ? mainModule.getDocument().getDocumentPath() : "";
  }

  protected JComponent createContent()
  {
    return pageBuilder.buildPage();
  }

  private JMenuBar createMenuBar()
  {
   MainMenuBar menuBar = new MainMenuBar(mainModule);
   JMenuBar builtMenuBar = menuBar.createMenuBar();

   if (!Workbench.isStandalone()) {
    // Inserted before the last menu; with five menus it goes to index 4 and the former last menu
    // moves to 5.
    builtMenuBar.add(windowMenu, builtMenuBar.getComponentCount() - 1);
   }

   return builtMenuBar;
  }

  public Dimension getWindowMinimumSize()
  {
   return minimumSize;
  }

  protected void restoreBounds()
  {
   super.restoreBounds();
   mainModule.loadPreferences();
   Preferences pref = Workbench.getPreferences();

   // When the key is absent the given default comes back, and the frame opens maximized.
   String value = pref.get("MainFrameMaximized", "");

   if (value == "") {
    setExtendedState(Frame.MAXIMIZED_BOTH);
   } else {
    boolean maximized = pref.getBoolean("MainFrameMaximized", false);
    
    if (maximized) {
     setExtendedState(Frame.MAXIMIZED_BOTH);
    }
   }

   // Requires buildPage to have run, since restoreWindowSize uses the page container.
   pageBuilder.restoreWindowSize(pref);
  }

  public void saveBounds()
  {
   if (embedded) {
    return;
   }
   super.saveBounds();
   mainModule.savePreferences();

   Preferences pref = Workbench.getPreferences();
   // MAXIMIZED_BOTH combines the horizontal and vertical bits, so a frame maximized in only one
   // direction is also stored as maximized.
   boolean maximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
   pref.putBoolean("MainFrameMaximized", maximized);

   pageBuilder.saveWindowSize(pref);
  }

  /**
   * Adds TAB and ENTER to the forward and SHIFT+TAB to the backward
   * focus traversal keys of the content pane.
   */
  private void configureFocusKeys()
  {
   // Forward keys become the container's forward keys plus TAB and ENTER; backward keys become
   // its backward keys plus SHIFT+TAB.
   Container container = getContentPane();

   // Define forward focus keys, starting from the current forward keys.
   Set keys = container.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
   // Copied into a new set so the set read from the container is not changed in place.
   Set tmp = new HashSet(keys);
   tmp.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
   tmp.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
   container.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
         tmp);

   // Define backward focus keys, starting from the current backward keys.
   keys = container.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
   tmp = new HashSet(keys);
   tmp.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
   container.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
         tmp);
  }

  static String message(String messageKey)
  {
   // "DoYouWantToSave" looks up "Message.DoYouWantToSave.text" in the "Framework" bundle.
   return Resources.getString("Framework", "Message." + messageKey + ".text");
  }

  protected boolean canClose()
  {
   // Mapping mode is finished before the modified check below.
   if (mainModule.isExtensionActive()) {
    mainModule.finishMappingMode();
   }

   // The prompt appears only if all four conditions hold; otherwise closing goes straight on.
   if (mainModule.isModified() && mainModule.hasPendingSave()
         && !Workbench.isStarted() && !Workbench.isPrinting())
   {
      int option = Dialogs.askConfirm(message("DoYouWantToSave"),
         JOptionPane.YES_NO_CANCEL_OPTION);

      if (option == JOptionPane.CANCEL_OPTION) {
         // User cancelled closing.
         return false;

      } else if (option == JOptionPane.YES_OPTION) {
         if (mainModule.getDocument().getValues().isChanged()) {
            ModalWaitDialog msg = new ModalWaitDialog() {
               boolean saved = false;

               protected void doWork()
               {
                  saved = mainModule.saveDocument();
               }

               protected void onFinished()
               {
                  if (saved) {
                     mainModule.commitEditsQuietly();

                  } else {
                     Dialogs.showError(message("UnableToSaveFile") + ":\n"
                           + mainModule.getDocument().getDocumentPath());

                     saved = mainController.saveAs();
                  }
               }
            };
        
            // Blocks until onFinished has run, including the Save As fallback after a failed save.
            msg.runAndWait();
            // The decision rests on isModified after the wait, not on the saved flag.
            if (mainModule.isModified()) {
               // Document is still modified, so keep the frame open.
               return false;
            }
         }
      } else {
        mainModule.commitEdits();
      }

      mainModule.clearChangeListener();
   }

   // From here on closing always succeeds, and the bounds are saved even when the user chose not
   // to save.
   BusyCursor.start();
   mainModule.setDirty(true);
   mainModule.deactivateEditor();
   saveBounds();
   BusyCursor.stop();
   return true;
  }

  protected void onCloseRequested()
  {
   if (canClose()) {
      Workbench.closeActiveView();
   }
  }

  public JMenu getWindowMenu()
  {
   return windowMenu;
  }

  public JMenuItem createWindowMenuItem(boolean isSelected)
  {
   JMenuItem fileMenuItem;
   // Returns null for an empty label; callers must handle that.
   if (getMenuLabel().length() > 0) {
      fileMenuItem = new JMenuItem(getMenuLabel());

      if (isSelected) {
         fileMenuItem.setIcon(windowIcon);
      }

      fileMenuItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            toFront();
         }
      });
      return fileMenuItem;
   }

   return null;
  }

  public String getMenuLabel()
  {
   return menuLabel;
  }

  public void renameWindowMenus(String menuLabel)
  {
    // Updates the Window menu of every open frame: the first entry matching the old label is
    // renamed; where none matches, a new entry is added.
    ArrayList views = Workbench.getViews();
    
    String oldMenuLabel = getMenuLabel();
    this.menuLabel = menuLabel;

    for (int z = 0; z < views.size(); z++) {
      JMenu menu = ((MainFrame) views.get(z)).getWindowMenu();
      boolean foundMenuItem = false;
     
      for (int i = 0; i < menu.getItemCount(); i++) {
        if (menu.getItem(i).getText().equalsIgnoreCase(oldMenuLabel)) {
          menu.getItem(i).setText(menuLabel);
          foundMenuItem = true;
          break;
        }
      }
      
      if (!foundMenuItem) {
        // Marked as selected only in this frame's own menu.
        boolean checked = this.equals(views.get(z));
        JMenuItem n = createWindowMenuItem(checked);
        menu.setEnabled(true);
        menu.add(n);
      }
    }
  }

  public void removeFromWindowMenus(MainFrame frame)
  {
    // Walks backwards, so removing an entry does not skip the next one.
    for (int i = windowMenu.getItemCount() - 1; i >= 0; i--) {
      if (windowMenu.getItem(i).getText().equalsIgnoreCase(frame.getMenuLabel())) {
        windowMenu.remove(windowMenu.getItem(i));
      }
    }

    // The menu stays enabled only while it still has entries.
    windowMenu.setEnabled(windowMenu.getItemCount() > 0);
  }

  public void setMenuKey(String menuKey)
  {
    this.menuKey = menuKey;
    MainMenuBar.refreshFileMenu(this.getJMenuBar());
  }

  public String getMenuKey()
  {
    return this.menuKey;
  }

  /**
   * Two frames whose labels differ only in case count as the same entry.
   */
  private boolean containsMenuItem(JMenuItem item)
  {
    // Get the menu component of the windowMenu and compare its text strings 
    // with the current's menu item label to check for duplication.
    for (int i = 0; i < this.windowMenu.getMenuComponentCount(); i++) {
      Component menuComponent = windowMenu.getMenuComponent(i);
      if (menuComponent instanceof JMenuItem) {
        JMenuItem menuItem = (JMenuItem) menuComponent;
        if (item.getText().equalsIgnoreCase(menuItem.getText())) {
          return true;
        }
      }
    }

    return false;
  }

  protected void processWindowEvent(WindowEvent e)
  {
    // On opening, this frame lists every other frame in its own menu, then adds itself to every
    // frame's menu, including its own.
    if (e.getID() == WindowEvent.WINDOW_OPENED) {
      // Register this frame as the active view.
      Workbench.setActiveView(this);

      ArrayList views = Workbench.getViews();
      JMenuItem otherItem, menuItem;
      MainFrame tempView;

      // Add all other windows to the current windows menu.
      for (int i = 0; i < views.size(); i++) {
        if (!views.get(i).equals(this)) {
          boolean isSelectedItem = this.equals(views.get(i));
          otherItem = ((MainFrame)views.get(i)).createWindowMenuItem(isSelectedItem);

          // If that frame is not already present at the current window's menu, add it.
          if (otherItem != null && !containsMenuItem(otherItem)) {
            windowMenu.add(otherItem);
          }
        }
      }

      // Add the current document to all currently visible views.
      for (int i = 0; i < views.size(); i++) {
        tempView = (MainFrame)views.get(i);

        // A disposed frame has a null menu and is skipped.
        if (tempView.getWindowMenu() != null) {
          boolean selectedItem = this.equals(tempView);
          menuItem = this.createWindowMenuItem(selectedItem);

          // If this frame is not already present at that window's menu, add it.
          if (menuItem != null && !tempView.containsMenuItem(menuItem)) {
            tempView.getWindowMenu().add(menuItem);
          }
        }
      }
    } else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // On closing, entries with this frame's label are removed from every frame's menu.
      ArrayList views = Workbench.getViews();

      for (int k = 0; k < views.size(); k++) {
        JMenu viewMenu = ((MainFrame) views.get(k)).getWindowMenu();

        // Walks backwards, so removing an entry does not skip the next one.
        for (int j = viewMenu.getItemCount() - 1; j >= 0; j--) {
          if (viewMenu.getItem(j).getText().equalsIgnoreCase(this.getMenuLabel())) {
            viewMenu.remove(viewMenu.getItem(j));
          }
        }
      }

    } else if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
      Workbench.setActiveView(this);

    } else if (e.getID() == WindowEvent.WINDOW_GAINED_FOCUS) {
      Workbench.setActiveView(this);
    }

    // The enabled state is recomputed after every window event; the menu is null after dispose.
    if (windowMenu != null) {
      // Enable the "Window" menu only when it has items.
      windowMenu.setEnabled(windowMenu.getItemCount() > 0);
    }
    
    // Menu bookkeeping happens before the default handling of the event.
    super.processWindowEvent(e);
  }

  public boolean hasNoDocument()
  {
    return mainModule.getDocument() == null;
  }

  /**
   * Used to send arguments to the MainController
   * from another MainFrame.
   */
  public void sendToController(String path)
  {
    // After dispose the controller is null and the request is ignored.
    if (this.mainController != null) {
      this.mainController.openPath(path);
    }
  }

  /**
   * Sends an ODMA handler to the corresponding 
   * main controller.
   */
  public void sendToController(OdmaHandler handle) 
  {
    if (this.mainController != null) {
      this.mainController.openDocumentFrom(handle);
    }
  }

  public void refreshMenuBar()
  {
    super.buildWindow();
    configureFocusKeys();
    setJMenuBar(createMenuBar());
  }
}
