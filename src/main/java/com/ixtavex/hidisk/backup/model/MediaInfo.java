package com.ixtavex.hidisk.backup.model;

/**
 * 一张图片或一个视频(type 同 MFile)
 */
public class MediaInfo {
	public String path;
	public int type;

	public MediaInfo(String path, int type) {
		this.path = path;
		this.type = type;
	}
}
