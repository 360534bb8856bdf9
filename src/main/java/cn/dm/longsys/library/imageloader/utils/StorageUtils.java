package cn.dm.longsys.library.imageloader.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

	private StorageUtils() {
	}

	/** The app's cache folder: on external storage when it is mounted and writable, else internal. */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}
