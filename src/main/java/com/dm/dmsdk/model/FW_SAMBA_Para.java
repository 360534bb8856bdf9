package com.dm.dmsdk.model;

/**
 * SAMBA settings to set; status is sent as the on/off state.
 */
public class FW_SAMBA_Para {
	public String password = "";
	public String anonymous_en = "";
	public String status = "";
}
