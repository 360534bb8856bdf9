package com.dm.dmsdk.model;

/**
 * Whether the private disk is logged in: "true" or "false".
 */
public class FW_LoginPDiskState_Return {
	public String islogin = "";
}
