/*
 * Audio metadata attached to an upload as one of the IFileDetails kinds; the public fields are set
 * once by the constructor.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 音频详情，时长以秒计
 */
public class AudioDetails implements IFileDetails {
	public String title;
	public String album;
	public String artist;
	public String genre;
	/**
	 * In seconds.
	 */
	public int duration;
	public int bitrate;

	public AudioDetails(String title, String album, String artist, String genre, int duration,
			int bitrate) {
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.genre = genre;
		this.duration = duration;
		this.bitrate = bitrate;
	}
}
