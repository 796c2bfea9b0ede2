/*
 * File event for printing that adds nothing to its files.
 */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public class AppEvent$PrintFilesEvent extends AppEvent$FilesEvent {

  
  AppEvent$PrintFilesEvent(List<File> files) {
    super(files);
  }
  
}
