package com.beltavia.app.tool;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import com.beltavia.app.MainClass;

import unnamed.HttpConnector;
import unnamed.Resources;

/**
 * Looks for a newer version of the viewer. The update information is a properties file at the
 * address of the system property "snapform.update.url": "version" (e.g. 1.8.8), "page" (the release
 * page) and "jar" (the main jar of a patch update). Without that property no update information
 * is available.
 */
public class UpdateChecker {

	private static final Logger LOG = Logger.getLogger(UpdateChecker.class.getName());

	/** System property holding the address of the update information. */
	public static final String UPDATE_URL_PROPERTY = "snapform.update.url";

	private Properties info;

	/**
	 * Reads the update information; on failure, or with no address set, none is available.
	 */
	public void checkForUpdate() {
		info = null;
		String url = System.getProperty(UPDATE_URL_PROPERTY);
		if (url == null || url.trim().length() == 0) {
			LOG.info("No update information available: " + UPDATE_URL_PROPERTY + " is not set");
			return;
		}
		try (InputStream in = HttpConnector.openStream(url)) {
			Properties p = new Properties();
			p.load(in);
			info = p;
		} catch (Exception e) {
			LOG.log(Level.INFO, "No update information available from " + url, e);
		}
	}

	/**
	 * Tells whether the update information names a version above the running one.
	 */
	public boolean isNewerVersion() {
		return info != null && CopyrightText.compareVersions(info.getProperty("version", ""), getCurrentVersion()) > 0;
	}

	/**
	 * Tells whether the newer version only raises the third number and comes with a jar.
	 */
	public boolean isPatchUpdate() {
		if (!isNewerVersion() || info.getProperty("jar") == null) {
			return false;
		}
		int[] latest = parse(info.getProperty("version"));
		int[] current = parse(getCurrentVersion());
		return latest[0] == current[0] && latest[1] == current[1];
	}

	/**
	 * Downloads the jar of the patch update in a background thread and stores its path in the
	 * preference NEW_JAR, from which StandaloneGui swaps it in at the next start.
	 */
	public void downloadInBackground() {
		final String jarUrl = info.getProperty("jar");
		Thread thread = new Thread("update download") {
			@Override
			public void run() {
				try (InputStream in = HttpConnector.openStream(jarUrl)) {
					File jar = File.createTempFile(MainClass.APP_SHORT_NAME, ".jar");
					Streams.copyToFile(in, jar);
					Preferences.userRoot().node(MainClass.APP_SHORT_NAME).put("NEW_JAR", jar.getAbsolutePath());
				} catch (Exception e) {
					LOG.log(Level.WARNING, "Update download failed: " + jarUrl, e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Asks the user whether to get the newer version.
	 */
	public boolean askUpgrade() {
		String message = Resources.getString("Framework", "Upgrade.Available.text");
		return Dialogs.askConfirm(message, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Opens the release page of the newer version in the browser.
	 */
	public void openReleasePage() {
		BrowserLauncher.openUrl(info.getProperty("page"));
	}

	/**
	 * Tells the user that no update is ready.
	 */
	public void showNotReady() {
		Dialogs.showWarning(Resources.getString("Framework", "Upgrade.NotReady.text"));
	}

	private static String getCurrentVersion() {
		return MainClass.APP_FULL_VERSION.split(" ")[0];
	}

	/**
	 * "1.8.7" gives {1, 8, 7}; missing or non-numeric parts count as 0.
	 */
	private static int[] parse(String version) {
		int[] parts = new int[3];
		if (version != null) {
			String[] s = version.trim().split("\\.");
			for (int i = 0; i < parts.length && i < s.length; i++) {
				try {
					parts[i] = Integer.parseInt(s[i].trim());
				} catch (NumberFormatException e) {
					parts[i] = 0;
				}
			}
		}
		return parts;
	}
}
