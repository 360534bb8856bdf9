package com.norvinia.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Percent-encoding of the device's WebDAV URLs and paths.
 */
public class FileInfoUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String HEX = "0123456789ABCDEF";
	private static final String KEPT = "-._~/:";

	/**
	 * Percent-encodes a URL or a path as UTF-8. Letters, digits, "-._~", "/" and ":" stay, and so
	 * does a "%XX" already there, so encoding twice gives the same string: "http://h/a b%20c.txt"
	 * becomes "http://h/a%20b%20c.txt".
	 */
	public static String encodeUri(String uri) {
		if (uri == null) {
			return null;
		}
		byte[] bytes = uri.getBytes(UTF8);
		StringBuilder sb = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b < 0x80 && (Character.isLetterOrDigit(b) || KEPT.indexOf(b) >= 0 || b == '%' && isEscape(bytes, i))) {
				sb.append((char) b);
			} else {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
			}
		}
		return sb.toString();
	}

	/**
	 * Turns each "%XX" back into its byte and reads the bytes as UTF-8; a "%" without two hex
	 * digits after it stays as it is.
	 */
	public static String decodePercent(String str) {
		if (str == null) {
			return null;
		}
		byte[] bytes = str.getBytes(UTF8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && isEscape(bytes, i)) {
				out.write(Character.digit(bytes[i + 1], 16) << 4 | Character.digit(bytes[i + 2], 16));
				i += 2;
			} else {
				out.write(bytes[i]);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static boolean isEscape(byte[] bytes, int i) {
		return i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
	}
}
