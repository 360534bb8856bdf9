/*
 * Pairs a device node with a password string; its toString labels the output FW_LoginPDisk_Para.
 */
package com.dm.dmsdk.model;

public class FW_getPDiskQuestion_Return {
	public String devNode = "";
	public String password = "";

	@Override
	public String toString() {
		return "FW_LoginPDisk_Para [devNode=" + devNode + ", password="
				+ password + "]";
	}
}
