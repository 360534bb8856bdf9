/*
 * A disk offered for backup; its total byte count is held as text.
 */
package com.ixtavex.hidisk.backup.model;

/**
 * 一个可以备份的磁盘：名称和总字节数
 */
public class BakStorageInfo {
	public String storageName;
	public String storageByte;
}
