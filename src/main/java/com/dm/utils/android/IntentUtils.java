/*
 * Puts Serializable values into an Intent and reads them back in two layouts: the setBundleObject
 * and getBundleObject pairs nest one value in a Bundle stored under the extra key "Bundle", while
 * the ArrayList pair writes into the intent's top-level extras. Each getter returns null when the
 * intent, bundle or key is missing.
 */
package com.dm.utils.android;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class IntentUtils {

	/**
	 * 从Intent中获取值
	 */
	@SuppressWarnings("unchecked")
	public static Object getBundleObject(Intent mIntent, String key) {
		if (mIntent != null) {
			Bundle mBundle = mIntent.getBundleExtra("Bundle");// Bundle的方式传递实体数据
			if (mBundle != null) {
				Object o = mBundle.get(key);
				if (o != null) {
					return o;
				}
			}
		}

		return null;
	}

	/**
	 * 向Intent中设置值
	 */
	public static Intent setBundleObject(Intent mIntent, String key,
			Serializable mSerializable) {
		Bundle mBundle = new Bundle();
		// 单个实体数据传递
		mBundle.putSerializable(key, mSerializable);
		// putExtra replaces any earlier "Bundle" extra, so a second setBundleObject call on one
		// intent drops the first value.
		mIntent.putExtra("Bundle", mBundle);
		return mIntent;
	}

	/**
	 * 从Intent中获取值
	 */
	@SuppressWarnings("unchecked")
	public static Object getBundleObject(Intent mIntent, Class mclass) {
		if (mIntent != null) {
			Bundle mBundle = mIntent.getBundleExtra("Bundle");// Bundle的方式传递实体数据
			if (mBundle != null) {
				// Matches only a value whose runtime class name is exactly mclass's, as stored by
				// the class-keyed setter.
				Object o = mBundle.get(mclass.getName());
				if (o != null) {
					return o;
				}
			}
		}

		return null;
	}

	/**
	 * 向Intent中设置值
	 */
	public static Intent setBundleObject(Intent mIntent,
			Serializable mSerializable) {
		Bundle mBundle = new Bundle();
		// 单个实体数据传递
		mBundle.putSerializable(mSerializable.getClass().getName(),
				mSerializable);
		mIntent.putExtra("Bundle", mBundle);
		return mIntent;
	}

	/**
	 * 向Intent中设置值
	 */
	public static Intent setBundleArrayList(Intent mIntent, String key,
			Serializable mSerializable) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(key, mSerializable);
		mIntent.putExtras(mBundle);
		return mIntent;
	}

	/**
	 * 从Intent中获取值
	 */
	public static Object getBundleArrayList(Intent mIntent, String key) {
		if (mIntent != null) {
			Bundle mBundle = mIntent.getExtras();
			if (mBundle != null) {
				Object o = mBundle.get(key);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}
}
