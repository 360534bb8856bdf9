/*
 * One backup's item count and time in milliseconds, printable through toString.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 一次备份的记录：条数和时间(毫秒)
 */
public class BackupLog {
	public int num;
	public long time;

	@Override
	public String toString() {
		return "num=" + num + " time=" + time + " ";
	}
}
