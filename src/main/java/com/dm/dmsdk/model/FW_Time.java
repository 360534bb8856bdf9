package com.dm.dmsdk.model;

/**
 * The device clock to set: value and zone.
 */
public class FW_Time {
	public String value = "";
	public String zone = "";
}
