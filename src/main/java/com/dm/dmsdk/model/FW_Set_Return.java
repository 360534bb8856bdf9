/*
 * Carries the result of a command that changes state; parseBaseResponse in JsonParser fills only
 * status, from the response header code, so delay and text stay empty.
 */
package com.dm.dmsdk.model;

public class FW_Set_Return {
	public String status = ""; // 操作状态
	public String delay = ""; // 延迟生效时间
	public String text = ""; // 状态说明

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	@Override
	public String toString() {
		return "FW_Set_Return [status=" + status + ", delay=" + delay
				+ ", text=" + text + "]";
	}
}
