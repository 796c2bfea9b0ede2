package com.apple.eawt;

/**
 * Base of the application events; the events are the top-level AppEvent$... classes.
 */
public abstract class AppEvent {

  AppEvent() {
  }

}
