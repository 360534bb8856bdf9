/*
 * Asks a device for its control-center version over the SDK's private protocol at the given ip and
 * ports, logs the reply, and returns null when the request throws IOException.
 */
package com.ixtavex.hidisk.pprotocol;

import android.util.Log;

import com.dm.dmsdk.DMSDKManager;
import com.dm.dmsdk.model.FW_ControlCenterVersion_Return;

import java.io.IOException;

public class PPUtil {
	public static final String TAG = PPUtil.class.getSimpleName();
	
	public static FW_ControlCenterVersion_Return getControlVer(String ip,int shortPort,int longPort){
		FW_ControlCenterVersion_Return ret = null;
		try {
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).getControlCenterVersion();
		} catch (IOException e) {
			Log.d(TAG,"GetControlVer IOException:"+ e.toString());
			e.printStackTrace();
			return null;
		}
		
		Log.d(TAG,"GetControlVer >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
}
