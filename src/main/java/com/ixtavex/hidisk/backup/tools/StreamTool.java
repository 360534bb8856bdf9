package com.ixtavex.hidisk.backup.tools;

import java.io.File;

public class StreamTool {
	/** Makes the folder and its parents if missing; true when the folder exists afterwards. */
	public static boolean ensureFilePathExist(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
