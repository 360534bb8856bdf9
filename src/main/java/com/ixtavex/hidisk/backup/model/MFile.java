/*
 * Describes one phone media file for backup. Its type, size, name, paths, parent hash and album
 * folder are fixed at construction; only remoteUrl changes, starting null and set through
 * setRemoteUrl once the file's address on the disk is known.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 手机媒体库中的一个文件(type 1 图片, 0 视频)及其在U盘上的备份地址
 */
public class MFile {
	private int type;
	private long size;
	private String name;
	private String path;
	private String parentPath;
	private long parentHash;
	private String folderName;
	/**
	 * Null until setRemoteUrl is called; the only field that can change after construction.
	 */
	private String remoteUrl;

	public MFile(int type, long size, String name, String path, String parentPath,
			long parentHash, String folderName) {
		this.type = type;
		this.size = size;
		this.name = name;
		this.path = path;
		this.parentPath = parentPath;
		this.parentHash = parentHash;
		this.folderName = folderName;
	}

	public int getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public long getParentHash() {
		return parentHash;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
