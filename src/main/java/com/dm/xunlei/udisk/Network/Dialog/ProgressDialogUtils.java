package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog the settings screens show while they read the device.
 */
public class ProgressDialogUtils {
	public static Dialog getProgressDialog(Context context) {
		return new WaitProgressDialog(context);
	}
}
