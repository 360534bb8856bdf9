package com.dm.utils.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64编解码
 */
public class Base64Util {
	/** Standard Base64 on one line, with padding. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Decodes the Base64 text and reads the bytes in the named charset. */
	public static String decode(String str, String charsetName) {
		return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName(charsetName));
	}
}
