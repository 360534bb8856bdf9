package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * One scanned access point. Every field is a string and defaults to empty rather than null, so
 * toString never prints "null" for unset fields.
 */
public class AP {
	public String name = "";
	public String channel = "";
	public String encrypt = "";
	/**
	 * tkip_aes  : (wep) not use
	 * wpa_tkip_aes  : (wpa)  0:not use   1:tikp    2:aes
	 * wpa2_tkip_aes : (wpa2) 0:not use   1:tikp    2:aes
	 */
	public String tkip_aes = "";
	public String wpa_tkip_aes = "";
	public String wpa2_tkip_aes = "";
	public String rssi = "";
	public String password = "";
	public String mac = "";
	
	/**
	 * 0: no login  1:login
	 */
	public String record = "";

	@Override
	public String toString() {
		return "AP [name=" + name + ", channel=" + channel + ", encrypt="
				+ encrypt + ", wpa_tkip_aes=" + wpa_tkip_aes
				+ ", wpa2_tkip_aes=" + wpa2_tkip_aes + ", tkip_aes="
				+ tkip_aes + ", rssi=" + rssi + ", password=" + password
				+ ", mac=" + mac + ", record=" + record + "]";
	}
	
	
}
