/*
 * Describes one remote access point as public string fields, all empty except add_network, which
 * starts at "0". It is Serializable, so it can pass through Java serialization, and toString
 * prints every field.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class RemoteAP implements Serializable{
	public String ssid = "";
	public String  encrypt = "";
	public String channel = "";
	public String password = "";
	public String status = "";
	public String reserved = "";
	public String tkip_aes = "";
	public String mac = "";
	public String rssi = "";
	public String add_network = "0";
	
	@Override
	public String toString() {
		return "RemoteAP [ssid=" + ssid + ", channel=" + channel
				+ ", password=" + password + ", encrypt=" + encrypt
				+ ", status=" + status + ", reserved=" + reserved
				+ ", tkip_aes=" + tkip_aes + ", mac=" + mac + ", rssi=" + rssi
				+ ", add_network=" + add_network + "]";
	}
	
	
}
