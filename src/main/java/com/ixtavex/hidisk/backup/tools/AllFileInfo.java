/*
 * Mutable record of one local file or folder, filled through setters and read through the
 * IFileInfo getters; path is the only field outside that interface. Every field keeps its Java
 * default (null, false or 0) until set, so readers must allow for nulls.
 */
package com.ixtavex.hidisk.backup.tools;

import java.util.Date;

/**
 * 一个本地文件或目录的信息
 */
public class AllFileInfo implements IFileInfo {
	private String name;
	private boolean isFolder;
	private long size;
	private Date date;
	private String url;
	private String mimeType;
	private String path;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
