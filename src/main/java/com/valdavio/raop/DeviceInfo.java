package com.valdavio.raop;

/**
 * One device found by discovery: its name, address and port, and the properties it announces
 * (ssid, sport = the short protocol port, mac, uid).
 */
public class DeviceInfo {

	public String name;
	public String ipAddr;
	public String ssid;
	public String sport;
	public String mac;
	public int port;
	public String uid;

	public DeviceInfo(String name, String ipAddr, String ssid, String sport, String mac, int port, String uid) {
		this.name = name;
		this.ipAddr = ipAddr;
		this.ssid = ssid;
		this.sport = sport;
		this.mac = mac;
		this.port = port;
		this.uid = uid;
	}

	public String getMac() {
		return mac;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public int getPort() {
		return port;
	}

	public String getSsid() {
		return ssid;
	}
}
