/*
 * Value object wrapping one file path, one row of the file_path column the manager reads and
 * writes.
 */
package com.ixtavex.hidisk.backup.db;

public class AlreadyBakMediaBean {
	public String filePath;

	public AlreadyBakMediaBean(String filePath) {
		super();
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return "AlreadyBakMediaBean [filePath=" + filePath + "]";
	}
}
