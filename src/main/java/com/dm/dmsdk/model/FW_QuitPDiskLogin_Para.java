package com.dm.dmsdk.model;

/**
 * Logs the private disk on devNode out.
 */
public class FW_QuitPDiskLogin_Para {
	public String devNode = "";
}
