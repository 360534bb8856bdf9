package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The Upgrade element; it carries no values.
 */
public class Upgrade {
}
