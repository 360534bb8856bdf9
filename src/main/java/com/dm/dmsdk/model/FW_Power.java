package com.dm.dmsdk.model;

/**
 * The device's battery: percent and status (1 charging, 2 discharging, 3 low).
 */
public class FW_Power extends com.telsaza.cgi.Power {
}
