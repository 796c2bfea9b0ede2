package com.beltavia.app.tool;

import java.awt.Component;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.swing.JViewport;

/**
 * Tree-wide string and id helpers: the copyright line, text and file name tests, display text,
 * unique ids and version comparison.
 */
public final class CopyrightText {

	private CopyrightText() {
	}

	/**
	 * Returns the copyright line from the given first year to the current year, e.g.
	 * "Copyright (c) 2005-2024".
	 */
	public static String getCopyright(int firstYear) {
		return "Copyright (c) " + firstYear + "-" + Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * True if the text is not null and not empty.
	 */
	public static boolean hasText(String text) {
		return !isEmpty(text);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Tests the end of a file name or path, ignoring case: "FORM.QDF" ends with ".qdf". False for
	 * null.
	 */
	public static boolean endsWith(String text, String suffix) {
		return StringUtil.endsWithIgnoreCase(text, suffix);
	}

	/**
	 * True if the text ends with any of the suffixes, ignoring case.
	 */
	public static boolean endsWithAny(String text, String... suffixes) {
		for (String suffix : suffixes) {
			if (endsWith(text, suffix))
				return true;
		}
		return false;
	}

	/**
	 * Returns the extension without its dot, e.g. "pdf" for "a.pdf", or "" if there is none.
	 */
	public static String getExtension(String name) {
		String extension = StringUtil.getExtension(name);
		return extension.length() > 0 ? extension.substring(1) : extension;
	}

	/**
	 * Returns a regular expression that matches the extension (with its dot) at the end of the
	 * name, for replaceAll; with no extension it matches the empty end.
	 */
	public static String getExtensionPattern(String name) {
		return Pattern.quote(StringUtil.getExtension(name)) + "$";
	}

	/**
	 * Formats a description for a tooltip or help pane: HTML is kept as it is, other text is
	 * wrapped in html with '|', the broken bar and line feeds as line breaks.
	 */
	public static String toDisplayText(String text) {
		if (text == null || text.toLowerCase().startsWith("<html>"))
			return text;
		return "<html>" + text.replaceAll("[|\u00A6\n]", "<br>") + "</html>";
	}

	/**
	 * Returns a new unique id, e.g. "0A1B2C3D-...".
	 */
	public static String newId() {
		return new UuidGenerator().toString();
	}

	/**
	 * Compares dotted version numbers part by part as numbers; missing parts count as 0, so
	 * "1.8" equals "1.8.0" and "1.10" is after "1.9". Returns a negative number, zero or a positive
	 * number.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int n1 = i < parts1.length ? versionNumber(parts1[i]) : 0;
			int n2 = i < parts2.length ? versionNumber(parts2[i]) : 0;
			if (n1 != n2)
				return n1 < n2 ? -1 : 1;
		}
		return 0;
	}

	/**
	 * The leading digits of a version part ("7b" gives 7); none give 0.
	 */
	private static int versionNumber(String part) {
		String digits = part.trim().replaceAll("\\D.*", "");
		return digits.length() > 0 ? Integer.parseInt(digits) : 0;
	}

	/**
	 * Returns the viewport that holds the component: the component itself or its nearest
	 * ancestor that is a JViewport, or null.
	 */
	public static JViewport getViewport(Component component) {
		while (component != null && !(component instanceof JViewport)) {
			component = component.getParent();
		}
		return (JViewport) component;
	}
}
