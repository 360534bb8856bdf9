package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * How the device reaches the Internet: value "0" wired, "1" wireless, "2" 3G (see SysInfo).
 */
public class WorkMode {
	public String workMode = "";
	public String reserved = "";
}
