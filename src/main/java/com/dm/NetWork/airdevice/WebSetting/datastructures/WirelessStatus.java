package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The WirelessStatus element; it carries no values.
 */
public class WirelessStatus {
}
