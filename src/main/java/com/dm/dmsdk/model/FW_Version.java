package com.dm.dmsdk.model;

/**
 * Firmware versions the device reports.
 */
public class FW_Version {
	public String fw1 = "";
	public String fw2 = "";
}
