package com.dm.utils.java.utils;

import com.dm.utils.common.FileUtil;

/**
 * 文件路径相关操作类
 */
public class FileUtils {
	/** The last part of a path: "/a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(String path) {
		return FileUtil.getFileNameFromPath(path);
	}
}
