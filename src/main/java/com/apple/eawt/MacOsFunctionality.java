/*
 * Static helpers for Mac desktop integration: two set JVM system properties, and the rest register
 * a dock image or a handler on Application.getApplication(). The about, preferences and quit
 * helpers adapt an ActionListener by firing it with a new ActionEvent. That event has the
 * application as source, id 0 and the command about, preferences or quit. With the Application
 * class shown here, each helper that calls getApplication throws IllegalStateException.
 */
package com.apple.eawt;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

public class MacOsFunctionality {

  
  private static final Logger LOGGER = Logger.getLogger(MacOsFunctionality.class.getName());

  
  public static boolean isMacOS() {
    // Throws NullPointerException if os.name is unset; the match on the Mac prefix is
    // case-sensitive.
    return System.getProperty("os.name").startsWith("Mac");
  }
  
  
  public static void setApplicationName(String name) {
    // MainClass sets both properties before the look and feel and before any window.
    System.setProperty("apple.awt.application.name", name);
  }
  
  public static void setUseScreenMenuBar() { 
    System.setProperty("apple.laf.useScreenMenuBar", "true");
  }
  
  public static void setDockIconImage(Image iconImage) {
    Application.getApplication().setDockIconImage(iconImage);
  }
  
  public static void setOpenFilesHandler(final OpenFilesHandler handler) {
    Application.getApplication().setOpenFileHandler(handler);
  }

  public static void setAboutHandler(final ActionListener listener) {
    Application.getApplication().setAboutHandler(new AboutHandler() {
      @Override
      public void handleAbout(AppEvent$AboutEvent appAboutEvent) {
        listener.actionPerformed(new ActionEvent(Application.getApplication(), 0, "about"));
      }
    });
  }
  
  public static void setPreferencesHandler(final ActionListener listener) {
    Application.getApplication().setPreferencesHandler(new PreferencesHandler() {
      @Override
      public void handlePreferences(AppEvent$PreferencesEvent appPreferencesEvent) {
        listener.actionPerformed(new ActionEvent(Application.getApplication(), 0, "preferences"));
      }
    });
  }
  
  public static void setQuitHandler(final ActionListener listener) {
    Application.getApplication().setQuitHandler(new QuitHandler() {
      @Override
      public void handleQuitRequestWith(AppEvent$QuitEvent event, QuitResponse response) {
        listener.actionPerformed(new ActionEvent(Application.getApplication(), 0, "quit"));
      }
    });
  }
  
}
