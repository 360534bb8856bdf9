package com.telsaza.cgi;

/**
 * 设备OTA信息: what the device's GetOTAInfo reports (custom code, firmware version code, mac,
 * version flag, seconds an upgrade takes), plus the phone's language for the OTA server query.
 * Values stay null until parsed.
 */
public class GetOTAInfo {
	public String customCode = null;
	public String versionCode = null;
	public String mac = null;
	public String versionflag = null;
	public String time = null;
	private String language = null;

	public String getCustomCode() {
		return customCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getMac() {
		return mac;
	}

	public String getVersionflag() {
		return versionflag;
	}

	public String getTime() {
		return time;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
