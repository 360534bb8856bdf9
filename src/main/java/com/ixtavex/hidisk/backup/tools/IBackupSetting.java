/*
 * Base of the backup settings interfaces: a single boolean backup state with a getter and a
 * setter.
 */
package com.ixtavex.hidisk.backup.tools;

public interface IBackupSetting {
	boolean getBackupState();

	void setBackupState(boolean value);
}
