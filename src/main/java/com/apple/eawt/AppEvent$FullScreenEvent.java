/*
 * Event carrying the window it concerns, returned unchanged by getWindow.
 */
package com.apple.eawt;

import java.awt.Window;

public class AppEvent$FullScreenEvent extends AppEvent {

  
  final Window window;

  AppEvent$FullScreenEvent(Window window) {
    this.window = window;
  }

  public Window getWindow() {
    return this.window;
  }
  
}
