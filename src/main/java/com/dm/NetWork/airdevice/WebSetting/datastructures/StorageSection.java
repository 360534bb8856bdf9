package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * One volume of the device's storage, as a Section element inside Storage carries it. Sizes are
 * the device's text ("3.2GB"); total_byte is the total in bytes.
 */
public class StorageSection {
	public String total = "";
	public String used = "";
	public String free = "";
	public String rwState = "";
	public String pid = "";
	public String vid = "";
	public String volume = "";
	public String fstype = "";
	public long total_byte = 0;
}
