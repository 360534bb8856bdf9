package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The 3G uplink, as the G3 element carries it.
 */
public class ThreeG {
	public String enable = "";
	public String status = "";
	public String dialnumber = "";
	public String apnmode = "";
	public String apn = "";
	public String username = "";
	public String password = "";
	public String operator = "";
}
