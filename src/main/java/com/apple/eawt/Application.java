/*
 * getApplication always throws IllegalStateException, so no caller gets an instance through it.
 * The listener and setter methods have empty bodies and do nothing.
 */
package com.apple.eawt;

import java.awt.Image;

public class Application {

  public static Application getApplication() {
    throw new IllegalStateException("should only be called on Mac OS (in which case this class is never loaded, as it is already provided by the mac java runtime");
  }

  
  public void addAppEventListener(AppEventListener listener) {
  }

  public void setAboutHandler(AboutHandler handler) {
  }

  public void setPreferencesHandler(PreferencesHandler handler) {
  }

  public void setQuitHandler(QuitHandler handler) {
  }

  public void setQuitStrategy(QuitStrategy qs) {
  }

  public void setOpenFileHandler(OpenFilesHandler handler) {
  }

  public void setDockIconImage(Image image) {
  }

}
