/*
 * Gates every logging call behind the LOG_OUT switch and forwards it to DMLog. The tag is either
 * given directly or, for the Object overloads, taken from the caller object's fully qualified
 * class name. Helpers also log the location returned by LogInfo, the current call stack line by
 * line, or each list element with its index.
 */
package com.dm.utils.android.log;

import java.util.List;

public class L {
	private static final int LENGTH = 5;
	/***
	 * 打印Log总强制关闭开关。true为开启打印，false为强制关闭。
	 */
	private static final Boolean LOG_OUT = true;



	public static void d(String tag, String msg) {
		if (LOG_OUT) {
			DMLog.d(tag, msg);
		}
	}

	public static void d(Object obj, String msg) {
		if (LOG_OUT) {
			DMLog.d(obj.getClass().getName(), msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_OUT) {
			DMLog.i(tag, msg);
		}
	}

	public static void i(Object obj, String msg) {
		if (LOG_OUT) {
			DMLog.i(obj.getClass().getName(), msg);
		}
	}

	public static void v(String tag, String msg) {
		if (LOG_OUT) {
			DMLog.v(tag, msg);
		}
	}

	public static void v(Object obj, String msg) {
		if (LOG_OUT) {
			DMLog.v(obj.getClass().getName(), msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_OUT) {
			DMLog.w(tag, msg);
		}
	}

	public static void w(Object obj, String msg) {
		if (LOG_OUT) {
			DMLog.w(obj.getClass().getName(), msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_OUT) {
			DMLog.e(tag, msg);
		}
	}

	public static void e(Object obj, String msg) {
		if (LOG_OUT) {
			DMLog.e(obj.getClass().getName(), msg);
		}
	}

	public static void printMethodName(String tag) {
		if (LOG_OUT) {
			StackTraceElement info = null;
			String log = "";
            // LENGTH is passed through unchanged; printMethodName does not use it anywhere else.
            info = LogInfo.getInfoInternal(LENGTH);
            // If getInfoInternal returns null the message stays empty, but an info line is still
            // written.
            if (info != null) {
                log = info.getMethodName() + " # Line " + info.getLineNumber();
            }
            
			DMLog.i(tag, log);
		}
	}

	/***
	 * 打印堆栈调用信息
	 * 
	 * @param tag
	 */
	public static void printStackTrace(String tag) {
		if (LOG_OUT) {
			StackTraceElement[] stackTraces = new Exception().getStackTrace();
			if (stackTraces != null) {
				DMLog.d(tag, "printStackTrace:");
				// Starts at 1 to skip element 0, which is the printStackTrace frame where the
				// Exception was created.
				for (int i = 1; i < stackTraces.length; i++) {
					DMLog.d(tag, stackTraces[i].toString());
				}
			}
		}
	}

	public static void d(Object obj, List<?> list) {
		if (LOG_OUT) {
			// A null list becomes the text "null" through string concatenation and is logged once
			// instead of being iterated.
			if (list == null) {
				d(obj, list + "");
				return;
			}

			int indexCount = 0;
			for (Object object : list) {
				d(obj, "List[" + indexCount + "] = " + object.toString());
				indexCount++;
			}
		}
	}
}
