package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * Whether the device acts as a Wi-Fi client: "ON" or "OFF".
 */
public class Client {
	public String enable = "";
}
