package com.ixtavex.hidisk.toast;

import android.content.Context;
import android.widget.Toast;

/** The app's toasts: a text or a string resource, short unless a duration is given. */
public class DMToast {
	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
