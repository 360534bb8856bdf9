/*
 * Holds a private disk's total capacity, partition type, disk type and up to four partition
 * capacities as strings, each empty by default, and prints them through toString.
 */
package com.dm.dmsdk.model;

public class FW_PDiskStorage_Return {
	String totalCap = ""; // 获取总容量
	String partType = ""; // 分割类型
	String diskType = ""; // 硬件类型
	String cap1 = ""; // 第一个分区容量
	String cap2 = ""; // 第二个分区容量
	String cap3 = ""; // 第三个分区容量
	String cap4 = ""; // 第四个分区容量

	@Override
	public String toString() {
		return "FW_PDiskStorage_Return [totalCap=" + totalCap + ", partType="
				+ partType + ", diskType=" + diskType + ", cap1=" + cap1
				+ ", cap2=" + cap2 + ", cap3=" + cap3 + ", cap4=" + cap4 + "]";
	}
}
