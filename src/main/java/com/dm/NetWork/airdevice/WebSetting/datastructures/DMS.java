/*
 * The media server's settings, all held as strings that start empty.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's media server.
 */
public class DMS {
	public String name = "";
	public String path = "";
	public String status = "";
	public String enable = "";
}
