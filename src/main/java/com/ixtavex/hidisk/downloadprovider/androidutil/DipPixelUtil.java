package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.content.Context;

public class DipPixelUtil {
	/** dp to pixels on this screen, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
