/*
 * Stores one screen-on flag in a private shared-preferences file and reads it back. Both methods
 * use the same file name and key, so a value saved by setScreenOn is what getScreenOn returns
 * later.
 */
package com.ixtavex.hidisk.downloadprovider.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidTools {
	private static final String KEY_SCREENON = "KEY_SCREENON";
	private static final String KEY_PREFERENCE_SCREENON = "KEY_PREFERENCE_SCREENON";
	
	public static boolean getScreenOn(Context mContext){
    	SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE_SCREENON, Context.MODE_PRIVATE);
    	// If nothing has been saved yet, true is returned.
    	boolean isScreenOn = preferences.getBoolean(KEY_SCREENON,true);
		return isScreenOn;    	
    }

    public static void setScreenOn(Context mContext,boolean isScreenOn){
    	SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE_SCREENON, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_SCREENON,isScreenOn);
    	// commit writes synchronously on the calling thread, and its boolean result is ignored.
    	editor.commit();
    }
}
