/*
 * Declares the operations of a software upgrade backend. It holds configuration setters for key,
 * channel, Wi-Fi-only mode, delta updates, popup, notification style and listeners, plus the
 * update check, the update dialog, and the download and install of a new version. Its parameter
 * types come from the Umeng update SDK, so update info and listeners are shared with that SDK.
 */
package com.galmevia.api;

import android.content.Context;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/** 
 * @Description: 软件升级接口
 */
public interface IDMSoftwareUpgrade {

	void setAppkey(String appkey);

	void setChannel(String channel);

	void setUpdateOnlyWifi(boolean updateOnlyWifi);

	void setDeltaUpdate(boolean deltaUpdate);

	void setUpdateAutoPopup(boolean updateAutoPopup);

	void setDialogListener(UmengDialogButtonListener mUmengDialogButtonListener);

	void setDownloadListener(UmengDownloadListener mUmengDownloadListener);

	void update(Context mContext);

	void setRichNotification(boolean richNotification);

	void setUpdateUIStyle(int style);

	void setUpdateListener(UmengUpdateListener mUmengUpdateListener);

	boolean isIgnore(Context context, UpdateResponse response);

	void showUpdateDialog(Context context, UpdateResponse updateInfo);

	File downloadedFile(Context context, UpdateResponse updateInfo);

	void startInstall(Context context, File file);

	void startDownload(Context context, UpdateResponse updateInfo);

	void forceUpdate(Context context);
}
