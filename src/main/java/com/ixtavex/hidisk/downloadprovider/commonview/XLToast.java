package com.ixtavex.hidisk.downloadprovider.commonview;

import android.content.Context;
import android.widget.Toast;

/** A toast of a kind (alarm, success, info) that stays short (1) or long (2). */
public class XLToast {
	public enum XLToastType {
		XLTOAST_TYPE_ALARM, XLTOAST_TYPE_SUC, XLTOAST_TYPE_NORMAL
	}

	public static void showToast(Context context, XLToastType type, String msg, int duration) {
		Toast.makeText(context, msg, duration >= 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
