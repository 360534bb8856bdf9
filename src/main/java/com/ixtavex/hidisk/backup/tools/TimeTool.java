package com.ixtavex.hidisk.backup.tools;

import java.util.Calendar;

public class TimeTool {
	/** Whether two times in milliseconds fall on the same calendar day here. */
	public static boolean isSameDayOfMillis(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
