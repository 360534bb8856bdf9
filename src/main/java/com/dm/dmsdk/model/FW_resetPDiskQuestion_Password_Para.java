package com.dm.dmsdk.model;

/**
 * Changes the private disk's password and its security question.
 */
public class FW_resetPDiskQuestion_Password_Para {
	public String devNode = "";
	public String oldPassword = "";
	public String newPassword = "";
	public String newQuestion = "";
	public String newAnswer = "";
}
