/*
 * One image or video by path and type; both values are fixed at construction.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 一张图片或一个视频(type 同 MFile)
 */
public class MediaInfo {
	private String path;
	private int type;

	public MediaInfo(String path, int type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}
}
