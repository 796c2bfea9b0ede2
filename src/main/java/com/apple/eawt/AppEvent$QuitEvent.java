package com.apple.eawt;

/**
 * Event for a Quit request from the application menu or dock; it carries nothing beyond its type.
 */
public class AppEvent$QuitEvent extends AppEvent {

  
  AppEvent$QuitEvent() {
  }
  
}
