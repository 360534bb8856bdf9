package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * The app's and the phone's identity, kept from the application context given to init.
 */
public class AndroidConfig {
	private static Context sContext;
	private static String sProcessName;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	/** The name of the process this code runs in; null if the system does not list it. */
	public static String getProcessName(Context context) {
		if (sProcessName == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == android.os.Process.myPid()) {
						sProcessName = info.processName;
					}
				}
			}
		}
		return sProcessName;
	}

	/** The phone's id as the system gives it to apps. */
	public static String getIMEI() {
		String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** This install's peer id: the phone's id, upper case. */
	public static String getPeerid() {
		return getIMEI().toUpperCase();
	}

	public static String getProductId(Context context) {
		return context.getPackageName();
	}

	/** The version code, as text. */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getScreenWidth() {
		DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
