package com.norvinia.util;

import android.content.Context;

import java.io.File;

/**
 * The reader's checks on a remote file: its type and whether it is already in the cache.
 */
public class BackTools {

	public BackTools(Context context) {
	}

	/**
	 * The suffix of the URL's last path segment, lower case: "txt" for ".../a.TXT".
	 */
	public String getUrlFileTypeName(String url) {
		return FileHelper.getFileSuffix(url.substring(url.lastIndexOf('/') + 1));
	}

	/**
	 * Whether the file downloaded from url is already at path. The download only renames a file
	 * to path once it is whole, so one that exists is complete.
	 */
	public boolean webFileExist(String path, String url) {
		return new File(path).exists();
	}
}
