package com.dm.utils.android.log;

/**
 * Stack frames for the log: which method and line called.
 */
public class LogInfo {
	/** The frame depth levels up from here, or null when the stack is not that deep. */
	public static StackTraceElement getInfoInternal(int depth) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		return depth < trace.length ? trace[depth] : null;
	}
}
