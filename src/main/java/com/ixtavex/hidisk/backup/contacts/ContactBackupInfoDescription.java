/*
 * Describes a contacts backup: the backup type is always CONTACTS, and the description adds the
 * phone model and the name of the remote data file.
 */
package com.ixtavex.hidisk.backup.contacts;

import com.ixtavex.hidisk.backup.model.AbstractBackupInfoDscreption;
import com.ixtavex.hidisk.backup.model.BackupInfoType;

import java.util.Date;

public class ContactBackupInfoDescription extends AbstractBackupInfoDscreption {

	private String mobileType = null;
	private String dataFileNameRemote = null;

	/**
	 * The device id fills the base class's device-name slot and the contact count fills its total
	 * slot.
	 */
	public ContactBackupInfoDescription(String deviceId, Date time, String contactsNum, String mobileType, String dataFileNameRemote) {
		super(BackupInfoType.CONTACTS, deviceId, contactsNum, time);
		this.dataFileNameRemote = dataFileNameRemote;
		this.mobileType = mobileType;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getDataFileNameRemote() {
		return dataFileNameRemote;
	}

	public void setDataFileNameRemote(String dataFileNameRemote) {
		this.dataFileNameRemote = dataFileNameRemote;
	}

	/**
	 * No description text is produced, so callers receive null from this type.
	 */
	@Override
	public String toDscreptionFormat() {
		return null;
	}
}
