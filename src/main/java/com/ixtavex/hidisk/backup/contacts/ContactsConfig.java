/*
 * Keeps one contacts backup record. The count goes to the parent constructor as text (42 becomes
 * "42") while an int copy and the md5 stay here; time and phone model are read back through the
 * parent's getDate and getMobileType.
 */
package com.ixtavex.hidisk.backup.contacts;

import java.util.Date;

/**
 * 一次联系人备份的记录(desc.db 的一行)：时间、条数、手机型号和U盘上的数据文件名
 */
public class ContactsConfig extends ContactBackupInfoDescription {

	private int contactsNum;
	private String md5;

	public ContactsConfig(String deviceId, Date time, int contactsNum, String phoneModel,
			String dataFileName, String md5) {
		super(deviceId, time, String.valueOf(contactsNum), phoneModel, dataFileName);
		this.contactsNum = contactsNum;
		this.md5 = md5;
	}

	public Date getTime() {
		return getDate();
	}

	public int getContactsNum() {
		return contactsNum;
	}

	public String getPhoneModel() {
		return getMobileType();
	}

	/** The fingerprint of the contacts saved, to tell an unchanged phone book. */
	public String getMd5() {
		return md5;
	}
}
