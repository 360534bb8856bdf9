package com.dm.NetWork.android.utils;

import com.dm.utils.android.log.L;

/**
 * The Wi-Fi library's log: the app's L under the name the library calls.
 */
public class MLog extends L {
}
