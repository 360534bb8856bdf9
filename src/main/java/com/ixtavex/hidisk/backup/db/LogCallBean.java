/*
 * Mutable holder for call totals: a total plus in, out and missed counts, the first and last
 * record times, a node and a time, all set by one constructor in that order. Nothing checks that
 * the three counts add up to the total.
 */
package com.ixtavex.hidisk.backup.db;

public class LogCallBean {
	
	public int total_num;
	public int call_in_num;
	public int call_out_num;
	public int call_missed_num;
	public long first_rcd_time;
	public long last_rcd_time;
	public int node;
	public long time;
	public LogCallBean(int total_num, int call_in_num, int call_out_num,
			int call_missed_num, long first_rcd_time, long last_rcd_time,
			int node, long time) {
		super();
		this.total_num = total_num;
		this.call_in_num = call_in_num;
		this.call_out_num = call_out_num;
		this.call_missed_num = call_missed_num;
		this.first_rcd_time = first_rcd_time;
		this.last_rcd_time = last_rcd_time;
		this.node = node;
		this.time = time;
	}
	

}
