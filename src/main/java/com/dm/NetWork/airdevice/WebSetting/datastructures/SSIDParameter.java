package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's own access point, as the SSID element carries it. Fields default to empty strings.
 */
public class SSIDParameter {
	public String name = "";
	public String encrypt = "";
	public String channel = "";
	public String password = "";
	public String mac = "";
	public String encrypt_len = "";
	public String format = "";
	public String reserved = "";
}
