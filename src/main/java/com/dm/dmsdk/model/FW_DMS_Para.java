package com.dm.dmsdk.model;

/**
 * Media server settings to set; status is sent as the on/off state.
 */
public class FW_DMS_Para {
	public String name = "";
	public String status = "";
}
