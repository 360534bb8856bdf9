package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * Holds the AddNetwork flag as a "0" or "1" string, used both for reading and for setting.
 */
public class AddNetwork {
	/**
	 * get 0: disable 1:enable set 0: disable 1:enable
	 */
	public String enable;
}
