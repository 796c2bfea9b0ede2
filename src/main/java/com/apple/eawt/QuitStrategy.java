package com.apple.eawt;

/**
 * How the application quits; passed to Application.setQuitStrategy.
 */
public enum QuitStrategy {
}
