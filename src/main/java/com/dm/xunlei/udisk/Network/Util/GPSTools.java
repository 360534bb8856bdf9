package com.dm.xunlei.udisk.Network.Util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether location is on: from Android 6 on, Wi-Fi scans need it.
 */
public class GPSTools {
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
