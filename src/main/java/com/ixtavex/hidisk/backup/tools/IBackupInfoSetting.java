/*
 * Backup settings that can list descriptions of info backups; the listing may throw any Exception.
 */
package com.ixtavex.hidisk.backup.tools;

import com.ixtavex.hidisk.backup.model.AbstractBackupInfoDscreption;

import java.util.List;

public interface IBackupInfoSetting extends IBackupSetting {
	List<? extends AbstractBackupInfoDscreption> getBackupInfoDscreptionList() throws Exception;
}
