package com.beltavia.app.tool;

import com.apple.eawt.MacOsFunctionality;
import com.jgoodies.swing.application.Globals;
import com.jgoodies.swing.util.Worker;
import com.jgoodies.util.Utilities;
import com.beltavia.app.MainClass;
import com.beltavia.app.interfaces.ISnapformComponent;
import com.beltavia.app.interfaces.ISnapformModule;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.tool.startup.StartupMode;
import com.beltavia.app.view.AppContext;
import com.beltavia.app.view.MainFrame;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import unnamed.ExternalPropertySource;
import unnamed.OdmaHandler;
import unnamed.Job;
import unnamed.ProgressState;
import unnamed.Resources2;
import unnamed.RootedFileSystemView;
import unnamed.TemplateTask;

/**
 * Workbench class is a set of static methods that handle creation,
 * bookkeeping and closing of the application views.
 */
public final class Workbench
{
  
  // ------------------------------------------------------------------------------
  // Static initialization of the class.
  //
  private static final Logger LOG = Logger.getLogger(Workbench.class.getName());
  private static Globals globals;
  private static ArrayList<MainFrame> views;
  private static MainFrame activeView;
  private static int mruSize;
  private static boolean exportDataStructure;
  private static boolean autoUpdates;
  private static boolean useOdma;
  private static boolean modeOnlyOdma;
  private static boolean standalone;
  private static boolean useLocalPrefs;
  private static File pendingFile;
  private static boolean started;
  private static ISnapformModule workbenchModule;
  private static ExternalPropertySource dispatcher;
  private static String actionsSuffix;
  private static String resourcesSuffix;
  private static String selectedName;
  private static SnapformComponent component;
  private static boolean suppressStartup;
  private static File formsFolder;
  private static boolean printing;
  private static ProgressState statistics;
  private static boolean initialized;
  private static LaunchQueue launchQueue;
  private static LaunchThread launchThread;
  private static boolean alternativePrinting;
  private static boolean pdfImageNormal;
  
  static
  {
    views = new ArrayList<MainFrame>();
    activeView = null;
    // Number of MRU_Entry_1 to MRU_Entry_5 preference slots.
    mruSize = 5;
    exportDataStructure = false;
    autoUpdates = true;
    useOdma = false;
    modeOnlyOdma = false;
    standalone = false;
    useLocalPrefs = false;
    started = false;
    workbenchModule = null;
    dispatcher = null;
    actionsSuffix = "TM_Action";
    resourcesSuffix = "TM_Resource";
    selectedName = null;
    suppressStartup = false;
    formsFolder = null;
    printing = false;
    statistics = null;
    initialized = false;
    // Loading this class starts the launch thread, before any globals or views exist.
    startLaunchThread();
    alternativePrinting = false;
    pdfImageNormal = false;
  }
  
  /**
   * Private constructor to prevent instantiating.
   */
  private Workbench() {}
  
  /**
   * Getter for the globals.
   */
  public static Globals getGlobals()
  {
    return globals;
  }
  
  /**
   * Set the globals.
   */
  public static void setGlobals(Globals newGlobals)
  {
    Workbench.globals = newGlobals;
    // globals must be assigned before this call, since reading preferences needs the preferences
    // node from globals.
    restoreLanguage();
  }
  
  public static void setUserCountry(String country)
  {
    try
    {
      getPreferences().put("state.userCountry", country);
    } catch (Exception e)
    {
      System.err.println(e);
    }
  }
  
