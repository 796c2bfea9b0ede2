package com.beltavia.app.tool;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import com.beltavia.app.interfaces.ISnapformModule;

import unnamed.HttpConnector;

/**
 * All state is static, so it is shared by everything loaded through the same class loader.
 */
public class AppState {
	
	private final static Logger log = Logger.getLogger(AppState.class.getName()); 
	
	private static String appVersion;
	
	/**
	 * Current parent component
	 */
	private static Component parentComponent;

	/**
	 * Title shown on dialogs
	 */
	private static String title;
	
	/**
	 * Path prefixed to resource bundle names
	 */
	private static String toolPath;

	/**
	 * Log file
	 */
	private static File logFile;
	
	/**
	 * Application Preferences
	 */	
	private static Preferences preferences;
	
	/**
	 * Custom connection factory should be used
	 */	
	private static boolean useCustomConnections = false;
	
	/**
	 * Offline mode enabled
	 */
	private static boolean offline = false;

	private static boolean enabled = false;

	/**
	 * Factory for creating connections
	 */
	private static ConnectionFactory connectionFactory;

	/**
	 * Host module the viewer runs in, if any
	 */
	private static ISnapformModule module;
	
	private AppState () {
		
	}

	public static void setModule(ISnapformModule module) {
		AppState.module = module;
	}
	

	public static Frame getFrame () {
		// Returns null when no parent is set or when the parent is some other component.
		return parentComponent instanceof Frame ? (Frame)parentComponent : null;
	}

	public static void setParentComponent(Component parentComponent) {
		AppState.parentComponent = parentComponent;
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		AppState.title = title;
	}
	
	public static String getToolPath() {
		return toolPath;
	}

	/**
	 * A fixed prefix that does not depend on toolPath.
	 */
	public static String getPackagePrefix() {
		return "com/beltavia/sfplatform/";
	}


	public static void setToolPath(String toolPath) {
		AppState.toolPath = toolPath;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		AppState.appVersion = appVersion;
	}

	public static File getLogFile() {
		return logFile;
	}

	public static void setLogFile(File logFile) {
		AppState.logFile = logFile;
	}

	public static boolean isUseCustomConnections() {
		return useCustomConnections;
	}


	public static void setUseCustomConnections(boolean useCustomConnections) {
		AppState.useCustomConnections = useCustomConnections;
	}


	public static boolean isOffline() {
		return offline;
	}


	public static void setOffline(boolean offline) {
		AppState.offline = offline;
	}

	
	/**
	 * Preferences could be null if never set
	 *
	 * @return preferences or null
	 */
	public static Preferences getPreferences() {
		return preferences;
	}


	public static void setPreferences(Preferences preferences) {
		AppState.preferences = preferences;
	}

	
	/**
	 * Open URL connection.
	 *
	 * @param url URL to connect to
	 * @return established connection or null
	 */
	public static URLConnection openConnection(String url) {
		// The custom factory is used only when the flag is on and a factory has been set;
		// otherwise HttpConnector opens the connection. Any Throwable is logged and null is
		// returned, so callers must handle null.
		try {
			return 	isUseCustomConnections() && connectionFactory != null 
				? connectionFactory.openConnection(url)
				: HttpConnector.open(url);
		}
		catch (Throwable th) {
			log.log(Level.WARNING, "Unable to create URL connection: " + url, th);
			
		}
		return null;
	}

	public static void setConnectionFactory(ConnectionFactory connectionFactory) {
		AppState.connectionFactory = connectionFactory;
	}


	public static boolean isEnabled() {
		return enabled;
	}


}
