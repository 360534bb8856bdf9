package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * One dynamic DNS provider inside the DDNS element.
 */
public class DDNS_ISP {
	public String name = "";
	public String domain = "";
	public String user = "";
	public String password = "";
	public String status = "";
	public String enable = "";
}
