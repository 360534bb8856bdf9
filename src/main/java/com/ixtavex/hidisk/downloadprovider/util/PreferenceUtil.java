package com.ixtavex.hidisk.downloadprovider.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixtavex.hidisk.downloadprovider.androidutil.AndroidConfig;

/** Uris the user granted (the SD card's tree), kept under a string resource's text as key. */
public class PreferenceUtil {
	private static final String PREFERENCE_NAME = "PreferenceUtil";

	private static SharedPreferences preferences() {
		return AndroidConfig.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** The Uri kept under the key, or null. */
	public static Uri getSharedPreferenceUri(int keyResId) {
		Context context = AndroidConfig.getContext();
		String uri = preferences().getString(context.getString(keyResId), null);
		return uri == null ? null : Uri.parse(uri);
	}

	/** Keeps the Uri under the key; a null Uri removes it. */
	public static void setSharedPreferenceUri(int keyResId, Uri uri) {
		String key = AndroidConfig.getContext().getString(keyResId);
		SharedPreferences.Editor editor = preferences().edit();
		if (uri == null) {
			editor.remove(key);
		} else {
			editor.putString(key, uri.toString());
		}
		editor.commit();
	}
}
