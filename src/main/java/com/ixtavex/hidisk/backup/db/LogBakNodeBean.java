/*
 * Mutable holder for four values (type, node, time and last_rcd_time), set together by the
 * constructor.
 */
package com.ixtavex.hidisk.backup.db;

public class LogBakNodeBean {

	public int type;
	public int node;
	public long time;
	public long last_rcd_time;

	public LogBakNodeBean(int type, int node, long time, long last_rcd_time) {
		super();
		this.type = type;
		this.node = node;
		this.time = time;
		this.last_rcd_time = last_rcd_time;
	}

}
