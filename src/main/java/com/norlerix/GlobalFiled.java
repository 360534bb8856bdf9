/*
 * Holds one shared DeviceScan reference, null until code assigns it.
 */
package com.norlerix;

import com.valdavio.raop.DeviceScan;

public class GlobalFiled {
	public static DeviceScan mDeviceScan = null;
}
