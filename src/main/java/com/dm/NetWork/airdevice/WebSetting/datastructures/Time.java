package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device clock to set: local time as "yyyy-MM-dd HH:mm:ss" and the zone as "GMT+08:00".
 */
public class Time {
	public String value = "";
	public String zone = "";

	public Time() {
	}

	public Time(String value, String zone) {
		this.value = value;
		this.zone = zone;
	}

	/** The local time of the given instant (ms since 1970) in the device's form. */
	public static String changeFileTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** The local zone's offset from GMT at the given instant, e.g. "GMT+08:00". */
	public static String getZoneString(long time) {
		int minutes = TimeZone.getDefault().getOffset(time) / 60000;
		return String.format(Locale.US, "GMT%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}
