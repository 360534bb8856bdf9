package com.dm.dmsdk.model;

/**
 * The device's control-center version and private-protocol details, as text.
 */
public class FW_ControlCenterVersion_Return {
	public String internalDiskExist = "";
	public String long_con_port = "";
	public String short_con_port = "";
	public String OTB_enable = "";
	public String privateDiskEnable = "";
	public String privateDiskExist = "";
	public String version = "";
}
