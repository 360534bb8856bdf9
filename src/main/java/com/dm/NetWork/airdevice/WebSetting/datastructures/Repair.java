package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The repair state the device reports inside Storage.
 */
public class Repair {
	public String repair_state = "";
}
