/*
 * Video metadata attached to an upload as one of the IFileDetails kinds; public fields are set
 * once by the constructor, with duration in seconds.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 视频详情，时长以秒计
 */
public class VideoDetails implements IFileDetails {
	public int width;
	public int height;
	public String codec;
	public int duration;
	public int bitrate;

	public VideoDetails(int width, int height, String codec, int duration, int bitrate) {
		this.width = width;
		this.height = height;
		this.codec = codec;
		this.duration = duration;
		this.bitrate = bitrate;
	}
}
