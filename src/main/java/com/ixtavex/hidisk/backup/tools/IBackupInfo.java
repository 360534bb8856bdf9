/*
 * An info backup job with its settings. It reports a BackupInfoStatus, accepts a
 * BackupInfoListener, and recovers from a given description in a given RecoverMode.
 */
package com.ixtavex.hidisk.backup.tools;

import com.ixtavex.hidisk.backup.model.AbstractBackupInfoDscreption;
import com.ixtavex.hidisk.backup.model.BackupInfoStatus;
import com.ixtavex.hidisk.backup.model.RecoverMode;

public interface IBackupInfo extends IBackup, IBackupInfoSetting {
	BackupInfoStatus getBackupInfoStatus();
	void setBackupInfoListener(BackupInfoListener backupInfoListener);
	void recover(RecoverMode recoverMode, AbstractBackupInfoDscreption backupInfoDscreption);
}
