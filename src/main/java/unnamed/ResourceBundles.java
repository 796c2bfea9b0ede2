/*
 * Loads resource bundles through ResourceBundle.getBundle and, when the result is a
 * PropertyResourceBundle, wraps it in Utf8ResourceBundle so its values are reread as UTF-8. Other
 * bundle types pass through unchanged. The one-argument form uses the default locale and this
 * class's class loader.
 */
package unnamed;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public abstract class ResourceBundles {

    static final Logger LOGGER = Logger.getLogger(ResourceBundles.class.getName());

    public static final ResourceBundle getBundle(String baseName) {
        return wrapBundle(ResourceBundle.getBundle(baseName, Locale.getDefault(),
                ResourceBundles.class.getClassLoader()));
    }

    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        return wrapBundle(ResourceBundle.getBundle(baseName, locale, loader));
    }

    private static ResourceBundle wrapBundle(ResourceBundle bundle) {
        if (!(bundle instanceof PropertyResourceBundle)) {
            return bundle;
        }

        return new Utf8ResourceBundle((PropertyResourceBundle) bundle);
    }
}
