/*
 * Holds a battery percentage and a status as strings, with the three status codes as constants;
 * both fields start empty, not null.
 */
package com.telsaza.cgi;

public class Power {
	public static final String Charging ="1";
	public static final String Discharging="2";
	public static final String Low_power="3";
	
	public String percent = "";
	public String status = "";

	@Override
	public String toString() {
		return "FW_Power [percent=" + percent + ", status=" + status + "]";
	}
}
