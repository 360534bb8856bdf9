/*
 * Describes one disk as strings, each empty until set, so unset fields print blank.
 * parse_GetPDiskInfo fills it from a disk_info entry and turns non-string values into text with
 * String.valueOf. It does not assign used, so that field stays empty on that path.
 */
package com.dm.dmsdk.model;

public class FW_Storage {
	public String total = ""; // 获取总容量
	public String used = ""; // 已用容量
	public String free = ""; // 可用容量
	public String volume = ""; // 设备名称
	public String fstype = ""; // 文件系统类型
	public String rwState = ""; // 读写状态

	public String pid = "";
	public String vid = "";
	public String dir_name = "";
	public String is_format = "";
	public String diskType = "";
	public String dev_node = "";


	public String privateDiskEnable = "";
	public String privateDiskExist = "";

	@Override
	public String toString() {
		return "FW_Storage [total=" + total + ", used=" + used + ", free="
				+ free + ", volume=" + volume + ", fstype=" + fstype
				+ ", rwState=" + rwState + ", pid=" + pid + ", vid=" + vid
				+ ", dir_name=" + dir_name + ", is_format=" + is_format
				+ ", diskType=" + diskType + ", dev_node=" + dev_node
				+ ", privateDiskEnable=" + privateDiskEnable
				+ ", privateDiskExist=" + privateDiskExist + "]";
	}
}
