/*
 * File event that also carries a search term beside its files, both set once by the constructor.
 */
package com.apple.eawt;

import java.io.File;
import java.util.List;

public class AppEvent$OpenFilesEvent extends AppEvent$FilesEvent {

  
  final String searchTerm;

  AppEvent$OpenFilesEvent(List<File> files, String searchTerm) {
    super(files);
    this.searchTerm = searchTerm;
  }

  public String getSearchTerm() {
    return this.searchTerm;
  }  
  
}
