/*
 * Keeps one long-click listener for XLFile items in a static field. Code that registers it and
 * code that fires it then need not reference each other, and longClick forwards to whichever
 * listener was set last.
 */
package com.ixtavex.hidisk.downloadprovider.util;

import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

public class ClickHelper {
	private static final String TAG = "ClickHelper";

	public interface onXLFileLongClickListener {
		public void onLongClick(XLFile file, boolean bshowLongClickPop);
	}

	private static onXLFileLongClickListener fileLongClickListener = null;

	public static onXLFileLongClickListener getXLFileLongClickListener() {
		return fileLongClickListener;
	}

	public static void setXLFileLongClickListener(
			onXLFileLongClickListener listener) {
		fileLongClickListener = listener;
	}

	/**
	 * There is no null check here, so a listener must be set first. isRootDir is passed as the
	 * listener's bshowLongClickPop argument.
	 */
	public static void longClick(XLFile xlfile, boolean isRootDir) {
		fileLongClickListener.onLongClick(xlfile, isRootDir);
	}
}
