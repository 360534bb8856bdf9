package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The Halt element; it carries no values.
 */
public class Halt {
}
