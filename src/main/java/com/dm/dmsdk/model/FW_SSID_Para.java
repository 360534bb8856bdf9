package com.dm.dmsdk.model;

/**
 * The device's own access point to set.
 */
public class FW_SSID_Para {
	public String name = "";
	public String encrypt = "";
	public String password = "";
}
