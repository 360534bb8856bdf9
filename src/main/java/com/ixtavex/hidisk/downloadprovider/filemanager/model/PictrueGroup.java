/*
 * A plain holder for one folder's pictures. The full constructor copies the given list's elements
 * into picGroup, and getPicGroup hands out that live list, so changes made through it show here.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个目录里的图片：目录名、路径和目录id(FileDB 的 PARENTID)
 */
public class PictrueGroup {

	public ArrayList<XLFile> picGroup = new ArrayList<XLFile>();
	public String folderName;
	public String parentPath;
	/**
	 * Stays at -1, the value FileDB.getParentId gives when no row lies in a folder, unless the
	 * constructor sets an id.
	 */
	public long folderId = -1;
	public long lastModify;
	public boolean selected = false;
	public int location = XLFile.LOCATION_LOCAL;

	public PictrueGroup() {
	}

	public PictrueGroup(List<XLFile> pics, String folderName, String parentPath, long folderId,
			long lastModify, boolean selected, int location) {
		picGroup.addAll(pics);
		this.folderName = folderName;
		this.parentPath = parentPath;
		this.folderId = folderId;
		this.lastModify = lastModify;
		this.selected = selected;
		this.location = location;
	}

	public ArrayList<XLFile> getPicGroup() {
		return picGroup;
	}

	public long getFolderId() {
		return folderId;
	}
}
