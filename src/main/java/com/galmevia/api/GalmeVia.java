/*
 * Singleton front for app updates with two modes. In UMENG mode, update and showUpdateDialog are
 * handed to a UMengSoftwareUpgradeImpl. In DM mode, update checks Wi-Fi, queries the update server
 * on a background task, parses its JSON reply and reports a status code. onUpdateReturned pops the
 * update dialog when autopopup is on and passes the status to the listener; accepting the dialog
 * downloads the package and asks the system to install it. The Wi-Fi, popup and listener setters
 * store their value here and also pass it to the Umeng implementation, so both modes share one set
 * of settings.
 */
package com.galmevia.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.galmevia.impl.UMengSoftwareUpgradeImpl;
import com.galmevia.util.HttpUrlConnection;
import com.galmevia.util.SoftwareDownloadTask;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** 
 * @Description: 软件升级入口：友盟模式交给友盟SDK；DM模式访问自己的升级服务器，有新版本时提示并下载安装包
 */
public class GalmeVia {

	public enum UpdateModeType {
		DM, UMENG
	}

	//检测结果，与友盟的 updateStatus 相同
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;
	private static final int STATUS_TIMEOUT = 3;

	private static GalmeVia mInstance;

	private IDMSoftwareUpgrade mUMengSoftwareUpgrade = new UMengSoftwareUpgradeImpl();
	/**
	 * Stays UMENG unless setmUpdateModeType switches it to DM.
	 */
	private UpdateModeType mUpdateModeType = UpdateModeType.UMENG;
	private boolean updateOnlyWifi = true;
	private boolean updateAutoPopup = true;
	private UmengUpdateListener mUpdateListener;

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized GalmeVia getInstance() {
		if (mInstance == null) {
			mInstance = new GalmeVia();
		}
		return mInstance;
	}

	public void setmUpdateModeType(UpdateModeType updateModeType) {
		mUpdateModeType = updateModeType;
	}

	public void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		this.updateOnlyWifi = updateOnlyWifi;
		mUMengSoftwareUpgrade.setUpdateOnlyWifi(updateOnlyWifi);
	}

	public void setUpdateListener(UmengUpdateListener updateListener) {
		mUpdateListener = updateListener;
		mUMengSoftwareUpgrade.setUpdateListener(updateListener);
	}

	public void setUpdateAutoPopup(boolean updateAutoPopup) {
		this.updateAutoPopup = updateAutoPopup;
		mUMengSoftwareUpgrade.setUpdateAutoPopup(updateAutoPopup);
	}

	/** 
	 * 检测更新，结果交给 setUpdateListener 设置的监听器（主线程）
	 */
	public void update(final Activity activity) {
		if (mUpdateModeType == UpdateModeType.UMENG) {
			mUMengSoftwareUpgrade.update(activity);
			return;
		}
		// The Wi-Fi rule is checked before any network request; the listener then gets status 2
		// with no update info.
		if (updateOnlyWifi && !isWifiConnected(activity)) {
			onUpdateReturned(activity, STATUS_NO_WIFI, null);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// A null from httpGet is treated as no answer from the server.
				return new HttpUrlConnection(activity).httpGet();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) { //服务器无应答
					onUpdateReturned(activity, STATUS_TIMEOUT, null);
					return;
				}
				UpdateResponse updateInfo = parseUpdateResponse(result);
				// A reply whose status is not success_fwUpgrade, or that is not valid JSON, counts
				// as no update rather than as an error.
				onUpdateReturned(activity, updateInfo != null ? STATUS_UPDATE : STATUS_NO_UPDATE, updateInfo);
			}
		}.execute();
	}

	private void onUpdateReturned(Activity activity, int status, UpdateResponse updateInfo) {
		// The dialog is shown before the listener is called; with autopopup off, the listener
		// alone decides what to show.
		if (status == STATUS_UPDATE && updateAutoPopup) {
			showUpdateDialog(activity, updateInfo);
		}
		if (mUpdateListener != null) {
			mUpdateListener.onUpdateReturned(status, updateInfo);
		}
	}

	/** 
	 * 升级服务器与固件升级服务器的应答相同：{status, version, fwurl, updatecontent}，status 为 success_fwUpgrade 时有新版本
	 */
	private UpdateResponse parseUpdateResponse(String s) {
		try {
			JSONObject json = new JSONObject(s);
			if (!"success_fwUpgrade".equals(json.optString("status"))) {
				return null;
			}
			UpdateResponse updateInfo = new UpdateResponse();
			// getString throws when version or fwurl is missing, and the catch turns that into no
			// update; a missing updatecontent becomes an empty string.
			updateInfo.version = json.getString("version");
			updateInfo.url = json.getString("fwurl");
			updateInfo.content = json.optString("updatecontent");
			return updateInfo;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 
	 * 提示新版本，确认后下载安装包并安装
	 */
	public void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		if (mUpdateModeType == UpdateModeType.UMENG) {
			mUMengSoftwareUpgrade.showUpdateDialog(context, updateInfo);
			return;
		}
		// In DM mode the dialog is built here, and its negative button only closes it.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.DM_Update_New_Version, updateInfo.version))
				.setMessage(updateInfo.content)
				.setNegativeButton(R.string.DM_Update_No, null)
				.setPositiveButton(R.string.DM_Update_Now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context, updateInfo.url);
					}
				}).show();
	}

	private void download(final Context context, String url) {
		new SoftwareDownloadTask(context, new SoftwareDownloadTask.SoftwareDownloadListener() {
			@Override
			public void OnDownloadStart() {
			}

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadEnd(boolean result, String downPath) {
				// A failed download is dropped without notice, and the start and progress
				// callbacks do nothing.
				if (result) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The downloaded file is passed as a file URI with the package archive MIME
					// type, so the system offers to install it.
					intent.setDataAndType(Uri.fromFile(new File(downPath)), "application/vnd.android.package-archive");
					// NEW_TASK is needed because context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}).execute(url);
	}

	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or missing Wi-Fi info counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
