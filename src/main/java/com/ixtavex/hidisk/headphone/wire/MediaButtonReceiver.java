/*
 * Turns headset media-button broadcasts into click callbacks on the listener held by HeadSetUtil.
 * Hook and play/pause releases are counted in the static clickCount. The first release schedules a
 * 600 ms TimerTask, which posts to mhHandler; mhHandler then calls onHeadSetClick to report a
 * single, double or triple click and reset the count. A third release reports at once without
 * waiting. Next and previous keys first flush any pending clicks, then report a volume-down or
 * volume-up click.
 */
package com.ixtavex.hidisk.headphone.wire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按钮事件处理
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	private Timer timer = null;
	private static MTask myTimer = null;
	private static int clickCount = 0;// 连续点击次数
	private HeadSetUtil.OnHeadSetListener headSetListener = null;

	public MediaButtonReceiver() {
		timer = new Timer(true);
		headSetListener = HeadSetUtil.getInstance().getOnHeadSetListener();
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Log.i("ksdinf", "onReceive");
		String intentAction = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			try {
				// Only key releases count, so each press counts once. An exception here, such as a
				// missing key event, is swallowed.
				if (headSetListener != null && event.getAction() == KeyEvent.ACTION_UP) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK: // 单击
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 按下/松开按钮
						if (clickCount == 0) {
							clickCount++;
							myTimer = new MTask();
							timer.schedule(myTimer, 600);// 接受之后处理
						} else if (clickCount == 1) {
							clickCount++;
						} else if (clickCount == 2) {
							clickCount++;
							onHeadSetClick();
						}

						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT: // 下一首/上一首键
						onHeadSetClick();
						if (headSetListener != null) {
							headSetListener.onVolKeyDownClick();
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						onHeadSetClick();
						if (headSetListener != null) {
							headSetListener.onVolKeyUpClick();
						}
						break;

					default:
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		// Runs for every intent received, so lower-priority receivers of an ordered broadcast
		// never see the button press.
		abortBroadcast();
	}

	private final synchronized void onHeadSetClick() {
		if (clickCount != 0) {
			if (headSetListener != null) {
				if (myTimer != null) {
					// Cancelling stops the pending 600 ms task once the clicks have been reported
					// early.
					myTimer.cancel();
				}
				if (clickCount == 3) {
					headSetListener.onHookThreeClick();
				} else if (clickCount == 2) {
					headSetListener.onHookDoubleClick();
				} else if (clickCount == 1) {
					headSetListener.onHookClick();
				}
				clickCount = 0;
			}
		}
	}

	class MTask extends TimerTask {

		@Override
		public void run() {
			try {
				// The message code is clickCount, but handleMessage ignores it and reads
				// clickCount itself.
				mhHandler.sendEmptyMessage(clickCount);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so
	 * onHeadSetClick runs there and not on the Timer thread.
	 */
	Handler mhHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHeadSetClick();
		}

	};

}
