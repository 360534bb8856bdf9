package com.ixtavex.hidisk.downloadprovider.util;

import java.io.File;

public class FileUtil {
	/** Deletes a file; true when it is gone. */
	public static boolean deleteFile(File file) {
		return file.delete() || !file.exists();
	}

	/**
	 * Removes an empty folder, trying up to five times, since a folder just emptied may still be
	 * held for a moment.
	 */
	public static boolean rmdirFiveCycles(File dir) {
		for (int i = 0; i < 5; i++) {
			if (dir.delete() || !dir.exists()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static boolean renameFolder(File from, File to) {
		return !to.exists() && from.renameTo(to);
	}
}
