/*
 * A file or folder offered for backup, with its name, path, url and a selection flag; only the
 * path can be read back.
 */
package com.ixtavex.hidisk.backup.tools;

/**
 * 一个可以备份的文件或目录，以及是否选中
 */
public class BackupFileDir {
	private String name;
	private String path;
	private String url;
	private boolean selected;

	public BackupFileDir(String name, String path, String url, boolean selected) {
		this.name = name;
		this.path = path;
		this.url = url;
		this.selected = selected;
	}

	public String getPath() {
		return path;
	}
}
