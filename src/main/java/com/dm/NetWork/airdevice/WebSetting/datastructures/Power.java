package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The device's battery, the same percent and status (1 charging, 2 discharging, 3 low) as the
 * firmware part reads.
 */
public class Power extends com.telsaza.cgi.Power {
}
