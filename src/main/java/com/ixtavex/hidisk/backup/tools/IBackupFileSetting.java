/*
 * Backup settings extended with the list of backup directories and a boolean-returning
 * per-directory setter that takes a show flag.
 */
package com.ixtavex.hidisk.backup.tools;

import java.util.List;

public interface IBackupFileSetting extends IBackupSetting {
	List<BackupFileDir> getBackupFileDirs();
	boolean setBackupFileDir(BackupFileDir fileDir,boolean show);
}
