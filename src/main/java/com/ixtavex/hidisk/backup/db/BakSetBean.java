/*
 * Plain holder for one disk's backup settings, with public fields that BakSetDBManager copies to
 * and from its table one column per field; the empty constructor is the one the manager fills
 * after a query.
 */
package com.ixtavex.hidisk.backup.db;

/**
 * One disk's backup settings, one row of baksetting. The switches are 1 (on) or 0 (off).
 */
public class BakSetBean {
	/**
	 * Row key: the manager finds, tests and updates rows by this value.
	 */
	public String mac;
	public int autoBak;
	public int bakContacts;
	public int bakImage;
	public int bakVideo;
	public String diskName;
	public String media_bak_folder;
	public String allStorage;
	public int bakOnOff;
	public int bakDisplay;

	public BakSetBean() {
	}

	public BakSetBean(String mac, int autoBak, int bakContacts, int bakImage, int bakVideo,
			String diskName, String media_bak_folder, String allStorage, int bakOnOff, int bakDisplay) {
		this.mac = mac;
		this.autoBak = autoBak;
		this.bakContacts = bakContacts;
		this.bakImage = bakImage;
		this.bakVideo = bakVideo;
		this.diskName = diskName;
		this.media_bak_folder = media_bak_folder;
		this.allStorage = allStorage;
		this.bakOnOff = bakOnOff;
		this.bakDisplay = bakDisplay;
	}
}
