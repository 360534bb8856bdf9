/*
 * Single-field holder for a dev_node string, which toString shows in brackets.
 */
package com.dm.dmsdk.pri.json.model;

public class LogoutObject {
	public String dev_node;

	@Override
	public String toString() {
		return "LogoutObject [dev_node=" + dev_node + "]";
	}
	
}
