/*
 * Serializable holder for update-check results, with public fields and matching getters and
 * setters. GetOTAupgradeTask's parser fills only status, newVersion, fwurl and updatecontent. The
 * other fields stay null, and versionFlag stays 0, unless the full constructor or the setters set
 * them.
 */
package com.telsaza.cgi;

import java.io.Serializable;

public class OTAupgrade implements Serializable{
	
	public OTAupgrade(){}
	
	/**
	 * Copies each argument into the field of the same meaning; delayTime and curVersion are kept
	 * as text.
	 */
	public OTAupgrade(String status,String newVersion,String fwurl,String updatecontent,String delayTime,String curVersion,int versionFlag){		
		this.status = status;
		this.newVersion = newVersion;
		this.fwurl = fwurl;
		this.updatecontent = updatecontent;
		this.delayTime = delayTime;
		this.curVersion = curVersion;
		this.versionFlag = versionFlag;
	}
	public String status;
	public String newVersion;
	public String fwurl;
	public String updatecontent;
	public String delayTime;
	public String curVersion;	
	public int versionFlag ;

	public int getVersionFlag() {
		return versionFlag;
	}

	public void setVersionFlag(int versionFlag) {
		this.versionFlag = versionFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getFwurl() {
		return fwurl;
	}

	public void setFwurl(String fwurl) {
		this.fwurl = fwurl;
	}

	public String getUpdatecontent() {
		return updatecontent;
	}

	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}
}
