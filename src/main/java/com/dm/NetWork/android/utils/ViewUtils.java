package com.dm.NetWork.android.utils;

/**
 * The Wi-Fi library's view helpers: the app's ViewUtils under the name the library calls.
 */
public class ViewUtils extends com.dm.utils.android.ViewUtils {
}
