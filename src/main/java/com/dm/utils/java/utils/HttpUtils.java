package com.dm.utils.java.utils;

import com.norvinia.util.FileInfoUtils;

/**
 * URL编解码
 */
public class HttpUtils {
	/** Percent-encodes the URL as UTF-8; "/" and ":" stay, so "http://h/a b" gives "http://h/a%20b". */
	public static String encodeUrl(String url) {
		return FileInfoUtils.encodeUri(url);
	}

	/** Turns each "%XX" back into its UTF-8 text. */
	public static String decodeUrl(String url) {
		return FileInfoUtils.decodePercent(url);
	}
}
