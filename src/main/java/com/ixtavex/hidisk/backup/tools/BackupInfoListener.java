/*
 * Callback for contact backup and recovery: progress reported as progress out of max, then the
 * result.
 */
package com.ixtavex.hidisk.backup.tools;

/**
 * 信息(联系人)备份和恢复的进度和结果；code 见 NotifyCompletedInfo
 */
public interface BackupInfoListener {
	void onProgress(long progress, long max);

	void onCompleted(boolean result, int code, String message);
}
