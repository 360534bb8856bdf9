/*
 * Holds the MAC string of a remote access point to forget.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class ForgetWifiInfo {
	/**
	 * remote ap info mac
	 */
	public String mac;
	
	public ForgetWifiInfo(String mac) {
		this.mac = mac;
	}
	
	public ForgetWifiInfo() {
		
	}
}
