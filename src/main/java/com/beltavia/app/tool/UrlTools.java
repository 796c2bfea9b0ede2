package com.beltavia.app.tool;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text for URLs such as mailto links.
 */
public final class UrlTools {

	private UrlTools() {
	}

	/**
	 * UTF-8 percent encoding with spaces as "%20": "a b&c" gives "a%20b%26c".
	 */
	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * Like encode, but keeps the "/" separators of a path.
	 */
	public static String encodePath(String path) {
		return encode(path).replace("%2F", "/");
	}
}
