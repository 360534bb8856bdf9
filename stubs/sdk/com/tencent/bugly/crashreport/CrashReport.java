/* Stand-in for the Tencent Bugly crash-report SDK (not served by any registry): records nothing, sends nothing. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}

	/** Crashes on purpose, as its name asks: the caller wants a Java crash. */
	public static void testJavaCrash() {
		throw new RuntimeException("testJavaCrash");
	}
}
