package com.dm.utils.old;

import android.webkit.MimeTypeMap;

import com.ixtavex.hidisk.downloadprovider.commonutil.FileUtil;

/**
 * The older home of the URL helper, which also names a file's MIME type.
 */
public class FileInfoUtils extends com.norvinia.util.FileInfoUtils {

	/** By the name's extension, e.g. "a.JPG" gives "image/jpeg"; "" when it is not known. */
	public static String mimeType(String name) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FileUtil.getFileSuffix(name));
		return type == null ? "" : type;
	}
}
