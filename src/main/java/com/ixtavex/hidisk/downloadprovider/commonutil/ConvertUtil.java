package com.ixtavex.hidisk.downloadprovider.commonutil;

import java.math.BigDecimal;

/** Sizes in bytes to the text the screens show. */
public class ConvertUtil {
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** e.g. 1536 with 2 decimals -> "1.50KB"; below 1 KB plain bytes "512B". */
	public static String convertFileSize(long size, int scale) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + UNITS[0];
		}
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + UNITS[unit];
	}

}
