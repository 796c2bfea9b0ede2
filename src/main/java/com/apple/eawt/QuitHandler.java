package com.apple.eawt;

/**
 * The handler answers the request through the response.
 */
public interface QuitHandler {

  void handleQuitRequestWith(AppEvent$QuitEvent event, QuitResponse response);

}
