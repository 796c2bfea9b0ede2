package com.beltavia.app.tool;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Shows the wait cursor over the current frame or a given component while work runs. Calls come
 * in pairs: start, then stop.
 */
public final class BusyCursor {

	private BusyCursor() {
	}

	/** Shows the wait cursor over the current frame. */
	public static void start() {
		start(AppState.getFrame());
	}

	/** Restores the cursor of the current frame. */
	public static void stop() {
		stop(AppState.getFrame());
	}

	/** Shows the wait cursor over the component; null does nothing. */
	public static void start(Component component) {
		if (component != null)
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** Restores the default cursor of the component; null does nothing. */
	public static void stop(Component component) {
		if (component != null)
			component.setCursor(Cursor.getDefaultCursor());
	}
}
