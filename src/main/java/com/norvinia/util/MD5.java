package com.norvinia.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new IllegalStateException(e);
		}
	}
}
