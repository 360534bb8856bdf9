/*
 * Holds seven public String fields, which toString prints in declaration order; since every field
 * is a String, including the port ones, callers must parse any numeric or flag value themselves.
 */
package com.dm.dmsdk.pri.json.model;

public class ControlVer {
	public String process_ver;
	public String internal_disk_exist;
	public String private_enable;
	public String private_exist;
	public String OTB_enable;
	public String short_con_port;
	public String long_con_port;
	@Override
	public String toString() {
		return "ControlVer [process_ver=" + process_ver
				+ ", internal_disk_exist=" + internal_disk_exist
				+ ", private_enable=" + private_enable + ", private_exist="
				+ private_exist + ", OTB_enable=" + OTB_enable
				+ ", short_con_port=" + short_con_port + ", long_con_port="
				+ long_con_port + "]";
	}
	
	
}
