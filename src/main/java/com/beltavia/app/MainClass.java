/*
 * Starts the viewer as a standalone GUI, from the command line or as an embedded component. Each
 * path builds Globals, gives them to Workbench and calls launch, which runs load and terminates on
 * any Throwable. load chooses its work from Workbench state first and only then from the startup
 * arguments. On the GUI path, later starts reach the running instance through MacOpenFilesHandler
 * on Mac or the install4j listener elsewhere. Those call openNewFrame or openPrintingFrame under
 * this object's lock, and both methods run their work on the Swing event thread and wait for it.
 */
package com.beltavia.app;

import com.apple.eawt.MacOsFunctionality;
import com.install4j.api.launcher.StartupNotification;
import com.jgoodies.swing.application.Globals;
import com.beltavia.app.interfaces.ISnapformComponent;
import com.beltavia.app.interfaces.ISnapformModule;
import com.beltavia.app.tool.AppState;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.startup.StartupArguments;

import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.UIManager;

import unnamed.CommandHandler;
import unnamed.LogFormatter;
import unnamed.ProgressState;
import unnamed.Resources2;
import unnamed.SplashWindow;

public final class MainClass {

  
  final static Logger LOGGER = Logger.getLogger(MainClass.class.getName());
  
  public static final String APP_SHORT_NAME = "SFViewer";
  public static final String APP_FULL_NAME = "Snapform Viewer";
  public static final String APP_FULL_VERSION = "1.8.7 (2024-01-16)";


  /**
   * Parsed startup arguments; the module and component constructors build them with no input.
   */
  StartupArguments m_arguments = null;


  public MainClass(String args[]) {
    m_arguments = new StartupArguments(args);
  }

  /**
   * Registers the module before any build, so buildGlobals takes product names and versions from
   * it instead of the constants.
   */
  public MainClass(ISnapformModule m) {
    m_arguments = new StartupArguments();
    Workbench.setWorkbenchModule(m);
  }

  /**
   * With a component registered, load opens its form ahead of every other branch.
   */
  public MainClass(ISnapformComponent c) {
    m_arguments = new StartupArguments();
    Workbench.setComponent(c);
  }

  
  public static void main(String[] args) throws Exception {
    new MainClass(args).launchStandaloneGui();
  }
  
  
  /**
   * Order matters: a program already running takes the arguments first, then logging, then
   * version and help exit early, before any Globals or window exist.
   */
  public void launchStandaloneGui() throws Exception {
    
    // A true result means this process does nothing else, not even log setup. The running instance
    // receives the arguments through its registered startup listener.
    if (StartupNotification.handOver(m_arguments.getAllArguments())) {
      return;
    }

    configureLogging();
    
    // The log file sits in the home directory under the full name, e.g. a home of /home/u gives
    // /home/u/Snapform Viewer.log.
    AppState.setLogFile(new File(System.getProperty("user.home"), APP_FULL_NAME + ".log"));
    
    if (m_arguments.isVersionMode()) {
      System.out.println("1.8.7");
      return;
    }
    
    if (m_arguments.isHelpMode()) {
      m_arguments.printUsage();
      return;
    }
    
    Globals globals = buildGlobals();

    // The banner is logged only once Globals exist, since it prints their product name and
    // version.
    logApplicationInfo(globals);

    LOGGER.info("arguments: " + Arrays.asList(m_arguments.getAllArguments()));
    
    // Mac settings come before the look and feel is set and before any window, splash included, is
    // shown.
    if (MacOsFunctionality.isMacOS()) {
      MacOsFunctionality.setApplicationName(APP_FULL_NAME);
      MacOsFunctionality.setUseScreenMenuBar();
      // Throws if the icon resource is missing, because ImageIO.read rejects a null URL.
      MacOsFunctionality.setDockIconImage(ImageIO.read(getClass().getResource("/images/icon_128x128.png")));
    }

    // launch splash window
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    UIManager.put("TextArea.font", new Font(Font.DIALOG, Font.PLAIN, new JLabel().getFont().getSize()));
    SplashWindow splash = null;

    try {
      // Only normal mode shows a splash; other modes leave splash null so the finally block skips
      // it.
      if (m_arguments.isNormalMode()) {
        splash = new SplashWindow(globals, ImageIO.read(getClass().getResource("/images/splash.png")));
        splash.display();
      }
      // Globals reach Workbench before the ini file loads and before load, which reads the version
      // back through Workbench.getGlobals.
      Workbench.setGlobals(globals);
      Workbench.loadIniFile();     
      launch();
    } finally {
      // Runs whether launch returns or the splash, setGlobals or loadIniFile throws; launch itself
      // catches anything load throws.
      if (splash != null) {
        splash.dismiss();
      }
    }
    
    // Handlers are registered only after the first launch returns, so files from later starts
    // arrive once Globals and the ini file are in place.
    if (MacOsFunctionality.isMacOS()) {
      LOGGER.info("registering mac open files handler");
      MacOsFunctionality.setOpenFilesHandler(new MacOpenFilesHandler(this));

    } else {
      LOGGER.info("registering install4j startup listener");
      StartupNotification.registerStartupListener(new Install4jStartupHandler(this));
    }
  }


