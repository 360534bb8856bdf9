package com.dm.dmsdk.model;

/**
 * Private disk login: the disk's device node and its password.
 */
public class FW_LoginPDisk_Para {
	public String devNode = "";
	public String password = "";
}
