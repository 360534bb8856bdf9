/* Stand-in for the Umeng update SDK (not served by any registry): keeps the settings, sends nothing, and always answers "no update". */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static String sAppkey;
	private static String sChannel;
	private static boolean sUpdateOnlyWifi;
	private static boolean sDeltaUpdate;
	private static boolean sUpdateAutoPopup;
	private static boolean sRichNotification;
	private static int sUpdateUIStyle;
	private static UmengDialogButtonListener sDialogListener;
	private static UmengDownloadListener sDownloadListener;
	private static UmengUpdateListener sUpdateListener;

	public static void setAppkey(String appkey) {
		sAppkey = appkey;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
		sDeltaUpdate = deltaUpdate;
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
		sUpdateAutoPopup = updateAutoPopup;
	}

	public static void setRichNotification(boolean richNotification) {
		sRichNotification = richNotification;
	}

	public static void setUpdateUIStyle(int style) {
		sUpdateUIStyle = style;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	/** Tells the listener set at call time, on the main thread, that there is no update. */
	private static void answerNoUpdate() {
		final UmengUpdateListener listener = sUpdateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return false;
	}

	// There is never an update, so there is nothing to show, download or install.
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	public static File downloadedFile(Context context, UpdateResponse updateInfo) {
		return null;
	}

	public static void startDownload(Context context, UpdateResponse updateInfo) {
	}

	public static void startInstall(Context context, File file) {
	}
}