  /**
   * Command-line path: no splash and no Mac setup; empty arguments print help instead of opening
   * anything. The globals are set before the help, which shows the licence from the preferences.
   */
  public void launchCommanderExe() throws Exception {
    
    // Unlike the GUI path there is no handover, so each command-line run does its own work.
    configureLogging();
    
    // The launch thread keeps the process alive, so these modes end through exitApplication.
    if (m_arguments.isVersionMode()) {
      System.out.println("1.8.7");
      Workbench.exitApplication();
      return;
    }
    
    Globals globals = buildGlobals();
    Workbench.setGlobals(globals);

    // Empty arguments count as a help request here, whereas on the GUI path load passes an empty
    // name to openFile.
    if (m_arguments.isHelpMode() || m_arguments.isEmpty()) {
      m_arguments.printHelp();
      Workbench.exitApplication();
      return;
    }

    Workbench.loadIniFile();
    launch();
  }


  /**
   * Embedded path: skips logging setup and the ini file, and with a component registered load
   * opens its form.
   */
  public void launchComponent() {
    Globals globals = buildGlobals();
    Workbench.setGlobals(globals);
    launch();
  }


  /**
   * Defaults come from the constants. A registered module replaces them with its title,
   * description, category and identifier as product name, short name, version and short version.
   */
  public static Globals buildGlobals() {

    String version = APP_FULL_VERSION;
    // Keeps the text before the first space, so the parenthesised part of APP_FULL_VERSION is
    // dropped and 1.8.7 remains.
    String shortVersion = APP_FULL_VERSION.split(" ")[0];

    String productName = APP_FULL_NAME;
    String productShortName = APP_SHORT_NAME;

    if (Workbench.getWorkbenchModule() != null) {
      productName = Workbench.getWorkbenchModule().getTitle();
      productShortName = Workbench.getWorkbenchModule().getDescription();
      version = Workbench.getWorkbenchModule().getCategory();
      shortVersion = Workbench.getWorkbenchModule().getIdentifier();
    }

    return new Globals(productName, productShortName, shortVersion, version,
        "Snapform Viewer application", CopyrightText.getCopyright(2005), "Example Vendor Company", "com/beltavia/app/", "docs/help/global/Help.hs", "docs/help/tips/index.txt", "www.vendor.example", "info@vendor.example");
  }




  private void exit() {
    Workbench.terminate();
  }


  /**
   * Catching Throwable means even errors from load are logged as severe and end in
   * Workbench.terminate instead of reaching the launcher.
   */
  private void launch() {
    try {
      load();
    } catch (Throwable e) {
      LOGGER.log(Level.SEVERE, "launch failed", e);
      exit();
    }
  }


