/*
 * Runs one getParameterFromWeb call, with the first execute argument, against a WebParameterManage
 * built for the given IP. It hands the boolean result and that manager to the listener. stop acts
 * only while the task runs: it asks the manager to stop and then cancels, so onCancelled runs
 * instead of onPostExecute and the listener is not called.
 */
package com.telsaza.cgi;

import android.os.AsyncTask;

public class GetWebSettingTask extends AsyncTask<String, Integer, Boolean> {

	private OnGetCompleteListener mOnGetCompleteListener;
	private WebParameterManage mWebParameterManage;

	public interface OnGetCompleteListener {
		void getComplete(GetWebSettingTask task, boolean result, WebParameterManage webparameter);
	}

	private int delayTime = 1000;

	public GetWebSettingTask(OnGetCompleteListener mOnGetCompleteListener, String ip) {
		this.mOnGetCompleteListener = mOnGetCompleteListener;
		this.mWebParameterManage = new WebParameterManage(ip);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// execute must be given at least one string, or params[0] throws.
		return mWebParameterManage.getParameterFromWeb(params[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mOnGetCompleteListener != null) {
			mOnGetCompleteListener.getComplete(this, result, mWebParameterManage);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void stop() {
		if (this == null) {
			return;
		}

		if (getStatus() != Status.RUNNING) {
			return;
		}
		mWebParameterManage.stop();
		cancel(true);
	}
}
