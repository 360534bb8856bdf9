/*
 * Forwards every upgrade call unchanged to the static UmengUpdateAgent, adding no logic of its
 * own. The class has no fields, so any configuration set through it lives only in whatever the
 * static agent keeps, not in the instance. The setters are meant to come before update or
 * forceUpdate so the agent has its key, channel, network and dialog options when a check runs. The
 * remaining methods let a caller drive the steps itself: check whether a response was ignored,
 * show the dialog, download, find the downloaded file and install it.
 */
package com.galmevia.impl;

import android.content.Context;

import com.galmevia.api.IDMSoftwareUpgrade;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UMengSoftwareUpgradeImpl implements IDMSoftwareUpgrade{

	@Override
	public void setAppkey(String appkey) {
		UmengUpdateAgent.setAppkey(appkey);
	}

	@Override
	public void setChannel(String channel) {
		UmengUpdateAgent.setChannel(channel);
	}

	@Override
	public void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		UmengUpdateAgent.setUpdateOnlyWifi(updateOnlyWifi);
	}

	@Override
	public void setDeltaUpdate(boolean deltaUpdate) {
		UmengUpdateAgent.setDeltaUpdate(deltaUpdate);
	}

	@Override
	public void setUpdateAutoPopup(boolean updateAutoPopup) {
		UmengUpdateAgent.setUpdateAutoPopup(updateAutoPopup);
	}

	@Override
	public void setDialogListener(UmengDialogButtonListener mUmengDialogButtonListener) {
		UmengUpdateAgent.setDialogListener(mUmengDialogButtonListener);
	}

	@Override
	public void setDownloadListener(UmengDownloadListener mUmengDownloadListener) {
		UmengUpdateAgent.setDownloadListener(mUmengDownloadListener);
	}

	@Override
	public void update(Context mContext) {
		UmengUpdateAgent.update(mContext);
	}

	@Override
	public void setRichNotification(boolean richNotification) {
		UmengUpdateAgent.setRichNotification(richNotification);
	}

	@Override
	public void setUpdateUIStyle(int style) {
		UmengUpdateAgent.setUpdateUIStyle(style);
	}

	@Override
	public void setUpdateListener(UmengUpdateListener mUmengUpdateListener) {
		UmengUpdateAgent.setUpdateListener(mUmengUpdateListener);
	}

	/**
	 * Returns the agent's answer as is, so a caller can skip prompting for a response already
	 * marked ignored.
	 */
	@Override
	public boolean isIgnore(Context context, UpdateResponse response) {
		return UmengUpdateAgent.isIgnore(context, response);
	}

	@Override
	public void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		UmengUpdateAgent.showUpdateDialog(context, updateInfo);
	}

	/**
	 * The File comes straight from the agent and is not checked here for existence.
	 */
	@Override
	public File downloadedFile(Context context, UpdateResponse updateInfo) {
		return UmengUpdateAgent.downloadedFile(context, updateInfo);
	}

	@Override
	public void startInstall(Context context, File file) {
		UmengUpdateAgent.startInstall(context, file);
	}

	@Override
	public void startDownload(Context context, UpdateResponse updateInfo) {
		UmengUpdateAgent.startDownload(context, updateInfo);
	}

	@Override
	public void forceUpdate(Context context) {
		UmengUpdateAgent.forceUpdate(context);
	}

}
