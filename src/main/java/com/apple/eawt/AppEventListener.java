package com.apple.eawt;

import java.util.EventListener;

/**
 * Marker for listeners added with Application.addAppEventListener.
 */
public interface AppEventListener extends EventListener {
}
