package com.beltavia.app.tool;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens web addresses in the browser and files in their desktop application, through
 * java.awt.Desktop or, where that is not supported or fails, the xdg-open command.
 */
public final class BrowserLauncher {

	private static final Logger LOG = Logger.getLogger(BrowserLauncher.class.getName());

	private BrowserLauncher() {
	}

	/** Opens the web address in the browser. */
	public static void open(String url) {
		openUrl(url);
	}

	/** Opens the web address in the browser. */
	public static void openUrl(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			LOG.log(Level.FINE, "Desktop could not browse " + url, e);
		}
		xdgOpen(url);
	}

	/** Opens the file in the application the desktop registers for it. */
	public static void open(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return;
			}
		} catch (Exception e) {
			LOG.log(Level.FINE, "Desktop could not open " + file, e);
		}
		xdgOpen(file.getAbsolutePath());
	}

	private static void xdgOpen(String target) {
		try {
			new ProcessBuilder("xdg-open", target).start();
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Unable to open " + target, e);
		}
	}
}
