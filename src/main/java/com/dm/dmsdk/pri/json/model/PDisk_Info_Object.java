/*
 * Wraps a list of PDisk_Info entries, each carrying path, filesystem and id strings, long sizes,
 * int codes and boolean state flags; the wrapper's toString includes each entry's own toString.
 */
package com.dm.dmsdk.pri.json.model;

import java.util.ArrayList;

public class PDisk_Info_Object {
	public ArrayList<PDisk_Info> disk_info;

	@Override
	public String toString() {
		return "PDisk_Info_Object [disk_info=" + disk_info + "]";
	}

	/**
	 * Declared as a non-static inner class, so each PDisk_Info instance is bound to an enclosing
	 * PDisk_Info_Object and cannot be created without one.
	 */
	public class PDisk_Info {
		public String disk;
		public String full_path;
		public String dev_node;
		public String fstype;
		public String pid;
		public String vid;
		public long total_size;
		public long free_size;
		public int hd_type;
		public int rw;
		public boolean is_format;
		public boolean enable;
		public boolean is_exist;
		@Override
		public String toString() {
			return "PDisk_Info [disk=" + disk + ", full_path=" + full_path
					+ ", dev_node=" + dev_node + ", fstype=" + fstype
					+ ", pid=" + pid + ", vid=" + vid + ", total_size="
					+ total_size + ", free_size=" + free_size + ", hd_type="
					+ hd_type + ", rw=" + rw + ", is_format=" + is_format
					+ ", enable=" + enable + ", is_exist=" + is_exist + "]";
		}
		
	}
}