  public static void restoreLanguage()
  {
    try
    {
      // Does nothing while busy (standalone, embedded component or suppressed startup), so the
      // host's locale is not changed.
      if (isBusy())
      {
        return;
      }
      
      Preferences prefs = getPreferences();
      String country = prefs.get("state.userCountry", "");
      
      if (country.length() == 0)
      {
        country = Locale.getDefault().getCountry();
      }
      
      String language = prefs.get("state.userLanguage", "");
      // With no stored language the default locale is left untouched, and the CJK font change is
      // skipped too.
      if (language.length() <= 0)
      {
        return;
      }
      // The stored value may carry a country after an underscore. "de_CH" gives Locale("de","CH").
      // "fr" keeps the country from state.userCountry, or from the default locale when that is
      // empty.
      String[] splitLanguage = language.split("_");
      String lang = splitLanguage[0];
      
      if (splitLanguage.length > 1)
      {
        if (splitLanguage[1] != null)
        {
          country = splitLanguage[1];
        }
      }
      
      Locale locale = new Locale(lang, country);
      LOG.info("restoring language (setting default locale): " + locale);
      Locale.setDefault(locale);
      
      applyCjkFonts();
    } catch (Exception e)
    {
      LOG.warning("failed to restore language: " + e);
    }
  }
  
  public static void setUserLanguage(String language)
  {
    try
    {
      getPreferences().put("state.userLanguage", language);
    } catch (Exception e)
    {
      System.err.println(e);
    }
  }
  
  public static String getUserLanguage()
  {
    if (Workbench.isStandalone())
    {
      return Locale.getDefault().getLanguage();
    } else
    {
      return getPreferences().get("state.userLanguage", "");
    }
  }
  
  public static MainFrame getActiveView()
  {
    // Returns null once the views list is empty, even if the activeView field still holds a frame.
    if (views.size() == 0)
    {
      return null;
    }
    return activeView;
  }
  
  public static void setActiveView(MainFrame newActiveView)
  {
    activeView = newActiveView;
    // The tools' parent component follows the active view so their dialogs attach to it.
    AppState.setParentComponent(activeView);
  }
  
  private static void configureTools()
  {
    AppState.setAppVersion(getGlobals().getVersion());
    AppState.setToolPath(Workbench.getGlobals().getToolPath());
    AppState.setTitle(Workbench.getGlobals().getWindowTitle());
    AppState.setUseCustomConnections(Workbench.isStandalone());
    AppState.setOffline(Workbench.isUseLocalPrefs());
    AppState.setPreferences(getPreferences());
  }
  
  public static Preferences getPreferences()
  {
    // Requires globals to be set; the node path comes from globals.
    String preferencesNode = getGlobals().getPreferencesNode();
    return Preferences.userRoot().node(preferencesNode);
  }
  
  public static MainController getMainController()
  {
    return getCurrentView().getMainController();
  }
  
  public static MainModule getMainModule()
  {
    return getCurrentView().getMainModule();
  }
  
  public static ActionManager getActionManager()
  {
    return getCurrentView().getActionManager();
  }
  
  public static void renameActiveView(String fileName)
  {
    // Requires an existing view; with none, getActiveView returns null.
    MainFrame activeView = getActiveView();
    activeView.renameWindowMenus(fileName);
  }
  
  public static void setActiveMenuKey(String menuKey)
  {
    MainFrame activeView = getActiveView();
    activeView.setMenuKey(menuKey);
  }
  
  private static MainFrame createView()
  {
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
    // MVC view
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    workbenchModule.register(mainModule, actionManager);
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager); // Create
                                                                                   // all
                                                                                   // of
                                                                                   // the
                                                                                   // above
                                                                                   // in
                                                                                   // a
                                                                                   // new
                                                                                   // view.
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame.
    
    // The handle is copied after the frame is built and registered as the active view.
    mainModule.setExtensionHandler(workbenchModule.getHandle());
    
