package com.beltavia.app.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * String helpers. The null-safe tests (isBlank, isNotBlank, startsWith, startsWithIgnoreCase,
 * endsWithIgnoreCase, containsIgnoreCase, right) come from commons-lang StringUtils.
 */
public class StringUtil extends StringUtils {

	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	/**
	 * Returns the extension of the last path element with its dot, e.g. ".qdf" for
	 * "dir/form.qdf", or "" if the name has none.
	 */
	public static String getExtension(String path) {
		int dot = path.lastIndexOf('.');
		int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return dot > separator ? path.substring(dot) : "";
	}

	/**
	 * Inserts "_" and the number before the extension: "form.qdf" and 2 give "form_2.qdf".
	 */
	public static String addNumberSuffix(String name, int number) {
		String extension = getExtension(name);
		return name.substring(0, name.length() - extension.length()) + "_" + number + extension;
	}

	/**
	 * Capitalizes each word and lowercases the rest: "hELLO world" gives "Hello World".
	 */
	public static String toTitleCase(String text) {
		return WordUtils.capitalizeFully(text);
	}

	/**
	 * Returns the e-mail addresses found in the text, in order.
	 */
	public static String[] findEmails(String text) {
		List<String> found = new ArrayList<String>();
		Matcher m = EMAIL.matcher(text);
		while (m.find()) {
			found.add(m.group());
		}
		return found.toArray(new String[0]);
	}
}
