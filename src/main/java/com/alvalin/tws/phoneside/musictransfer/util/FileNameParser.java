package com.alvalin.tws.phoneside.musictransfer.util;

public class FileNameParser {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The last non-empty segment of the url's path, without query or fragment; for a url with
	 * no such segment, a name made from the url's hash.
	 */
	public static String parseFileName(String url) {
		if (isEmpty(url)) {
			return url;
		}
		String path = url.replaceFirst("[?#].*$", "");
		String[] segments = path.split("/");
		for (int i = segments.length - 1; i >= 0; i--) {
			if (segments[i].length() > 0 && !segments[i].endsWith(":")) {
				return segments[i];
			}
		}
		return Integer.toHexString(url.hashCode());
	}
}
