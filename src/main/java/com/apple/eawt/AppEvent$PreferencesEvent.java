package com.apple.eawt;

/**
 * Event for a Preferences request from the application menu; it carries nothing beyond its type.
 */
public class AppEvent$PreferencesEvent extends AppEvent {

  
  AppEvent$PreferencesEvent() {
  }
  
}
