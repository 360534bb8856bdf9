package com.ixtavex.hidisk.downloadprovider.commonutil;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	/** True when the file itself is a symbolic link (its parent folder may be one too). */
	public static boolean isSymlink(File file) throws IOException {
		File parent = file.getParentFile();
		File canonicalDir = parent == null ? null : parent.getCanonicalFile();
		File inCanonicalDir = canonicalDir == null ? file : new File(canonicalDir, file.getName());
		return !inCanonicalDir.getCanonicalFile().equals(inCanonicalDir.getAbsoluteFile());
	}

	/** The text after the name's last '.', lower case; "" when there is none. */
	public static String getFileSuffix(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
