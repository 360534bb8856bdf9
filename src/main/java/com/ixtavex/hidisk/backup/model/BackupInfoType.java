/*
 * Kinds of information that can be backed up; contacts is the only one.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 备份的信息种类
 */
public enum BackupInfoType {
	CONTACTS
}
