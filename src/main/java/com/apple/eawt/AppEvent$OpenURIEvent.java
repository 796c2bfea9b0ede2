/*
 * Event carrying one URI, set at construction and returned by getURI.
 */
package com.apple.eawt;

import java.net.URI;

public class AppEvent$OpenURIEvent extends AppEvent {

  
  final URI uri;

  AppEvent$OpenURIEvent(URI uri) {
    this.uri = uri;
  }

  public URI getURI() {
    return this.uri;
  }
  
}
