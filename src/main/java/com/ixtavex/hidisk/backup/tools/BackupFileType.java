/*
 * Kinds of file backup; a directory backup is the only one.
 */
package com.ixtavex.hidisk.backup.tools;

/**
 * 文件备份的种类
 */
public enum BackupFileType {
	Dir
}
