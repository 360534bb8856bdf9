/*
 * Date helpers that compare two epoch-millisecond instants by calendar day in the default time
 * zone; the yesterday check reuses the same-day check.
 */
package com.dm.utils.common;

import java.util.Calendar;

public class DateUtil {
    public static boolean isToday(long currentT, long compareT) {
		Calendar today = Calendar.getInstance();
        today.setTimeInMillis(currentT);
 
        Calendar someday = Calendar.getInstance();
        someday.setTimeInMillis(compareT);
        
        // Compares year, month and day-of-month, so two instants one millisecond apart across
        // local midnight give false.
        return today.get(Calendar.YEAR) == someday.get(Calendar.YEAR) && 
        		today.get(Calendar.MONTH) == someday.get(Calendar.MONTH) && 
        		today.get(Calendar.DATE) == someday.get(Calendar.DATE);
    }  

    public static boolean isYestoday(long currentT, long compareT) {
    	// Steps back a fixed 86,400,000 ms, then asks whether that moment shares a calendar day
    	// with compareT.
    	long yestodayT = (currentT - 24*3600*1000);
    	return isToday(yestodayT, compareT);
    }
}
