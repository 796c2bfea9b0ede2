/*
 * Makes ResourceBundle lookups read properties files through a UTF-8 reader; class-format bundles
 * still go to the default Control. Resources2 passes it to each getBundle call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

// Reads .properties bundles as UTF-8
class PropertiesControl extends ResourceBundle.Control {
	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
			boolean reload) throws IllegalAccessException, InstantiationException, IOException {
		if (!format.equals("java.properties")) {
			return super.newBundle(baseName, locale, format, loader, reload);
		}

		// For example, base name "msg" with locale fr_FR gives "msg_fr_FR", then the resource
		// "msg_fr_FR.properties".
		String bundleName = toBundleName(baseName, locale);
		String resourceName = toResourceName(bundleName, "properties");

		InputStream stream = loader.getResourceAsStream(resourceName);

		// Try-with-resources closes the reader, and with it the stream, once parsing ends.
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
