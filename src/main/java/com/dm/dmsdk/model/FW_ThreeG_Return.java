/*
 * Holds the 3G link's state, dial number, APN settings, login and operator, all as text that is
 * empty by default.
 */
package com.dm.dmsdk.model;

/**
 * The device's 3G uplink.
 */
public class FW_ThreeG_Return {
	public String enable = "";
	public String status = "";
	public String dialnumber = "";
	public String apnmode = "";
	public String apn = "";
	public String username = "";
	public String password = "";
	public String operator = "";
}
