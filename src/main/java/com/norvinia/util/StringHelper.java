/*
 * String helpers for display: shortening file names, formatting dates and cutting book names to a
 * length.
 */
package com.norvinia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

    public static String getShortString(String str, int i) {
        if (str == null || "".equals(str)) {
            return "未命名";
        }
        // Drops only the last extension, so "a.b.txt" becomes "a.b"; a name without a dot is kept
        // whole.
        int index = str.lastIndexOf(".");
        String name = index < 0 ? str : str.substring(0, index);
        if (name.length() > i) {
            // Keeps i-1 characters plus "..": "novel.txt" with i=3 gives "novel", then "no..". i
            // must be at least 1.
            name = name.substring(0, i - 1) + "..";
        }
        return name;
    }

    public static String dateToString(Date date, String format) {
        // A null or empty format falls back to yyyy-MM-dd HH:mm, and a null date to now.
        if(format==null || format.equals("")){
            format = "yyyy-MM-dd HH:mm";
        }
        if(date==null ){
            date = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String subString(String bookName, int len) {
        // Null, empty and strings no longer than len are returned unchanged. Longer ones are
        // trimmed, then cut to at most len characters.
        if (bookName != null && !"".equals(bookName) && bookName.length() > len) {
            String trimmed = bookName.trim();
            return trimmed.substring(0, Math.min(len, trimmed.length()));
        }
        return bookName;
    }

}
