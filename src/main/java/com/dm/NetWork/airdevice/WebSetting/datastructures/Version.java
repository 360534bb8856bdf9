package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * Firmware versions the device reports.
 */
public class Version {
	public String fw1 = "";
	public String fw2 = "";
}
