/*
 * Plain holder for one update notice: the disk's mac, the server and current firmware version
 * codes, and the versionFlag that NotifyDB stores alongside them.
 */
package com.ixtavex.hidisk.newnotify.db;

public class NotifyBean {
	public String mac;
	public String newFwVersionCode;
	public String curFwVersionCode;
	public int versionFlag; // app和固件升级   1：app有新版本   2：rom有新版本

	public NotifyBean() {
	}

	public NotifyBean(String mac, String newFwVersionCode, String curFwVersionCode,int versionFlag) {
		super();
		this.mac = mac;
		this.newFwVersionCode = newFwVersionCode;
		this.curFwVersionCode = curFwVersionCode;
		this.versionFlag=versionFlag;
	}

	/**
	 * versionFlag is left out of the text.
	 */
	@Override
	public String toString() {
		return "NotifyBean [mac=" + mac + ", newFwVersionCode=" + newFwVersionCode + ", curFwVersionCode="
				+ curFwVersionCode + "]";
	}

}
