/*
 * Carries a dev_node, the old and new passwords, and a new question and answer, all as strings;
 * toString prints all five fields.
 */
package com.dm.dmsdk.pri.json.model;

public class ResetPasswordObject {
	public String dev_node;
	public String oldpassword;
    public String newpassword;
    public String newquestion;
    public String newanswer;
	@Override
	public String toString() {
		return "ResetPasswordObject [dev_node=" + dev_node + ", oldpassword="
				+ oldpassword + ", newpassword=" + newpassword
				+ ", newquestion=" + newquestion + ", newanswer=" + newanswer
				+ "]";
	}
    
}
