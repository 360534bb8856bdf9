package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The Version2 element: its fw1 and fw2 attributes.
 */
public class Version2 {
	public String fw1 = "";
	public String fw2 = "";
}
