/*
 * Mutable holder for a count, a node and a time, set by the constructor.
 */
package com.ixtavex.hidisk.backup.db;

public class LogContactBean {
	
	public int num;
	public int node;
	public long time;
	public LogContactBean(int num, int node, long time) {
		super();
		this.num = num;
		this.node = node;
		this.time = time;
	}

}
