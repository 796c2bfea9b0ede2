/*
 * Holds an ordered list of resource bundles in one static instance and looks up strings by trying
 * each bundle in turn. The icon and image helpers treat a found string as a class-path resource
 * path. They return null, with a logged warning, when the key, path or resource is missing.
 * loadBundles must run before any lookup, since the bundle array starts null.
 */
package unnamed;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class Resources2 {
	private static final Logger log = Logger.getLogger(Resources2.class.getName());

	private static final Resources2 INSTANCE = new Resources2();

	private ResourceBundle bundles[];

	private Resources2() {
	}

	public static void loadBundles(String names[]) {
		INSTANCE.bundles = new ResourceBundle[names.length];
		for (int i = 0; i < names.length; i++) {
			INSTANCE.bundles[i] = ResourceBundle.getBundle(names[i], Locale.getDefault(), Resources2.class.getClassLoader(), new PropertiesControl());
		}
	}

	public static String getString(String key) {
		String value = null;
		Exception e = null;
		// The first bundle that has the key wins, and only the last exception is logged if all
		// fail. With zero bundles, e stays null and the warning has no cause.
		for (int i = 0; i < INSTANCE.bundles.length; i++) {
			try {
				value = INSTANCE.bundles[i].getString(key);
				return value;
			} catch (Exception x) {
				e = x;
			}
		}
		log.log(Level.WARNING, "Missing resource for key: " + key, e);
		return null;
	}

	public static ImageIcon getIcon(String key) {
		String path = getString(key);
		if (path == null)
			return null;
		// A key found with an empty path is reported separately from a missing key.
		if (path.length() == 0) {
			log.warning(key + " has an empty path.");
			return null;
		}


		return createIcon(path);
	}

	public static URL getResource(String name) {
		return findResource(name, Resources2.class.getClassLoader());
	}

	public static URL findResource(String name, ClassLoader loader) {
		// The name goes to ClassLoader.getResource, so it is relative to the class-path root, with
		// no leading slash.
		URL url = loader.getResource(name);
		if (null == url) {
			log.warning(name + " not found.");
		}
		return url;
	}

	public static ImageIcon createIcon(String path) {
		URL url = getResource(path);
		return (null == url) ? null : new ImageIcon(url);
	}

	public static Image loadImage(String path) {
		URL url = getResource(path);
		if (url == null)
			return null;
		try {
			// ImageIO.read returns null for an unsupported format, and that null is passed on
			// without a log entry.
			return ImageIO.read(url);
		} catch (IOException e) {
			log.log(Level.WARNING, "Unable to read image: " + path, e);
			return null;
		}
	}

}
