/*
 * Builds cache keys by suffixing the URI, so "a.jpg" becomes "a.jpg_thumb" or "a.jpg_origi" and a
 * thumbnail and original of one URI never share a key.
 */
package cn.dm.longsys.library.imageloader.utils;

public class CacheKeyUtils {

	private static final String URI_AND_SIZE_SEPARATOR = "_";

	public static String generateThumbKey(String imageUri) {
		return new StringBuilder(imageUri).append(URI_AND_SIZE_SEPARATOR).append("thumb").toString();
	}
	
	public static String generateOriginalKey(String imageUri) {
		return new StringBuilder(imageUri).append(URI_AND_SIZE_SEPARATOR).append("origi").toString();
	}
}
