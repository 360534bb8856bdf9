package com.dm.dmsdk.model;

/**
 * Asks whether the private disk on devNode is logged in.
 */
public class FW_LoginPDiskState_Para {
	public String devNode = "";
}
