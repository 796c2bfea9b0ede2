/*
 * Opens each file of a Mac open-files event by absolute path through MainClass.openNewFrame,
 * holding the MainClass lock as the install4j handler does.
 */
package com.beltavia.app;

import com.apple.eawt.AppEvent$OpenFilesEvent;
import com.apple.eawt.OpenFilesHandler;

import java.io.File;

class MacOpenFilesHandler implements OpenFilesHandler {

  
  final MainClass mainClass;

  
  MacOpenFilesHandler(MainClass mainClass) {
    this.mainClass = mainClass;
  }


  @Override
  public void openFiles(AppEvent$OpenFilesEvent openFilesEvent) {
    synchronized (mainClass) {
      MainClass.LOGGER.info("startup notification (mac openFiles event): " + openFilesEvent.getFiles());
      for (File file : openFilesEvent.getFiles()) {
        mainClass.openNewFrame(file.getAbsolutePath());
      }
    }
  }


}
