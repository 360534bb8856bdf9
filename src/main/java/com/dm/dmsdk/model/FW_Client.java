package com.dm.dmsdk.model;

/**
 * Whether the device acts as a Wi-Fi client: "ON" or "OFF".
 */
public class FW_Client {
	public String enable = "";
}
