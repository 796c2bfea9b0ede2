package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import com.beltavia.app.tool.AppState;

/**
 * Provides access to internationalized messages.
 * 
 * <p>
 * {@link Resources} provides method for accessing
 * {@link java.util.ResourceBundle}s of interna- tionalized Messages. Moreover
 * a method for localizing date format patterns is available.
 */
public final class Resources {

    /** The logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(Resources.class.getName());

    /** Singleton instance of <code>Resources</code>. */
    private static final Resources INSTANCE = new Resources();

    /** Stores all already loaded or requested <code>ResourceBundle</code>s. */
    private HashMap bundles;

    /** The locale used to load the bundles. */
    private Locale locale;

    /** Prevents external instantiation. */
    private Resources() {
        bundles = new HashMap();
        locale = Locale.getDefault();
    }

    /**
     * Loads and returns the localized <code>ResourceBundle</code> for the
     * specified baseName and the current Locale.
     * 
     * @param baseName
     *            name of the bundle (without *.properties).
     * @return The <code>ResourceBundle</code> for the specified baseName.
     */
    public static ResourceBundle getBundle(String baseName) {
        // Bundles are cached per baseName and loaded with the locale taken when the singleton was
        // created. Later changes to the default locale are not picked up.
        if (!INSTANCE.bundles.containsKey(baseName)) {
            loadBundle(baseName, INSTANCE.locale);
        }
        return (ResourceBundle) INSTANCE.bundles.get(baseName);
    }

    /**
     * Returns a localized String for the specified key in the given
     * <code>ResourceBundle</code>.
     * 
     * @param key
     *            The key of the internationalized String.
     * @param baseName
     *            Name of the <code>ResourceBundle</code>.
     * @return A localized string for the specified key.
     */
    public static String getString(String baseName, String key) {
        // If the key is missing, this placeholder is returned and logged as a warning, so the UI
        // shows the key instead of failing.
        String text = "[MISSING RESOURCE: '" + key + "']";
        ResourceBundle bundle = getBundle(baseName);
        if (bundle != null) {
            try {
                text = bundle.getString(key);
            } catch (MissingResourceException e) {
                LOGGER.warning(text);
            }
        }
        return text;
    }

    /**
     * Loads the <code>ResourceBundle</code>s with the specified
     * <code>baseName</code>s and the given <code>locale</code>.
     * 
     * @param baseName
     *            Name of the ResourceBundles.
     * @param locale
     *            <code>Locale</code>.
     */
    private static void loadBundle(String baseName, Locale locale) {
        ResourceBundle bundle;
        // Falls back to the package prefix if no bundle exists for the version prefix
        try {
            // The version-prefixed bundle is tried first, then the package-prefixed one. If both
            // are missing, the exception reaches the caller and nothing is cached.
            bundle =
            ResourceBundles.getBundle(AppState.getToolPath() + baseName, locale, Resources.class
                    .getClassLoader());
        } catch (MissingResourceException me) {
            bundle =
            ResourceBundles.getBundle(AppState.getPackagePrefix() + baseName, locale, Resources.class
                .getClassLoader());
        }

        INSTANCE.bundles.put(baseName, bundle);
    }

    // date format
    public static String formatDate(String strDate) {
        // The resource text supplies the day, month and year letters in that order and needs at
        // least three characters. For example, with "abc" the input "dd/mm/yyyy" becomes
        // "aa/bb/cccc".
        String dateFormat = Resources.getString("VectorForms", "QFDateInputField.FormatChar.text");

        final char[] dateformat = dateFormat.toCharArray();
        // Upper-cased so that d, m and y match too. Every other letter is also returned
        // upper-cased.
        final char[] indate = strDate.toUpperCase().toCharArray();

        StringBuffer outdate = new StringBuffer();
        for (int n = 0; n < indate.length; n++) {
            // 3 ist die max. Anzahl an Zeichen die zur Zeit benutzt werden
            // und werden auf die von der Resource Datei verwendeten gemappt.
            switch (indate[n]) {
            case 'D':
                outdate.append(dateformat[0]);
                break;
            case 'M':
                outdate.append(dateformat[1]);
                break;
            case 'Y':
                outdate.append(dateformat[2]);
                break;
            default:
                outdate.append(indate[n]);
            }
        }
        return outdate.toString();
    }
}
