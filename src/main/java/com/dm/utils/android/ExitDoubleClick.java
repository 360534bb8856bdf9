package com.dm.utils.android;

import android.app.Activity;
import android.content.Context;

public class ExitDoubleClick extends DoubleClick {
	private static ExitDoubleClick exit;

	private ExitDoubleClick(Context context) {
		super(context);
		setDoubleClickListener(new DoubleClickListener() {

			@Override
			public void afteDoubleClick() {
				((Activity) mContext).finish();
				destroy();
			}
		});
	}

	/**
	 * The context must be an Activity. Later calls reuse the instance while they pass the same
	 * context; a different context gets a new instance.
	 */
	public static synchronized ExitDoubleClick getInstance(Context context) {
		if (exit == null || exit.mContext != context) {
			exit = new ExitDoubleClick(context);
		}

		return exit;
	}

	@Override
	public void doDoubleClick(int delayTime, String msg) {
		super.doDoubleClick(delayTime, msg == null || msg.equals("") ? "再按一次退出"
				: msg);
	}

	private static void destroy() {
		exit = null;
	}
}
