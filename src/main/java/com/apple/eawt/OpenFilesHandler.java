/*
 * Callback type for requests to open files, delivered to openFiles as one event.
 */
package com.apple.eawt;

public interface OpenFilesHandler {

  void openFiles(AppEvent$OpenFilesEvent event);

}
