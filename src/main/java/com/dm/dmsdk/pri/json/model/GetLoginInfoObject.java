/*
 * Single-field holder for a dev_node string, with a toString that prints it in brackets.
 */
package com.dm.dmsdk.pri.json.model;

public class GetLoginInfoObject {
	public String dev_node;

	@Override
	public String toString() {
		return "LogoutObject [dev_node=" + dev_node + "]";
	}
	
}
