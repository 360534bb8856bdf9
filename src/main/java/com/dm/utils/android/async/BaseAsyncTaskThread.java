/*
 * Runs a job on the thread that calls run. It first shows the optional waiting indicator and then
 * calls the subclass's doInBackground. The success flag and getResult() go to the optional
 * listener, and the indicator is dismissed last. getResult is read only after doInBackground
 * returns, so a subclass can fill its result during the work.
 */
package com.dm.utils.android.async;

public abstract class BaseAsyncTaskThread<T> extends AsyncTaskThread {

	private ProgressWaitting progressWaitting;
	private BaseAsyncTaskThreadListener baseAsyncTaskThreadListener;

	public BaseAsyncTaskThread(
			BaseAsyncTaskThreadListener baseAsyncTaskThreadListener,
			ProgressWaitting progressWaitting) {
		setBaseAsyncTaskThreadListener(baseAsyncTaskThreadListener);
		setProgressWaitting(progressWaitting);
	}

	public ProgressWaitting getProgressWaitting() {
		return progressWaitting;
	}

	public void setProgressWaitting(ProgressWaitting progressWaitting) {
		this.progressWaitting = progressWaitting;
	}

	public BaseAsyncTaskThreadListener getBaseAsyncTaskThreadListener() {
		return baseAsyncTaskThreadListener;
	}

	public void setBaseAsyncTaskThreadListener(
			BaseAsyncTaskThreadListener baseAsyncTaskThreadListener) {
		this.baseAsyncTaskThreadListener = baseAsyncTaskThreadListener;
	}

	@Override
	public void run() {
		if (getProgressWaitting() != null) {
			getProgressWaitting().show();
		}

		boolean ret = doInBackground();

		if (getBaseAsyncTaskThreadListener() != null) {
			// The listener field is raw-typed, so getResult() reaches onCompleted with no check
			// that the listener's T matches this thread's T.
			getBaseAsyncTaskThreadListener().onCompleted(ret, getResult());
		}

		// Dismissing after onCompleted keeps the indicator up while the listener handles the
		// result.
		if (getProgressWaitting() != null) {
			getProgressWaitting().dismiss();
		}
	}

	protected abstract boolean doInBackground();

	protected abstract T getResult();

	/**
	 * 异步线程等待提示
	 */
	public static interface ProgressWaitting {

		public void show();

		public void dismiss();
	}

	/**
	 * 异步线程回调
	 */
	public static interface BaseAsyncTaskThreadListener<T> {
		public void onCompleted(boolean ret, T result);
	}

}
