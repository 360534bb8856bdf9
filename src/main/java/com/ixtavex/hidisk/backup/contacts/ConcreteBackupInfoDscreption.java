/*
 * Pairs a BackupLog with the device name, total and date held by the base description class, and
 * renders them as one XML-like Description tag. All accessors except the backupLog pair only
 * delegate to the base class.
 */
package com.ixtavex.hidisk.backup.contacts;

import com.ixtavex.hidisk.backup.model.AbstractBackupInfoDscreption;
import com.ixtavex.hidisk.backup.model.BackupInfoType;
import com.ixtavex.hidisk.backup.model.BackupLog;

import java.util.Date;

public class ConcreteBackupInfoDscreption extends AbstractBackupInfoDscreption{

	/**
	 * It is set by the constructor and read by toDscreptionFormat.
	 */
	private BackupLog backupLog;



	public ConcreteBackupInfoDscreption(BackupInfoType backupInfoType,String deviceName, String total,Date date,BackupLog backupLog){
		super(backupInfoType, deviceName, total,date) ;
		this.backupLog = backupLog;
	}
	
	public BackupLog getBackupLog() {
		return backupLog;
	}

	public void setBackupLog(BackupLog backupLog) {
		this.backupLog = backupLog;
	}

	@Override
	public String getDeviceName() {
		return super.getDeviceName();
	}

	@Override
	public void setDeviceName(String deviceName) {
		super.setDeviceName(deviceName);
	}

	@Override
	public String getTotal() {
		return super.getTotal();
	}

	@Override
	public void setTotal(String total) {
		super.setTotal(total);
	}
	@Override
	public Date getDate() {
		return super.getDate();
	}

	@Override
	public void setDate(Date date) {
		super.setDate(date);
	}
	
	/**
	 * backupLog must be non-null here, because its toString is called directly. The result is each
	 * field appended to one line in turn; for example, a log, device "A1" and total "5" give
	 * "<Description BackupLog=...DeviceName=A1 Total=5 Date=.../>", with the date in Date.toString
	 * form.
	 */
	@Override
	public String toDscreptionFormat() {
		StringBuffer buffer = new StringBuffer();
		buffer = buffer.append("<Description ");
		buffer = buffer.append("BackupLog=").append(backupLog.toString());
		buffer = buffer.append("DeviceName=").append(getDeviceName());
		buffer=buffer.append(" Total=").append(getTotal());
		buffer=buffer.append(" Date=").append(getDate());
		buffer=buffer.append("/>");
		return buffer.toString();
	}

	 
 
}
