/*
 * Finds strings and file paths that contain any of a fixed set of special characters, either in
 * one string or by walking a folder tree.
 */
package com.ixtavex.hidisk.backup.tools;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTools {

	/**
	 * 判断字符串是否包含特殊字符
	 */
	public static boolean isContainSpecialSymbols(String str) {
		// The set is ", |, *, ?, :, < and >. The backslash only escapes <, and / is absent, so
		// path separators never match.
		String regEx = "[\"|*?:\\<>]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Depth-first search. The folder's own path is checked first, then each entry name, and then
	 * subfolders are searched. Returns null when nothing matches or list() fails.
	 */
	public static String ScanningSpecialSymbols(File folder) {
		String fileName = null;
		// 目录路径
		if (isContainSpecialSymbols(folder.getAbsolutePath())) {
			fileName = folder.getAbsolutePath();
		} else {
			String[] filenames = folder.list();
			if (filenames != null)
			{
				for (String name : filenames) {
					File file = new File(folder, name);
					// 文件名称
					if (isContainSpecialSymbols(name)) {
						return file.getAbsolutePath();
					} else {
						if (file.isDirectory()) {
							fileName = ScanningSpecialSymbols(file);
							if (fileName != null) {
								return fileName;
							}
						}
					}
				}
			}

		}
		return fileName;
	}
}
