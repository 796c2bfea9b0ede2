package com.apple.eawt;

/**
 * Event for an About request from the application menu; it carries nothing beyond its type.
 */
public class AppEvent$AboutEvent extends AppEvent {

  
  AppEvent$AboutEvent() {
  }
  
}
