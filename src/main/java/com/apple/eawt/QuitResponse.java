package com.apple.eawt;

/**
 * Handed to a QuitHandler with each quit request.
 */
public class QuitResponse {

  QuitResponse() {
  }

}
