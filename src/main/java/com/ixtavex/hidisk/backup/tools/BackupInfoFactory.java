package com.ixtavex.hidisk.backup.tools;

import android.content.Context;

import com.ixtavex.hidisk.backup.contacts.BackupInfoContactsImpl;
import com.ixtavex.hidisk.backup.model.BackupInfoType;

/**
 * 按种类创建信息备份任务
 */
public class BackupInfoFactory {
	/**
	 * listener may be null when only the list of backups is wanted.
	 */
	public static IBackupInfo getInstance(BackupInfoType type, Context context,
			BackupInfoListener listener) {
		switch (type) {
		case CONTACTS:
		default:
			return new BackupInfoContactsImpl(context, listener);
		}
	}
}
