package com.dm.dmsdk.model;

/**
 * The device's media server.
 */
public class FW_DMS_Return {
	public String name = "";
	public String path = "";
	public String status = "";
	public String enable = "";
}
