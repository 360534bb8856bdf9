package com.dm.dmsdk.model;

/**
 * FTP settings to set; status is sent as the on/off state.
 */
public class FW_FTP_Para {
	public String password = "";
	public String anonymous_en = "";
	public String status = "";
}
