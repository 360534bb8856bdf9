/*
 * Runs a caller-supplied Runnable's run method on an AsyncTask background thread and hands the
 * returned object to a CommonAsyncListener on the main thread.
 */
package com.ixtavex.hidisk.async;

import android.R;
import android.os.AsyncTask;

public class CommonAsync extends AsyncTask<String, R.integer, Object> {

	public static abstract class Runnable {
		protected Object reserve;

		public abstract Object run();

		protected void handleReserve(Object reserve) {
		}

		public abstract void stop();
	}

	public static abstract class CommonAsyncListener {
		public abstract void onResult(Object result);

		public abstract void onError();

		public void onDestory() {
		}
	}

	private Runnable mRunnable;
	private CommonAsyncListener mCommonAsyncListener;

	public CommonAsync(Runnable runnable, CommonAsyncListener listener) {
		mRunnable = runnable;
		mCommonAsyncListener = listener;
	}

	@Override
	protected Object doInBackground(String... params) {
		Runnable runnable = mRunnable;
		if (runnable != null) {
			Object result = runnable.run();
			// After run returns, handleReserve receives the reserve field, still on the background
			// thread.
			runnable.handleReserve(runnable.reserve);
			return result;
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mCommonAsyncListener != null) {
			// A null result counts as failure, so run must return a non-null object for onResult
			// to be called.
			if (result != null) {
				mCommonAsyncListener.onResult(result);
			} else {
				mCommonAsyncListener.onError();
			}

		}
	}

	public void destory() {
		// Only a running task is stopped: the Runnable's stop is called, the reference dropped and
		// the task cancelled, so onPostExecute and the listener are not reached.
		if (getStatus().equals(AsyncTask.Status.RUNNING)) {
			if (mRunnable != null) {
				mRunnable.stop();
				mRunnable = null;
			}
			this.cancel(true);
		}
	}

}
