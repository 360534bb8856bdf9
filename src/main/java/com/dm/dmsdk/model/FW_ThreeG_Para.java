package com.dm.dmsdk.model;

/**
 * 3G dial settings to set.
 */
public class FW_ThreeG_Para {
	public String dialnumber = "";
	public String apnmode = "";
	public String apn = "";
	public String username = "";
	public String password = "";
}
