package com.telsaza.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * @Description: 字符串的 MD5（32 位小写十六进制），用于以 url 命名下载的固件文件
 */
public class MD5 {

	/**
	 * A missing MD5 algorithm is passed on to the caller as the checked exception.
	 */
	public static String getMD5(String s) throws NoSuchAlgorithmException {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			bytes = s.getBytes();
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Two digits per byte keep leading zeros, so 16 digest bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
