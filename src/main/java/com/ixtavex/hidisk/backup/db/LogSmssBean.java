/*
 * Mutable holder for message totals: a total plus sent, received and not-read counts, the first
 * and last record times, a node and a time, all set by one constructor in that order.
 */
package com.ixtavex.hidisk.backup.db;

public class LogSmssBean {

	public int total_num;
	public int send_num;
	public int receive_num;
	public int notread_num;
	public long first_rcd_time;
	public long last_rcd_time;
	public int node;
	public long time;

	public LogSmssBean(int total_num, int send_num, int receive_num,
			int notread_num, long first_rcd_time, long last_rcd_time, int node,
			long time) {
		super();
		this.total_num = total_num;
		this.send_num = send_num;
		this.receive_num = receive_num;
		this.notread_num = notread_num;
		this.first_rcd_time = first_rcd_time;
		this.last_rcd_time = last_rcd_time;
		this.node = node;
		this.time = time;
	}

}
