/*
 * The WebDAV service's settings, all held as strings that start empty.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's WebDAV service.
 */
public class WebDAV {
	public String user = "";
	public String password = "";
	public String port = "";
	public String path = "";
	public String status = "";
	public String enable = "";
}
