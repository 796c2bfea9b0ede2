/*
 * Wraps a PropertyResourceBundle and turns each string value back into its ISO-8859-1 bytes, then
 * decodes those bytes as UTF-8. Text that was read one byte per character becomes the intended
 * characters.
 */
package unnamed;

import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

class Utf8ResourceBundle extends ResourceBundle {

    PropertyResourceBundle delegate;

    Utf8ResourceBundle(PropertyResourceBundle delegate) {
        this.delegate = delegate;
    }

    @Override
    public Enumeration getKeys() {
        return delegate.getKeys();
    }

    @Override
    protected Object handleGetObject(String key) {
        String value = (String) delegate.handleGetObject(key);
        if (value == null) {
            return null;
        }

        try {
            // Values are also trimmed. A failure is logged and returns null, which ResourceBundle
            // treats as a missing key.
            return new String(value.trim().getBytes("ISO-8859-1"), "UTF-8");
        } catch (Throwable t) {
            ResourceBundles.LOGGER.log(Level.WARNING, "Unexpected.", t);
            return null;
        }
    }
}
