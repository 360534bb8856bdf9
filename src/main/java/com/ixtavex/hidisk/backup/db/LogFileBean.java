/*
 * Mutable holder for a data_var value, a file path, a node and a time, set together by the
 * constructor.
 */
package com.ixtavex.hidisk.backup.db;

public class LogFileBean {

	public int data_var;
	public String path;
	public int node;
	public long time;

	public LogFileBean(int data_var, String path, int node, long time) {
		super();
		this.data_var = data_var;
		this.path = path;
		this.node = node;
		this.time = time;
	}
}
