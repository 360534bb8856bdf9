package com.dm.dmsdk.model;

/**
 * The access point the device is to join.
 */
public class FW_RemoteAP_Para {
	public String ssid = "";
	public String encrypt = "";
	public String channel = "";
	public String password = "";
	public String reserved = "";
	public String tkip_aes = "";
	public String mac = "";
}
