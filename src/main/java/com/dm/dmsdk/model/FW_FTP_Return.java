/*
 * Holds the FTP account, port, share path and flags, all as text that defaults to empty.
 */
package com.dm.dmsdk.model;

/**
 * The device's FTP service.
 */
public class FW_FTP_Return {
	public String user = "";
	public String password = "";
	public String port = "";
	public String path = "";
	public String status = "";
	public String anonymous_en = "";
	public String enable = "";
}