  private void load() {

    Resources2.loadBundles(Workbench.getResourcesBundlePaths());

    // make Arrays.sort use the legacy merge sort
    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

    AppState.setAppVersion(Workbench.getGlobals().getVersion());

    // Workbench state is checked first, component before standalone before printing; only when
    // none applies do the arguments choose the action.
    if (Workbench.hasComponent()) {
      Workbench.openComponentForm();

    } else if (Workbench.isStandalone()) {
      if (Workbench.hasPendingFile()) {
        Workbench.newViewWithFile();
      } else {
        Workbench.newViewFromModule();
      }

    } else if (Workbench.isPrinting()) {

      CommandHandler handler = new CommandHandler();
      
      if (m_arguments.isRegisterMode()) {
        handler.registerLicense(m_arguments);
        Workbench.exitApplication();

      } else if (m_arguments.isLicenseMode()) {
        System.err.println("\n" + handler.getLicenseText(true));
        Workbench.exitApplication();
      }

      // Statistics are enabled only for a licensed handler; when they are disabled, a watermark
      // notice goes to stderr before any command runs.
      ProgressState statistics = Workbench.getStatistics();
      statistics.setEnabled(handler.isLicensed());
      if (!statistics.isEnabled()) {
        System.err.println("\n>>>>> Not licensed. Output will contain watermarks. <<<<<\n");
      }
      
      // The first matching mode runs; an unknown command leaves result false, which leads to
      // exitApplication below.
      boolean result = false;
      if (m_arguments.isPrintMode()) {
        result = handler.printFiles(m_arguments);
        
      } else if (m_arguments.isExportMode()) {
        result = handler.renderToPdf(m_arguments);
        
      } else if (m_arguments.isXml2PrintMode()) {
        result = handler.fillTemplates(m_arguments);
        
      } else if (m_arguments.isXml2QdfMode()) {
        result = handler.fillTemplatesToFile(m_arguments);
        
      } else if (m_arguments.isXml2PdfMode()) {
        result = handler.fillTemplatesToFolder(m_arguments);
        
      } else if (m_arguments.isQdf2CsvMode()) {
        result = handler.combineFiles(m_arguments);
        
      } else if (m_arguments.isCsv2PrintMode()) {
        result = handler.printCsvRows(m_arguments);
        
      } else if (m_arguments.isCsv2QdfMode()) {
        result = handler.exportCsvRows(m_arguments);
        
      } else if (m_arguments.isCsv2PdfMode()) {
        result = handler.exportCsvRowsAsPdf(m_arguments);
        
      } else if (m_arguments.isPushLicenseMode()) {
        result = handler.stampLicense(m_arguments);
        
      } else {
        System.err.println("Unknown command: " + m_arguments.toString());
      }
      // A false result, or a command that queued nothing, calls exitApplication; otherwise the
      // application runs until the last queued view closes.
      if (!result || Workbench.getStatistics().getTotal() == 0) {
        Workbench.exitApplication();
      }

    } else if (m_arguments.isPrintMode() || m_arguments.isExportMode()) {
      openPrintingFrame(m_arguments);

    } else if (m_arguments.isEmpty()) {
      Workbench.openFile("");

    } else {
      // Each argument is queued as a file on the event thread, in order.
      String[] files = m_arguments.getArguments();
      for (String file : files) {
        openNewFrame(file);
      }
    }
  }


