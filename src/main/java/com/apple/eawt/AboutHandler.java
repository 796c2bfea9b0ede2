/*
 * Callback type for About requests, which implementers receive through handleAbout.
 */
package com.apple.eawt;

public interface AboutHandler {

  void handleAbout(AppEvent$AboutEvent event);

}
