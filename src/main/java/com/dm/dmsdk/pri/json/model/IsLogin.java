/*
 * Holds one boolean login flag, which defaults to false and is printed by toString.
 */
package com.dm.dmsdk.pri.json.model;

public class IsLogin {
	public boolean islogin;

	@Override
	public String toString() {
		return "IsLogin [islogin=" + islogin + "]";
	}
	
}
