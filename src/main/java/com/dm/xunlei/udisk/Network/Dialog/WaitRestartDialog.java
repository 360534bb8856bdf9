/*
 * Counts on the main thread's Handler: show displays the starting seconds and posts mTick one
 * second later, and each tick lowers mSecond, then either reposts itself or ends. show and dismiss
 * both drop any pending tick, so showing twice restarts one chain rather than running two.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * Counts down the seconds the device takes to apply a setting and restart; at zero it closes
 * and calls the listener with (this dialog, which). Dismissed before that, it calls nothing.
 */
public class WaitRestartDialog extends Dialog {
	private final DialogInterface.OnClickListener mListener;
	private final int mWhich;
	private int mSecond;
	private final TextView mMessage;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// With delay 30 the text shows 30, then 29 down to 1, and the tick that reaches 0
			// closes the dialog, about 30 seconds after show.
			mSecond--;
			if (mSecond > 0) {
				showSecond();
				mHandler.postDelayed(this, 1000);
			} else {
				// dismiss also removes any pending tick before the listener runs.
				dismiss();
				if (mListener != null) {
					mListener.onClick(WaitRestartDialog.this, mWhich);
				}
			}
		}
	};

	public WaitRestartDialog(Context context, DialogInterface.OnClickListener l, int delay, int theme, int which) {
		super(context, theme);
		mListener = l;
		mSecond = delay;
		mWhich = which;
		setContentView(R.layout.dm_lib_wifi_wait_dialog);
		setCancelable(false);
		mMessage = (TextView) findViewById(R.id.dm_lib_wifi_wait_message);
	}

	private void showSecond() {
		// Math.max keeps a zero or negative start from showing a count below 0.
		mMessage.setText(getContext().getString(R.string.DM_SetUI_Wait_Restart, Math.max(mSecond, 0)));
	}

	@Override
	public void show() {
		super.show();
		showSecond();
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mTick);
		super.dismiss();
	}
}
