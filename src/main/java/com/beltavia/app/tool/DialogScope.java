package com.beltavia.app.tool;

import java.awt.EventQueue;
import java.awt.Frame;

/**
 * Brackets a modal dialog that runs outside the event thread: the current frame takes no input
 * between enter and exit.
 */
public final class DialogScope {

	private DialogScope() {
	}

	/** Disables the current frame. */
	public static void enter() {
		setFrameEnabled(false);
	}

	/** Enables the current frame again. */
	public static void exit() {
		setFrameEnabled(true);
	}

	private static void setFrameEnabled(final boolean enabled) {
		final Frame frame = AppState.getFrame();
		if (frame != null)
			EventQueue.invokeLater(() -> frame.setEnabled(enabled));
	}
}
