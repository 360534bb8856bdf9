/*
 * Base description of one information backup: its kind, device name, count and date, all
 * changeable through setters after construction. Subclasses supply toDscreptionFormat, the text
 * form of the description.
 */
package com.ixtavex.hidisk.backup.model;

import java.util.Date;

/**
 * 一次备份的描述：种类、设备名、条数和时间
 */
public abstract class AbstractBackupInfoDscreption {
	private BackupInfoType backupInfoType;
	private String deviceName;
	/**
	 * Kept as text, not a number: a count of 42 is stored as "42".
	 */
	private String total;
	private Date date;

	public AbstractBackupInfoDscreption(BackupInfoType backupInfoType, String deviceName,
			String total, Date date) {
		this.backupInfoType = backupInfoType;
		this.deviceName = deviceName;
		this.total = total;
		this.date = date;
	}

	public BackupInfoType getBackupInfoType() {
		return backupInfoType;
	}

	public void setBackupInfoType(BackupInfoType backupInfoType) {
		this.backupInfoType = backupInfoType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Each subclass decides the text layout; the base class never calls this itself.
	 */
	public abstract String toDscreptionFormat();
}
