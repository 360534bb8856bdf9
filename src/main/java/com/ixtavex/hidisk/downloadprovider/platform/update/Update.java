/*
 * Sets the GalmeVia update mode, the Wi-Fi-only flag, no listener and the auto popup, then starts
 * the check. The static flag is set first, so later calls in the process return at once.
 */
package com.ixtavex.hidisk.downloadprovider.platform.update;

import android.app.Activity;

import com.galmevia.api.GalmeVia;

/**
 * 启动时的应用更新检测：每次运行只检测一次，仅在 Wi-Fi 下，有新版本时自动弹出更新对话框。
 */
public class Update {

	private static boolean checked = false;

	public static void checkUpdateIfNeed(Activity activity) {
		if (checked) {
			return;
		}
		checked = true;
		GalmeVia galmeVia = GalmeVia.getInstance();
		galmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
		galmeVia.setUpdateOnlyWifi(true);
		galmeVia.setUpdateListener(null);
		galmeVia.setUpdateAutoPopup(true);
		galmeVia.update(activity);
	}
}
