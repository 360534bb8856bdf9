/*
 * Logging shortcuts under one tag; d and e write debug and error entries, i discards its message.
 */
package com.norvinia.util;

import android.util.Log;

public class L {
    public static final String TAG = "DiandiReader:";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

}
