/*
 * Remembers the time of an unanswered first click, so that a later doDoubleClick within delayTime
 * milliseconds counts as the second.
 */
package com.dm.utils.android;

import android.content.Context;
import android.widget.Toast;

/**
 * 双击处理：第一次点击提示msg，delayTime毫秒内再次点击则回调DoubleClickListener
 */
public class DoubleClick {
	protected Context mContext;
	private DoubleClickListener mListener;
	private long mLastClickTime = 0;

	public DoubleClick(Context context) {
		mContext = context;
	}

	public void setDoubleClickListener(DoubleClickListener listener) {
		mListener = listener;
	}

	public void doDoubleClick(int delayTime, String msg) {
		long now = System.currentTimeMillis();
		// Zero means no first click is waiting; with delayTime 2000, clicks at t and t+1500 fire
		// the listener, while clicks at t and t+2500 only toast twice.
		if (mLastClickTime > 0 && now - mLastClickTime <= delayTime) {
			// Cleared so that a third click starts a new pair instead of firing again.
			mLastClickTime = 0;
			if (mListener != null) {
				mListener.afteDoubleClick();
			}
		} else {
			mLastClickTime = now;
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
