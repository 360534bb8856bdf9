package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's answer to a request: status "true" or "false", the seconds until a change takes
 * effect (null when the device names none) and a text.
 */
public class Return {
	public String status = "";
	public String delay = null;
	public String text = "";
}
