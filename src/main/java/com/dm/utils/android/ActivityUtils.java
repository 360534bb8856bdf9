package com.dm.utils.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
	/**
	 * 当前界面跳转另一界面
	 * 
	 * @param context
	 *            当前界面
	 * @param activityClass
	 *            要跳转的界面
	 */
	public static void gotoActivity(Context context, Class activityClass) {
		// The target is named by its class, so only that activity can receive this intent.
		Intent intent_toset = new Intent(context, activityClass);
		context.startActivity(intent_toset);
	}

	/**
	 * 判断是否为竖屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOriatationPortrait(Context context) {
		// Anything other than portrait, including an undefined orientation, returns false.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		return false;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 */
	public static void hideInputMethod(Activity activity) {
		InputMethodManager inputMethodManger = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This hides the keyboard if it is shown. With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly
		// is not hidden.
		inputMethodManger.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