    return mainFrame;
  }
  
  public static void newViewWithFile()
  {
    // getPendingFile may be null when no file is pending.
    createView().openFile(getPendingFile());
  }
  
  public static void newViewFromModule()
  {
    AppState.setModule(workbenchModule);
    MainFrame mainFrame = createView(); // Create all of the above in a new
                                        // view.
    mainFrame.openRecord(workbenchModule.getController());
  }
  
  public static void openDocument(OdmaHandler odmaHandler)
  {
    if (activateIfOpen(odmaHandler))
    {
      return;
    }
    
    MainFrame currentView = getActiveView();
    
    // An active view without a document takes the ODMA document instead of a new view being built.
    if (currentView != null)
    {
      if (currentView.hasNoDocument())
      {
        currentView.sendToController(odmaHandler);
        return;
      }
    }
    
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
                                                       // MVC view.
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    if (MacOsFunctionality.isMacOS()) // Mac OS X specific handlers.
    {
      MacOsFunctionality.setAboutHandler(actionManager
          .getAction("helpAboutDialog")); // Mac OSX specific about handler to
                                          // pop up the about dialog.
      MacOsFunctionality.setPreferencesHandler(actionManager
          .getAction("openPreferences")); // Mac OSX specific preferences
                                          // opener.
      MacOsFunctionality.setQuitHandler(actionManager.getAction("exit")); // Mac
                                                                          // OSX
                                                                          // specific
                                                                          // quit
                                                                          // handler.
    }
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager); // Create
                                                                                   // all
                                                                                   // of
                                                                                   // the
                                                                                   // above
                                                                                   // in
                                                                                   // a
                                                                                   // new
                                                                                   // view.
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame
    mainFrame.openDocument(odmaHandler);
  }
  
  public static void openFile(String fileName)
  {
    if (activateOpenFile(fileName))
    {
      return;
    }
    
    MainFrame currentView = getActiveView();
    
    // if the active view holds no document, the file is opened in that view
    // instead of a new one
    if (currentView != null)
    {
      if (currentView.hasNoDocument())
      {
        currentView.sendToController(fileName);
        return;
      }
    }
    
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
                                                       // MVC view.
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    if (MacOsFunctionality.isMacOS()) // Mac OS X specific handlers.
    {
      MacOsFunctionality.setAboutHandler(actionManager
          .getAction("helpAboutDialog")); // Mac OSX specific about handler to
                                          // pop up the about dialog.
      MacOsFunctionality.setPreferencesHandler(actionManager
          .getAction("openPreferences")); // Mac OSX specific preferences
                                          // opener.
      MacOsFunctionality.setQuitHandler(actionManager.getAction("exit")); // Mac
                                                                          // OSX
                                                                          // specific
                                                                          // quit
                                                                          // handler.
    }
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager); // Create
                                                                                   // all
                                                                                   // of
                                                                                   // the
                                                                                   // above
                                                                                   // in
                                                                                   // a
                                                                                   // new
                                                                                   // view.
    views.add(mainFrame); // Adds the new frame to the frames list
    
    setActiveView(mainFrame); // and finally activate the new frame.
    
    mainFrame.openPath(fileName);
    
    // Only the first view ever created by openFile runs the automatic update check. Reusing an
    // empty view or activating an open file returns early and does not count. The module is
    // fetched through getCurrentView, so an embedded component takes precedence over the new
    // frame.
    if (!initialized)
    {
      initialized = true;
      getMainModule().autoCheckForUpdate();
    }
  }
  
  /**
   * Returns true if we find the open file, and activate the view with that
   * file (when fileName has already been loaded)
   */
  private static boolean activateOpenFile(String fileName)
  {
    ArrayList<MainFrame> activeViews = getViews();
    
    for (int i = 0; i < activeViews.size(); i++)
    {
      MainModule activeModule = activeViews.get(i).getMainModule();
      // Views without a document or without a file path are skipped; the first match wins.
      if (activeModule.getDocument() != null
          && activeModule.getDocument().getDocumentPath() != null
          && activeModule.getDocument().getDocumentPath()
              .equalsIgnoreCase(fileName))
      {
        activeViews.get(i).toFront();
        
        return true;
      }
    }
    
    return false;
  }
  
  private static boolean activateIfOpen(OdmaHandler odmaHandler)
  {
    ArrayList<MainFrame> activeViews = getViews();
    
    for (int i = 0; i < activeViews.size(); i++)
    {
      MainModule activeModule = activeViews.get(i).getMainModule();
      // The first view whose module accepts this handler is brought to the front.
      if (activeModule.canOdmaHandle(odmaHandler))
      {
        activeViews.get(i).toFront();
        return true;
      }
    }
    return false;
  }
  
  public static ArrayList<MainFrame> getViews()
  {
    return views;
  }
  
  public static boolean isLastView()
  {
    // A view counts as last only if it is the sole view and no queued launch is pending. Once the
    // launch thread is stopped, the queue is null and only the view count matters.
    return (views.size() > 1 || (launchQueue != null && !launchQueue.isEmpty())) ? false : true;
  }
  
  public static synchronized void closeActiveView()
  {
    // closeView disposes the frame without WINDOW_CLOSING, so its Window menu entries go here.
    removeActiveViewFromMenus();
    closeView(Workbench.getActiveView());
  }
  
  public static synchronized void closeView(MainFrame view)
  {
    if (Workbench.isStandalone())
    {
      workbenchModule.start();
    }
    
    // When at most one view remains and nothing is queued, the active view is closed, not the
    // given one, and the views list is left as is. Otherwise the given view is removed and
    // disposed.
    if (Workbench.isLastView())
    {
      disposeActiveView();
    } else
    {
      views.remove(view);
      view.dispose();
    }
    
    collectGarbage();
  }
  
  public static void removeActiveViewFromMenus()
  {
    if (activeView == null)
    {
      return;
    }
    
    for (int i = 0; i < views.size(); ++i)
    {
      // Each view, the active one included, drops the active view from its window menu.
      views.get(i).removeFromWindowMenus(activeView);
    }
  }
  
  public static void disposeActiveView()
  {
    exitApplication();
  }
  
  public static void exitApplication()
  {
    if (Workbench.isPrinting())
    {
      // In printing mode a summary goes to stderr before shutdown. Example: total 5, done 3 and
      // pending give "5 file(s) requested - 3 file(s) processed. - 2 file(s) failed." when
      // getRemaining is 2.
      ProgressState stats = Workbench.getStatistics();
      if (stats != null)
      {
        if (stats.getTotal() > 0)
        {
          StringBuffer txt = new StringBuffer();
          txt.append(stats.getTotal());
          txt.append(" file(s) requested");
          txt.append(" - ");
          txt.append(stats.getDone());
          txt.append(" file(s) processed.");
          
          if (stats.hasPending())
          {
            txt.append(" - ");
            txt.append(stats.getRemaining());
            txt.append(" file(s) failed.");
          }
          
          System.err.println(txt.toString());
        }
      }
    }
    
    disposeAllViews();
    terminate();
  }
  
  public static void disposeAllViews()
  {
    // Stopping the launch thread first drops queued launches, so no new view appears while the
    // list is being disposed. After this the queue* methods have no queue.
    stopLaunchThread();
    
    ArrayList<MainFrame> activeViews = getViews();
    for (int i = 0; i < activeViews.size(); ++i)
    {
      MainFrame view = activeViews.get(i);
      try
      {
        view.saveBounds();
      } catch (Exception e)
      {
        LOG.log(Level.INFO, "Can't store state for " + view, e);
      }
      view.dispose();
    }
    // Cleared after the loop; removing inside the index loop would skip views.
    getViews().clear();
    OdmaHandler.shutdown();
  }
  
  public static void terminate()
  {
    // Standalone the JVM is never exited: the module is stopped and the dispatcher closed.
    // Otherwise System.exit runs only if Utilities allows it.
    if (Workbench.isStandalone())
    {
      workbenchModule.stop();
      workbenchModule = null;
      if (dispatcher != null)
      {
        dispatcher.close();
        dispatcher = null;
      }
    } else if (Utilities.systemExitAllowed())
    {
      int exitCode = 0;
      if (Workbench.isPrinting())
      {
        if (Workbench.getStatistics() != null)
        {
          // In printing mode a run with pending (failed) files exits with 1, otherwise with 0.
          exitCode = Workbench.getStatistics().hasPending() ? 1 : 0;
        }
      }
      System.exit(exitCode);
    }
  }
  
  public static void addToMru(String fileName)
  {
    if (fileName == null || fileName.length() == 0)
    {
      return;
    }
    
    Preferences prefs = getPreferences();
    
    // A name already listed in any order or case is left where it is; it is not moved to the top.
    for (int i = 1; i <= mruSize; ++i)
    {
      if (prefs.get("MRU_Entry_" + i, "").equalsIgnoreCase(fileName))
      {
        return;
      }
    }
    
    // Shifts entries down one slot, from the bottom up so nothing is overwritten before it is
    // copied. Empty slots are not copied. Example with five slots: [a,b,c,"",""] plus d gives
    // [d,a,b,c,""]. With all slots full, the entry in slot 5 falls off.
    for (int i = mruSize; i > 1; --i)
    {
      String entry = prefs.get("MRU_Entry_" + (i - 1), "");
      if (entry.length() > 0)
      {
        prefs.put("MRU_Entry_" + i, entry);
      }
    }
    
    prefs.put("MRU_Entry_1", fileName);
  }
  
  public static void removeFromMru(String fileName)
  {
    if (fileName == null || fileName.length() == 0)
    {
      return;
    }
    
    Preferences prefs = getPreferences();
    ArrayList<String> remained = new ArrayList<String>();
    
    // Every slot is read and deleted, including empty ones, so the kept entries can be written
    // back packed from slot 1.
    for (int i = 1; i <= mruSize; ++i)
    {
      remained.add(prefs.get("MRU_Entry_" + i, ""));
      prefs.remove("MRU_Entry_" + i);
    }
    
    // Removes only the first entry equal to fileName, and the match is case-sensitive. Example:
    // [a,b,c,d,e] without b is rewritten as [a,c,d,e] in slots 1 to 4, and slot 5 stays deleted.
    // If nothing matches, all five values, empty ones included, are written back.
    remained.remove(fileName);
    
    for (int i = 0; i < remained.size(); ++i)
    {
      prefs.put("MRU_Entry_" + (i + 1), remained.get(i));
    }
  }
  
  public static ArrayList<String> getMruEntries()
  {
    ArrayList<String> entries = new ArrayList<String>();
    
    Preferences prefs = getPreferences();
    
    for (int i = 1; i <= mruSize; ++i)
    {
      String entry = prefs.get("MRU_Entry_" + i, "");
      if (entry.length() > 0)
      {
        entries.add(entry);
      }
    }
    
    return entries;
  }
  
  private static void applyCjkFonts()
  {
    String language = Locale.getDefault().getLanguage();
    
    // For Chinese, Japanese and Korean, every font default is replaced by its plain style, so bold
    // and italic defaults are dropped. The change affects components created or updated
    // afterwards.
    if ("zh".equalsIgnoreCase(language) || "ja".equalsIgnoreCase(language)
        || "ko".equalsIgnoreCase(language))
    {
      java.util.Enumeration<Object> keys = UIManager.getDefaults().keys();
      for (Object key : Collections.list(keys))
      {
        if (UIManager.get(key) instanceof FontUIResource)
        {
          UIManager.put(key, ((FontUIResource) UIManager.get(key))
              .deriveFont(Font.PLAIN));
        }
      }
    }
  }
  
  public static void loadIniFile()
  {
    try
    {
      // Read from the working directory. If the file is missing or unreadable, the failure is
      // logged and every flag keeps its current value.
      String propFileName = "./SFViewer.ini";
      
      Properties prop = new Properties();
      
      try (FileInputStream fis = new FileInputStream(propFileName))
      {
        prop.load(fis);
      }
      
      // Boolean.valueOf is true only for "true" in any case; any other value, or a missing key,
      // gives false.
      exportDataStructure = Boolean.valueOf(prop.getProperty(
          "ExportDataStructure", "false"));
      useOdma = Boolean.valueOf(prop.getProperty("UseODMA", "false"));
      modeOnlyOdma = Boolean.valueOf(prop.getProperty("ModeOnlyODMA", "false"));
      
      // ModeOnlyODMA is only kept when UseODMA is on and the ODMA handler reports it is available.
      if (!useOdma)
      {
        modeOnlyOdma = false;
      }
      
      if (useOdma && !OdmaHandler.isAvailable())
      {
        useOdma = false;
        modeOnlyOdma = false;
      }
      
      // Only an explicit "false", in any case, turns updates off; the file can never turn them
      // back on.
      if ("false".equalsIgnoreCase(prop.getProperty("AutoUpdates")))
      {
        autoUpdates = false;
      }
      
      String formsPath = prop.getProperty("OpenFormsFromFolder");
      if (CopyrightText.hasText(formsPath))
      {
        formsFolder = new File(formsPath);
      }
      
      String altPrinting = prop.getProperty("UseAlternativePrinting");
      if (CopyrightText.hasText(altPrinting))
      {
        setAlternativePrinting(Boolean.valueOf(altPrinting));
      }
      
      String pdfImgNormal = prop.getProperty("PdfImageTypeNormal");
      if (CopyrightText.hasText(pdfImgNormal))
      {
        setPdfImageNormal(Boolean.valueOf(pdfImgNormal));
      }
      
    } catch (Exception e)
    {
      LOG.warning("failed to process INI file: " + e);
    }
  }
  
  public static boolean isExportDataStructure()
  {
    return exportDataStructure;
  }
  
  public static boolean isUseOdma()
  {
    return useOdma;
  }
  
  public static boolean isModeOnlyOdma()
  {
    return modeOnlyOdma;
  }
  
  public static boolean isAutoUpdates()
  {
    // Always false while busy, whatever the INI file says.
    return isIdle() && autoUpdates;
  }
  
  public static void collectGarbage()
  {
    Runtime.getRuntime().gc();
  }
  
  public static void openFromStartup(StartupMode mode)
  {
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
    // MVC view.
    mainModule.setStartupMode(mode);
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager,
        true); // Create all of the above in a new view.
    
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame.
    
    mainFrame.printSilently();
  }
  
  public static void openMergeTask(TemplateTask task)
  {
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager
                                                       // for the
    // MVC view.
    mainModule.setMergeTask(task);
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles
                                                       // that contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager,
        true); // Create all of the above in a new view.
    
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame.
    
    mainFrame.mergeSilently();
  }
  
  public static void openJob(Job job)
  {
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
    // MVC view.
    mainModule.setJob(job);
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager,
        true); // Create all of the above in a new view.
    
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame.
    
    mainFrame.runJobSilently();
  }
  
  public static void queueStartup(StartupMode mode)
  {
    // statistics starts as null, so resetStatistics must be called before queueing. Each queued
    // item raises the requested total by one; queueFile does not count.
    getStatistics().setTotal(getStatistics().getTotal() + 1);
    launchQueue.enqueue(mode);
  }
  
  public static void queueMergeTask(TemplateTask task)
  {
    getStatistics().setTotal(getStatistics().getTotal() + 1);
    launchQueue.enqueue(task);
  }
  
  public static void queueJob(unnamed.Job job)
  {
    getStatistics().setTotal(getStatistics().getTotal() + 1);
    launchQueue.enqueue(job);
  }
  
  public static void queueFile(String fileName)
  {
    LOG.info("queueFrameLaunch: '" + fileName + "'");
    
    launchQueue.enqueue(fileName);
  }
  
  private static void startLaunchThread()
  {
    launchQueue = new LaunchQueue();
    launchThread = new LaunchThread(launchQueue);
    launchThread.start();
  }
  
  private static void stopLaunchThread()
  {
    if (launchQueue != null)
    {
      launchQueue.clearAndStop();
      launchQueue = null;
    }
    
    if (launchThread != null)
    {
      launchThread.detach();
      launchThread = null;
    }
  }
  
  public static void runBlocking(final Runnable runnable)
  {
    try
    {
      if (!SwingUtilities.isEventDispatchThread())
      {
        runnable.run();
      } else
      {
        // an invisible modal dialog blocks the event thread until the worker
        // has finished
        final JDialog dialog = new JDialog();
        dialog.setModal(true);
        dialog.setBounds(new Rectangle(0, 0, 0, 0));
        dialog.setUndecorated(true);
        new Worker()
        {
          public Object construct()
          {
            runnable.run();
            return null;
          }
          
          public void finished()
          {
            dialog.setVisible(false);
          }
        }.start(1);
        dialog.setVisible(true);
      }
    } catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  public static AppContext getCurrentView()
  {
    // An embedded component takes precedence over the active frame.
    if (hasComponent())
    {
      return component;
    }
    
    return Workbench.getActiveView();
  }
  
  public static Frame getCurrentFrame()
  {
    if (hasComponent())
    {
      return component.getParentFrame();
    }
    
    return Workbench.getActiveView();
  }
  
  public static ISnapformModule getWorkbenchModule()
  {
    return workbenchModule;
  }
  
  /**
   * Runs the viewer standalone inside the given host module.
   */
  public static void setWorkbenchModule(ISnapformModule module)
  {
    workbenchModule = module;
    standalone = true;
  }
  
  public static boolean isStandalone()
  {
    return standalone;
  }
  
  public static boolean hasPendingFile()
  {
    return pendingFile != null;
  }
  
  public static File getPendingFile()
  {
    return pendingFile;
  }
  
  public static boolean isStarted()
  {
    return started;
  }
  
  public static boolean hasComponent()
  {
    return component != null;
  }
  
  public static SnapformComponent getComponent()
  {
    return component;
  }
  
  public static void setComponent(ISnapformComponent comp)
  {
    // Anything else, null included, leaves the previous component in place after printing a
    // warning, so this cannot clear the component.
    if (comp instanceof SnapformComponent)
    {
      component = (SnapformComponent) comp;
    } else
    {
      System.err
          .println("WARN! Workbench.setComponent. Unexpected instance of ISnapformComponent.");
    }
  }
  
  public static synchronized void openComponentForm()
  {
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
    // MVC view.
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    configureTools(); // Setup static tools context.
    // No MainFrame is created or added to views; the component's parent frame becomes the tools'
    // parent.
    AppState.setParentComponent(getCurrentFrame());
    
    component.setup(mainModule, mainController, actionManager);
    component.build();
    component.openForm();
  }
  
  public static boolean isIdle()
  {
    return !isBusy();
  }
  
  public static boolean isBusy()
  {
    // Busy means running standalone, hosting an embedded component, or startup being suppressed.
    return isStandalone() || hasComponent() || isSuppressStartup();
  }
  
  public static void startApplication()
  {
    // Globals and resource bundles must be loaded before getActionsBundlePaths and configureTools,
    // which read globals.
    Workbench.setGlobals(MainClass.buildGlobals());
    Resources2.loadBundles(getResourcesBundlePaths());
    
    MainModule mainModule = new MainModule(); // The model of the view (i.e.
                                              // MVC model).
    MainController mainController = new MainController(mainModule); // The
                                                                   // controller
                                                                   // of
                                                                   // the
                                                                   // model.
    ActionManager actionManager = new ActionManager(); // The actionManager for
                                                       // the
    // MVC view.
    actionManager.loadBundles(getActionsBundlePaths()); // Load the bundles that
                                                       // contain all the
                                                       // available actions.
    ActionBinder.bind(mainController, actionManager); // bind the available
                                                      // actions to the
                                                      // controller.
    if (MacOsFunctionality.isMacOS()) // Mac OS X specific handlers.
    {
      MacOsFunctionality.setAboutHandler(actionManager
          .getAction("helpAboutDialog")); // Mac OSX specific about handler to
                                          // pop up the about dialog.
      MacOsFunctionality.setPreferencesHandler(actionManager
          .getAction("openPreferences")); // Mac OSX specific preferences
                                          // opener.
      MacOsFunctionality.setQuitHandler(actionManager.getAction("exit")); // Mac
                                                                          // OSX
                                                                          // specific
                                                                          // quit
                                                                          // handler.
    }
    configureTools(); // Setup static tools context.
    MainFrame mainFrame = new MainFrame(mainModule, mainController, actionManager,
        true); // Create all of the above in a new view.
    
    views.add(mainFrame); // Adds the new frame to the frames list
    setActiveView(mainFrame); // and finally activate the new frame.
    
    mainFrame.refreshMenuBar();
  }
  
  public static boolean isSuppressStartup()
  {
    return suppressStartup;
  }
  
  public static void setSuppressStartup(boolean suppressStartup)
  {
    Workbench.suppressStartup = suppressStartup;
  }
  
  public static ExternalPropertySource getDispatcher()
  {
    return dispatcher;
  }
  
  public static File getFormsFolder()
  {
    return formsFolder;
  }
  
  public static boolean isUseLocalPrefs()
  {
    return useLocalPrefs;
  }
  
  public static String[] getActionsBundlePaths()
  {
    List<String> paths = new ArrayList<String>();
    
    paths.add(globals.getActionsBundlePath());
    
    // Standalone adds a second bundle named by the tool path plus "TM_Action". Example: tool path
    // "tools/" gives "tools/TM_Action".
    if (isStandalone())
    {
      paths.add(globals.getToolPath() + actionsSuffix);
    }
    
    return paths.toArray(new String[0]);
  }
  
  public static String[] getResourcesBundlePaths()
  {
    List<String> paths = new ArrayList<String>();
    
    paths.add(globals.getResourcesBundlePath());
    
    if (isStandalone())
    {
      paths.add(globals.getToolPath() + resourcesSuffix);
    }
    
    return paths.toArray(new String[0]);
  }
  
  public static String getSelectedName()
  {
    return selectedName;
  }
  
  public static boolean isPrinting()
  {
    return printing;
  }
  
  public static void setPrinting(boolean printing)
  {
    Workbench.printing = printing;
  }
  
  public static ProgressState getStatistics()
  {
    return statistics;
  }
  
  public static void resetStatistics()
  {
    statistics = new ProgressState();
  }
  
  public static boolean isAlternativePrinting()
  {
    return alternativePrinting;
  }
  
  public static void setAlternativePrinting(boolean alternativePrinting)
  {
    Workbench.alternativePrinting = alternativePrinting;
  }
  
  public static boolean isPdfImageNormal()
  {
    return pdfImageNormal;
  }
  
  public static void setPdfImageNormal(boolean pdfImageNormal)
  {
    Workbench.pdfImageNormal = pdfImageNormal;
  }
  
  public static boolean isFileInFormsFolder(String formPath)
  {
    File form = new File(formPath);
    // True when no forms folder is set or the file does not exist. Only existing files are checked
    // against the folder root.
    if (form != null && form.exists() && getFormsFolder() != null)
    {
      RootedFileSystemView fileSystemView = new RootedFileSystemView(getFormsFolder());
      return fileSystemView.isUnderRoot(form);
    }
    
    return true;
  }
}
