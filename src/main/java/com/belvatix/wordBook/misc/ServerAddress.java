/*
 * Rewrites a URL when the setting is present: the result is the base, a slash, the host, then the
 * raw path and raw query of the given URL.
 */
package com.belvatix.wordBook.misc;

import java.net.URI;

/**
 * The setting "wordbook.server" (a system property, e.g. http://127.0.0.1:8080) sends the app's
 * web requests to one server of that address, with the original host as the first path segment.
 * Unset, every address stays the code's own.
 */
public class ServerAddress {
	public static final String SETTING = "wordbook.server";

	public static String of(String url) {
		String base = System.getProperty(SETTING);
		if (base == null || base.length() == 0)
			return url;
		URI uri = URI.create(url);
		// With base B and a URL for host h, path /p and query q=1, the result is B/h/p?q=1.
		// Scheme, port, user info and fragment are dropped, and the path and query keep their
		// encoding.
		return base + "/" + uri.getHost() + uri.getRawPath()
				+ (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
	}
}
