/*
 * Holds a bookmark's id, name, position and time, filled only through its setters.
 */
package com.norvinia.domain;

/**
 * 书签: one row of the bookmark table.
 */
public class BookMarkVO {
	private int id;
	private String bookmarkName;
	/** 书签位置 */
	private int skipBytes;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	public void setSkipBytes(int skipBytes) {
		this.skipBytes = skipBytes;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
