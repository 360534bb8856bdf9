package com.dm.dmsdk.model;

/**
 * The wired uplink: WiredMode PPPOE, DHCP or StaticIP with its values.
 */
public class FW_JoinWired {
	public String JoinWired_enable = "";
	public String JoinWired_flag = "";
	public String WiredMode = "";
	public String PPPOE_user = "";
	public String PPPOE_password = "";
	public String StaticIP_ip = "";
	public String StaticIP_mask = "";
	public String StaticIP_gateway = "";
	public String StaticIP_dns1 = "";
	public String StaticIP_dns2 = "";
}
