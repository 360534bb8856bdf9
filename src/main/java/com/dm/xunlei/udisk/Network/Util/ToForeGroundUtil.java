/*
 * Holds an action-name constant and a hook, called from each activity base class on resume, that
 * checks BaseValue.diskConnectChanged_inBackground.
 */
package com.dm.xunlei.udisk.Network.Util;

import android.content.Context;

import com.dm.baselib.BaseValue;

public class ToForeGroundUtil {

	public final static String ACTION_CONN_CHANGED_IN_BACKGROUND="ACTION_CONN_CHANGED_IN_BACKGROUND";
	
	public static void toastToScanDevice(Context mContext)
	{
		if(BaseValue.diskConnectChanged_inBackground){
		}
	}
}
