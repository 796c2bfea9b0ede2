/*
 * Converts the proxy port field's text to an Integer and back. One to six digits parse to their
 * value and anything else gives 0, while a null value shows as empty text.
 */
package unnamed;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

class ProxyPortFormatter extends JFormattedTextField.AbstractFormatter {

	final ProxySettingsDialog owner;

	ProxyPortFormatter(ProxySettingsDialog proxySettingsDialog) {
		owner = proxySettingsDialog;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value != null ? String.valueOf(value) : ""; //$NON-NLS-1$
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// For example 8080 gives 8080, while 1234567 or abc gives 0.
		if (Pattern.matches("\\d{1,6}", text)) { //$NON-NLS-1$
			return Integer.valueOf(text);
		} else {
			return new Integer(0);
		}
	}
}
