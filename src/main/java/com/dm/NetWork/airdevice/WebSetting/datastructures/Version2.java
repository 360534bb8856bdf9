package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * The Version2 element; it carries no values.
 */
public class Version2 {
}
