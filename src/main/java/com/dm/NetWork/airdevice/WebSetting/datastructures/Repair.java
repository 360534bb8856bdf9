package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The disk's repair state the device reports inside Storage: "normal", "repairing" or a fault.
 */
public class Repair {
	public String repair_state = "";

	public String getRepair_state() {
		return repair_state;
	}
}
