/*
 * The SAMBA share's settings, all held as strings, each starting as an empty string.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's SAMBA share.
 */
public class SAMBA {
	public String user = "";
	public String password = "";
	public String port = "";
	public String path = "";
	public String status = "";
	public String anonymous_en = "";
	public String enable = "";
}
