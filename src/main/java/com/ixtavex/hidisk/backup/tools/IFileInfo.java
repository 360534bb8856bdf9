/*
 * Read-only view of a file entry: name, folder flag, size, date, URL and MIME type.
 */
package com.ixtavex.hidisk.backup.tools;

import java.util.Date;

public interface IFileInfo {
	String getName();
	boolean getIsFolder();
	long getSize();
	Date getDate();
	String getUrl();
	String getMimeType();
}
