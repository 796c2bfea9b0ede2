/*
 * Callback type for Preferences requests, which implementers receive through handlePreferences.
 */
package com.apple.eawt;

public interface PreferencesHandler {

  void handlePreferences(AppEvent$PreferencesEvent event);

}
