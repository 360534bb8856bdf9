/*
 * States of an information backup task: idle, backing up, or recovering.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 信息备份任务的状态
 */
public enum BackupInfoStatus {
	IDLE, BACKUP, RECOVER
}
