/*
 * Holds a dev_node string and a password string; toString prints both fields.
 */
package com.dm.dmsdk.pri.json.model;

public class LoginObject {
	public String dev_node;
    public String password;
	@Override
	public String toString() {
		return "LoginObject [dev_node=" + dev_node + ", password=" + password
				+ "]";
	}
	
}
