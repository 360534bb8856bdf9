package com.norvinia.object;

/**
 * One page of a text file, in decoded characters: where it starts and how many it holds.
 */
public class Page {
	/** 本页之前的字符数 */
	private long totalCharsSkip;
	/** 本页的字符数 */
	private int curPageChars;

	public Page(long totalCharsSkip, int curPageChars) {
		this.totalCharsSkip = totalCharsSkip;
		this.curPageChars = curPageChars;
	}

	public long getTotalCharsSkip() {
		return totalCharsSkip;
	}

	public int getCurPageChars() {
		return curPageChars;
	}
}
