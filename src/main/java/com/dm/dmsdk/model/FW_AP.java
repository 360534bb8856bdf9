package com.dm.dmsdk.model;

/**
 * One access point the device sees (device settings).
 */
public class FW_AP {
	public String name = "";
	public String channel = "";
	public String encrypt = "";
	public String tkip_aes = "";
	public String rssi = "";
	public String mac = "";
}
