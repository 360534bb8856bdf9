/*
 * Plain message header of six public int fields, with toString printing each as name=value inside
 * brackets.
 */
package com.dm.dmsdk.pri.json.model;

public class BaseHeader {
	public int cmd;
	public int device;
	public int seq;
	public int appid;
	public int ver;
	public int code;
	@Override
	public String toString() {
		return "BaseHeader [cmd=" + cmd + ", device=" + device + ", seq="
				+ seq + ", appid=" + appid + ", ver=" + ver + ", code=" + code
				+ "]";
	}
	
}
