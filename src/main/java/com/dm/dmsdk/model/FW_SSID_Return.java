/*
 * Holds the access point's name, security, channel, password, MAC and format as text, with every
 * field empty until assigned.
 */
package com.dm.dmsdk.model;

/**
 * The device's own access point.
 */
public class FW_SSID_Return {
	public String name = "";
	public String encrypt = "";
	public String channel = "";
	public String password = "";
	public String mac = "";
	public String reserved = "";
	public String encrypt_len = "";
	public String format = "";
}
