/*
 * Measures wall-clock time from construction; isTimeOut is true once more than timeOut
 * milliseconds have passed, and it never resets.
 */
package com.dm.utils.android;

/**
 * 超时工具
 */
public class TimeOut {
	private long startTime = 0;
	private long endTime = 0;
	private long timeOut;

	public TimeOut(long timeOut) {
		this.timeOut = timeOut;
		this.startTime = System.currentTimeMillis();
	}

	public boolean isTimeOut() {
		endTime = System.currentTimeMillis();
		if ((endTime - startTime) > timeOut) {
			return true;
		}
		return false;
	}

}
