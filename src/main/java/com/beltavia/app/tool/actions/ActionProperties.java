package com.beltavia.app.tool.actions;

import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.StringUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import unnamed.Resources2;

/**
 * Loads properties like Name, LongDescription, SmallIcon, MnemonicIndex etc.
 * from resource bundles and applies them to an Action.
 * <p>
 * The bundle key consists of the action key and one of
 * the property keys label|tooltip|helptext|icon|icon.gray|accelerator|icon.menu
 */
public class ActionProperties {

    private static final Logger logger = Logger.getLogger(
            ActionProperties.class.getName());

    private ActionProperties() {
        // Overrides the default constructor to avoid instantiation.
    }

    /**
     * Applies all i18n information for a given bundle to the specified action.
     *
     * @param action          an action to be configured
     * @param bundles         the bundle to be used
     * @param fallbackBundles the fallbackBundle to bu used
     * @param key             a bundle key prefix
     */
    public static void applyResources(
            Action action,
            ResourceBundle[] bundles,
            ResourceBundle[] fallbackBundles,
            String key) {

        // Determine the action's name and mnemonic.
        String name = lookupResource(
        		bundles, fallbackBundles, key + "." + "label", key);
        // A missing or blank label falls back to the key, so the action still shows text.
        if (!StringUtil.isNotBlank(name)) {
            logger.warning(
                    "Action '" + key + "' is not defined in resources.");
            name = key;
        }

        // Only one trailing '&' is dropped before mnemonic handling, e.g. "Save&" becomes "Save"
        // with no mnemonic.
        if (name.endsWith("&"))
            name = name.substring(0, name.length() - 1);
        // Only the first '&' marks the mnemonic. For example, "&Open..." gives index 0, key 'O'
        // and name "Open...".
        int mnemonicIndex = findMnemonicIndex(name);
        // the mnemonic key is read from the text before the '&' is removed
        Integer mnemonicKey = findMnemonicKey(name, mnemonicIndex);
        name = stripMnemonic(name, mnemonicIndex);
        // Stored even when it is -1, which means no mnemonic.
        Integer mnemonicIndexValue = new Integer(mnemonicIndex);

        // Determine the short description
        String shortDescription =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "tooltip",
                    stripEllipsis(name));

        // Determine the long description
        String longDescription =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "helptext",
                    name);

        // Determine the icons
        String iconImageName =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "icon",
                    null);
        // A missing icon key leaves null, and that null is still put on the action below.
        ImageIcon icon = null == iconImageName ? null : loadIcon( iconImageName);
        
        String grayImageName =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "icon.gray",
                    null);
        ImageIcon grayIcon = null == grayImageName ? null : loadIcon( grayImageName);

        // Determine the accelerator information
        String accelerator =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "accelerator",
                    null);
        // Uses the KeyStroke string format, e.g. "control S". An unparsable value logs a warning
        // and yields null.
        KeyStroke keyStroke = parseAccelerator(key, accelerator);

        String menuIconImageName =
            lookupResource(
                    bundles,
                    fallbackBundles,
                    key + '.' + "icon.menu",
                    null);
        ImageIcon menuIcon = null == menuIconImageName ? null :
            	loadIcon( menuIconImageName);

        // Configure the action
        action.putValue(Action.NAME, name);
        // The tooltip defaults to the name without a trailing "..." ("Open..." gives "Open"). The
        // help text defaults to the plain name.
        action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        action.putValue(Action.LONG_DESCRIPTION, longDescription);

        // These values are put unconditionally, so a null replaces whatever the action held
        // before.
        action.putValue(Action.SMALL_ICON, icon);
        action.putValue("smallGrayIcon", grayIcon);

        action.putValue(Action.ACCELERATOR_KEY, keyStroke);
        action.putValue("mnemonicIndex", mnemonicIndexValue);
        action.putValue("smallMenuIcon", menuIcon);

        // Skipped when the label has no mnemonic, so any mnemonic already on the action is kept.
        if (mnemonicKey != null)
            action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
    }

    // Helper Code for Property Evaluation ---------------------------------

    private static int findMnemonicIndex(String text) {
        return text.indexOf('&');
    }

    private static String stripMnemonic(String text, int mnemonicIndex) {
        return (mnemonicIndex == -1)
            ? text
                : text.substring(0, mnemonicIndex)
                    + text.substring(mnemonicIndex + 1);
    }

    private static Integer findMnemonicKey(String text, int mnemonicIndex) {
        if (mnemonicIndex == -1)
            return null;
        // An '&' in last place gives no mnemonic key, though stripMnemonic still removes it.
        if (mnemonicIndex == text.length() - 1)
            return null;
        // The key is the code of the character after '&', in the case as written: "&open" gives
        // 'o'.
        return new Integer(text.charAt(mnemonicIndex + 1));
    }

    private static String stripEllipsis(String text) {
        return text.endsWith("...")
            ? text.substring(0, text.length() - "...".length())
                : text;
    }

    private static ImageIcon loadIcon(String resourceName) {
        return Resources2.createIcon( resourceName);
    }

    private static KeyStroke parseAccelerator(
            String key,
            String accelerator) {

        if (accelerator == null)
            return null;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator);
        if (keyStroke == null)
            logger.warning(
                    "Action "
                         + key
                         + " has an invalid accelerator "
                         + accelerator);
        return keyStroke;
    }

    /**
     * Looks up and answers a resource for a given key.
     * Checks the bundles and tries to find the value using the key.
     * If the key can't be found it checks the fallback bundles.
     *
     * If an OS specific value exists, it uses that value.
     *
     * @param bundles         the preferred bundles
     * @param fallbackBundles the fallback bundles
     * @param key             this key is used
     * @param defaultValue    is used if the key can't be found
     * @return the value for the given key
     */
    private static String lookupResource(
            ResourceBundle[] bundles,
            ResourceBundle[] fallbackBundles,
            String key,
            String defaultValue) {

        // On macOS, key + ".mac" is tried first in each bundle, and then the plain key in that
        // same bundle before the next bundle. For example, "open.label.mac" is tried before
        // "open.label".
        String macKey = key + ".mac";
        key = Utilities.IS_OS_MAC ? macKey : key;

        // Array order is priority. The first bundle holding the key wins, and all main bundles
        // come before any fallback bundle.
        for (int i = 0; i < bundles.length; i++) {
            ResourceBundle bundle = bundles[i];
            try {
                return bundle.getString(key);
            }
            catch (MissingResourceException e) {
                if (Utilities.IS_OS_MAC)
                    try {
                        // Removing the last 4 characters drops the ".mac" suffix again.
                        return bundle.getString((String) key.subSequence(0, key.length() - 4));
                    }
                    catch (MissingResourceException ie) {
                        //ignore, get next bundle
                    }
            }
        }

        for (int i = 0; i < fallbackBundles.length; i++) {
            ResourceBundle fallbackBundle = fallbackBundles[i];
            try {
                return fallbackBundle.getString(key);
            }
            catch (MissingResourceException e) {
                if (Utilities.IS_OS_MAC)
                    try {
                        return fallbackBundle.getString((String) key.subSequence(0, key.length() - 4));
                    }
                    catch (MissingResourceException ie) {
                        //ignore, get next bundle
                    }
            }
        }

        // Reached only when every bundle and fallback bundle misses. The result may be null for
        // icons and accelerator.
        return defaultValue;
    }

}
