/*
 * Formats the current time with a caller-given pattern such as FORMAT_YYYYMMDD, building a new
 * SimpleDateFormat each call.
 */
package com.dm.utils.android;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static final String FORMAT_YYYYMMDD = "yyyyMMdd";

	/**
	 * 获得系统当前时间
	 */
	public static String getDateString(String formatStr) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		String date = formatter.format(new Date());
		return date;
	}
}
