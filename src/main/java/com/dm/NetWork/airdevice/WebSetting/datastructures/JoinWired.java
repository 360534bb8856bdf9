package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The wired uplink: JoinWired enable/flag, and which of PPPOE, DHCP or StaticIP (WiredMode) with its values.
 */
public class JoinWired {
	public String JoinWired_enable = "";
	public String JoinWired_flag = "";
	public String WiredMode = "";
	public String user = "";
	public String password = "";
	public String ip = "";
	public String mask = "";
	public String gateway = "";
	public String dns1 = "";
	public String dns2 = "";
}
