/*
 * Describes one file or folder entry as a fixed value: the constructor sets all six final fields
 * once, and the getters only read them back. The getters hand out the same Date objects passed to
 * the constructor, so changing one from outside also changes this entry. toString labels its
 * output FWResource.
 */
package com.dm.dmsdk.model;

import java.util.Date;

public class FW_Resource {
	private final Date creationTime;
	private final Date modifiedTime;
	private final boolean isDir;
	private final String name;
	private final long contentLength;
	private final String path;

	public FW_Resource(Date creationTime, Date modifiedTime, boolean isDir,
			String name, long contentLength, String path) {
		super();
		this.creationTime = creationTime;
		this.modifiedTime = modifiedTime;
		this.isDir = isDir;
		this.name = name;
		this.contentLength = contentLength;
		this.path = path;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public boolean isDir() {
		return isDir;
	}

	public String getName() {
		return name;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "FWResource [creation=" + creationTime + ", modified="
				+ modifiedTime + ", isDir=" + isDir + ", name=" + name
				+ ", contentLength=" + contentLength + ", path=" + path + "]";
	}

}
