package com.dm.utils.common;

/**
 * 文件路径相关操作类
 */
public class FileUtil {
	/** The last part of a path or URL: the file's name. */
	public static String getFileNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The folder that holds the path, without a trailing '/'. */
	public static String getFileParentAbsolutePath(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}
}
