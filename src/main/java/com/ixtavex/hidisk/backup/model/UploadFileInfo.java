/*
 * Carries one file waiting to be uploaded: its local path and name, size, type, MIME type, dates,
 * parent folder, media details and destination uri. Every field is set once by the constructor,
 * and only the uri can be read back.
 */
package com.ixtavex.hidisk.backup.model;

import java.util.Date;

/**
 * 一个待上传的文件：本地文件、所在目录和U盘上的地址(uri)
 */
public class UploadFileInfo {
	private String name;
	private long size;
	private String path;
	private int fileType;
	private String mimeType;
	private Date date;
	private String uri;
	private String localPath;
	private String parentName;
	private Date parentDate;
	/**
	 * One of the IFileDetails kinds: audio, video, image or other.
	 */
	private IFileDetails fileDetails;

	public UploadFileInfo(String name, long size, String path, int fileType, String mimeType,
			Date date, String uri, String localPath, String parentName, Date parentDate,
			IFileDetails fileDetails) {
		this.name = name;
		this.size = size;
		this.path = path;
		this.fileType = fileType;
		this.mimeType = mimeType;
		this.date = date;
		this.uri = uri;
		this.localPath = localPath;
		this.parentName = parentName;
		this.parentDate = parentDate;
		this.fileDetails = fileDetails;
	}

	/** The remote address the file is uploaded to. */
	public String getUri() {
		return uri;
	}
}
