/*
 * Base for file backup tasks: keeps the context for subclasses and stores the listener given
 * through IBackupFile so that subclasses can report through getBackupFileListener.
 */
package com.ixtavex.hidisk.backup.tools;

import android.content.Context;

/**
 * 文件备份任务的基类，保存其监听
 */
public abstract class AbstractBackupFile implements IBackupFile {
	protected Context context;
	/**
	 * Null until setBackupFileListener is called.
	 */
	private BackupFileListener backupFileListener;

	public AbstractBackupFile(Context context) {
		this.context = context;
	}

	@Override
	public void setBackupFileListener(BackupFileListener backupFileListener) {
		this.backupFileListener = backupFileListener;
	}

	public BackupFileListener getBackupFileListener() {
		return backupFileListener;
	}
}
