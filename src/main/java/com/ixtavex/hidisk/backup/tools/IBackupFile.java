/*
 * A file backup job that carries its settings, a BackupFileListener and its BackupFileType.
 */
package com.ixtavex.hidisk.backup.tools;

public interface IBackupFile extends IBackup, IBackupFileSetting {
	void setBackupFileListener(BackupFileListener backupFileListener);
	BackupFileType getBackupFileType();
}
