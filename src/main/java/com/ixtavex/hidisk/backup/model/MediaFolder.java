/*
 * One phone album in the backup picker: its media list, name, path and hash are fixed at
 * construction, and only the selected flag changes, through setSelected.
 */
package com.ixtavex.hidisk.backup.model;

import java.util.ArrayList;

/**
 * 手机上的一个相册：其中的图片和视频，是否选中备份
 */
public class MediaFolder {
	private ArrayList<MediaInfo> mediaInfoList;
	private String folderName;
	private boolean selected;
	private long parentHash;
	private String folderPath;

	public MediaFolder(ArrayList<MediaInfo> mediaInfoList, String folderName, boolean selected,
			long parentHash, String folderPath) {
		this.mediaInfoList = mediaInfoList;
		this.folderName = folderName;
		this.selected = selected;
		this.parentHash = parentHash;
		this.folderPath = folderPath;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it change this folder's
	 * contents.
	 */
	public ArrayList<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public long getParentHash() {
		return parentHash;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
