package com.dm.dmsdk.model;

/**
 * The access point the device has joined; status "0" means connected.
 */
public class FW_RemoteAP_Return {
	public String ssid = "";
	public String encrypt = "";
	public String channel = "";
	public String password = "";
	public String status = "";
	public String reserved = "";
}
