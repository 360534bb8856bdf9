package com.ixtavex.hidisk.backup.tools;

import java.util.List;

/**
 * 文件备份的进度和结果
 */
public interface BackupFileListener {
	/**
	 * progress/max: the current file; current: its index of total; totalProgress/totalMax: bytes
	 * of the whole run.
	 */
	void onProgress(long progress, long max, int current, long totalProgress, long totalMax,
			int total, String fileName);

	/**
	 * The two lists hold the paths skipped for the 4 GB limit and for special symbols.
	 */
	void onCompleted(boolean result, int code, String message, List<String> moreThan4GList,
			List<String> containSpecialSymbolsList);
}