  /**
   * Installs an uncaught exception handler that logs a warning, then replaces every root handler
   * with one console handler at Level.ALL using LogFormatter. The root logger's own level is left
   * as is, so it still filters records first. Any failure is logged and startup continues.
   */
  private void configureLogging() {
    // we want all the logs
    try {
      // redistribute uncaught exceptions to loggers
      Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> {
        LOGGER.log(Level.WARNING, "uncaught exception", e);
      });

      Logger rootLogger = Logger.getLogger("");
      java.util.logging.Handler[] handlers = rootLogger.getHandlers();
      for (java.util.logging.Handler hdlr : handlers) {
        rootLogger.removeHandler(hdlr);
      }
      ConsoleHandler chdlr = new ConsoleHandler();
      chdlr.setLevel(Level.ALL);
      chdlr.setFormatter(new LogFormatter());
      rootLogger.addHandler(chdlr);
    } catch (Throwable t) {
      LOGGER.log(Level.WARNING, "failed to configure logging", t);
    }
  }

  /**
   * Pads each key to 20 characters, e.g. os.name becomes os.name plus 13 spaces, then " : " and
   * the value. A failed host lookup or a null code source throws, and the catch logs one warning
   * and skips the remaining lines.
   */
  private static final void logApplicationInfo(Globals globals) {
    try {
      String formatString = "%-20s : %s";
      LOGGER.info("*******************************************************************************************");
      LOGGER.info(globals.getProductName() + " - " + globals.getVersion());
      LOGGER.info("*******************************************************************************************");
      LOGGER.info(String.format(formatString, "java.version", System.getProperty("java.version")));
      LOGGER.info(String.format(formatString, "java.vendor", System.getProperty("java.vendor")));
      LOGGER.info(String.format(formatString, "java.home", System.getProperty("java.home")));
      // Integer division twice by 1024 gives whole megabytes, e.g. 2147483648 bytes gives 2048 MB.
      LOGGER.info(String.format(formatString, "java max. memory", Runtime.getRuntime().maxMemory() / 1024L / 1024L + " MB"));
      LOGGER.info(String.format(formatString, "java.class.path", System.getProperty("java.class.path")));
      LOGGER.info(String.format(formatString, "java.library.path", System.getProperty("java.library.path")));
      LOGGER.info(String.format(formatString, "java.io.tmpdir", System.getProperty("java.io.tmpdir")));
      LOGGER.info(String.format(formatString, "file.encoding", System.getProperty("file.encoding")));
      LOGGER.info(String.format(formatString, "os.name", System.getProperty("os.name")));
      LOGGER.info(String.format(formatString, "os.version", System.getProperty("os.version")));
      LOGGER.info(String.format(formatString, "os.arch", System.getProperty("os.arch")));
      LOGGER.info(String.format(formatString, "user.name", System.getProperty("user.name")));
      LOGGER.info(String.format(formatString, "user.home", System.getProperty("user.home")));
      LOGGER.info(String.format(formatString, "user.language", System.getProperty("user.language")));
      LOGGER.info(String.format(formatString, "user.country", System.getProperty("user.country")));
      LOGGER.info(String.format(formatString, "user.timezone", System.getProperty("user.timezone")));
      LOGGER.info(String.format(formatString, "hostname", InetAddress.getLocalHost().getHostName()));
      LOGGER.info(String.format(formatString, "code source location", MainClass.class.getProtectionDomain().getCodeSource().getLocation()));
      LOGGER.info(String.format(formatString, "execution dir", new File("").getAbsolutePath()));
    } catch (Throwable t) {
      LOGGER.log(Level.WARNING, "failed to log application info", t);
    }
  }

  
  /**
   * Runs queueFile directly when already on the event thread, where invokeAndWait would throw, and
   * otherwise waits for it to finish. Both handlers call this while holding the MainClass lock.
   * Any failure, interruption included, is printed to stderr and not rethrown.
   */
  final void openNewFrame(final String filename) {
    Runnable r = () -> {
      Workbench.queueFile(filename);
    };
    if (EventQueue.isDispatchThread()) {
      r.run();
    } else {
      try {
        EventQueue.invokeAndWait(r);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Same thread rule as openNewFrame. Outside printing, print or export opens a GUI printing frame
   * with fresh statistics that are always enabled, on a first start and on a later one handed over.
   */
  final void openPrintingFrame(final StartupArguments arguments) {
    Workbench.resetStatistics();
    Workbench.getStatistics().setEnabled(true);
    Runnable r = () -> {
      Workbench.openFromStartup(arguments);
    };
    if (EventQueue.isDispatchThread()) {
      r.run();
    } else {
      try {
        EventQueue.invokeAndWait(r);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }
  
  
}
