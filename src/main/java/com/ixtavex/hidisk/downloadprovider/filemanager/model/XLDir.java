/*
 * A directory entry built on XLFile that adds an entry count, an SD-card-root flag and a content
 * type that defaults to OTHER.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

public class XLDir extends XLFile {

	@Override
	public XLFile initByFilePath(String fp) {
		return super.initByFilePath(fp);
	}

	public int mCount;
	public boolean mIsSDCardPath = false;

	public static final String[] SPECIAL_DIR_NAMES = { "camera", "picture",
			"screenshot" };

	public enum DirType {
		PICTRUE, VIDEO, AUDIO, DOC, OTHER
	}

	public DirType mDirType = DirType.OTHER;

	@Override
	public String toString() {
		return super.toString() + " count:" + mCount;
	}

	@Override
	public void setPath(String orignPath, String name) {
		if (orignPath.endsWith("/")) {
			mPath = orignPath + name;
		} else {
			mPath = orignPath + "/" + name;
		}
	}
}
