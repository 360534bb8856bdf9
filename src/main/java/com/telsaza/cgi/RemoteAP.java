/*
 * Serializable holder for one remote access point's settings and state as strings, all null until
 * set.
 */
package com.telsaza.cgi;

import java.io.Serializable;

public class RemoteAP implements Serializable {
	public String ssid = null;
	public String encrypt = null;
	public String rssi = null;
	public String speed = null;
	public String channel = null;
	public String password = null;
	public String status = null;
}
