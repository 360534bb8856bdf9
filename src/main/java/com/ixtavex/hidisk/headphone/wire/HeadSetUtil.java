/*
 * Holds one process-wide listener slot. getInstance creates the single instance lazily under the
 * class lock; setOnHeadSetListener replaces the listener, and getOnHeadSetListener returns it,
 * null until one is set.
 */
package com.ixtavex.hidisk.headphone.wire;

/**
 * 线控耳机按键：MediaButtonReceiver把按键交给这里登记的监听者（如音乐播放器）
 */
public class HeadSetUtil {
	private static HeadSetUtil headSetUtil = null;
	/**
	 * Replaced, not added to: a second set drops the first listener.
	 */
	private OnHeadSetListener headSetListener = null;

	public static synchronized HeadSetUtil getInstance() {
		if (headSetUtil == null) {
			headSetUtil = new HeadSetUtil();
		}
		return headSetUtil;
	}

	/** The listener a MediaButtonReceiver created after this call hands the keys to. */
	public void setOnHeadSetListener(OnHeadSetListener listener) {
		headSetListener = listener;
	}

	public OnHeadSetListener getOnHeadSetListener() {
		return headSetListener;
	}

	public interface OnHeadSetListener {
		void onHookClick();

		void onHookDoubleClick();

		void onHookThreeClick();

		void onVolKeyUpClick();

		void onVolKeyDownClick();
	}
}
