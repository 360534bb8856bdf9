package com.dm.dmsdk.model;

/**
 * How the device reaches the Internet: "0" wired, "1" wireless, "2" 3G.
 */
public class FW_WorkMode {
	public String workMode = "";
	public String reserved = "";
}
