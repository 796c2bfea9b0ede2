/*
 * Base event holding a list of files, which getFiles returns as stored.
 */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public abstract class AppEvent$FilesEvent extends AppEvent{

  
  final List<File> files;

  AppEvent$FilesEvent(List<File> files) {
    this.files = files;
  }

  public List<File> getFiles() {
    return this.files;
  }
  
}
