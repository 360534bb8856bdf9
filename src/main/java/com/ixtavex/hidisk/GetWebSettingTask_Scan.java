/*
 * Fetches device settings through WebParameterManage on a background thread, showing an optional
 * progress dialog only when the fetch takes longer than delayTime. The result and the manager are
 * then handed to the listener, together with isStraight, isManualScan and port, which are passed
 * through unchanged.
 */
package com.ixtavex.hidisk;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.baselib.BaseValue;

public class GetWebSettingTask_Scan extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;
	private WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
	private OnGetCompleteListener mOnGetCompleteListener;
	private Dialog mProgressDialog;
	private Thread delayShowThread;
	private boolean showDialog = true;
	private int delayTime = 1000;
	
	private boolean isStraight;
	
	private boolean isManualScan;
	
    private int port;
	
	/**
	 * A null dialog turns off all dialog handling in this task.
	 */
	private boolean hasProgressBar() {
		return null != mProgressDialog;
	}

	public GetWebSettingTask_Scan(Context context, OnGetCompleteListener onGetCompleteListener,
			Dialog progressDialog, boolean isStraight, boolean isManualScan, int port) {
		super();
		this.mContext = context;
		this.isStraight = isStraight;
		this.port = port;
		this.mOnGetCompleteListener = onGetCompleteListener;
		this.mProgressDialog = progressDialog;
		this.isManualScan = isManualScan;
		
	}

	/**
	 * invoked in UI thread after publishProgress() is called
	 */
	@Override
	protected void onProgressUpdate(Integer... progresses) {
		if (hasProgressBar()) {
			try {
				// A positive progress value shows the dialog if showDialog still allows it, while
				// 0 or no value dismisses it. Exceptions from the window are caught and printed.
				if (progresses.length > 0 && 0 < progresses[0]) {
					if (!mProgressDialog.isShowing() && showDialog) {
						mProgressDialog.show();
					}
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onProgressUpdate(progresses);
	}

	/**
	 * 再子线程中执行，在onPreExecute()完成后立即执行，用于执行较为费时的操作，
	 * 可以调用publishProgress(Progress...)更新进度信息 在线程中更新UI，调用onProgressUpdate(Progress...)
	 */
	@Override
	protected Boolean doInBackground(String... filters) {
		if (hasProgressBar()) {
			showDialog = true;
			// The helper thread sleeps delayTime (1000 ms) and then asks for the dialog. If the
			// fetch finishes first, onPostExecute clears showDialog and interrupts the sleep, so a
			// fast fetch never shows the dialog.
			delayShowThread = new Thread() {
				public void run() {
					try {
						Log.d("ra_findANR","103");
						sleep(delayTime);
						if (!mProgressDialog.isShowing()) {
							publishProgress(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					super.run();
				};
			};
			delayShowThread.start();
		}
		boolean sucessGetWebSetting = false;
		// Null filters give false without sending any request.
		if (null != filters) {
			sucessGetWebSetting = mWebParameterManage.getParameterFromWeb(filters);
		}
		return sucessGetWebSetting;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 在doInBackground执行完成后执行，返回的类型由doInBackground指定
	 * 该方法运行在UI线程当中,可以对UI空间进行设置
	 */
	@Override
	protected void onPostExecute(Boolean ifGetParameterSuccessfully) {
		if (hasProgressBar()) {
			showDialog = false;
			try {
				delayShowThread.interrupt();
			} catch (Exception e) {
			}
			if (mProgressDialog.isShowing()) {
				// Dismissal goes through onProgressUpdate with 0, which hides a dialog that is
				// showing.
				publishProgress(0);
			}
		}
		// The listener gets this task and the manager, so it can read the fetched parameters from
		// the manager.
		if(this.mOnGetCompleteListener != null){
			mOnGetCompleteListener.getComplete(this, ifGetParameterSuccessfully, mWebParameterManage, 
					isStraight, isManualScan, port);
		}
		super.onPostExecute(ifGetParameterSuccessfully);
	}

	public interface OnGetCompleteListener {
		public void getComplete(GetWebSettingTask_Scan task, boolean ifGetParameterSuccessfully,
				WebParameterManage mWebParameterManage, boolean isStraight, boolean isManualScan, int port);

	}
}
