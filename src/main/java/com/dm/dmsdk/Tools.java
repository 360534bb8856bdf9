/*
 * Reports whether a device at a given address counts as a connected Udisk. It fetches the device's
 * SSID settings over the web parameter interface and tests whether the reported MAC starts with a
 * fixed prefix.
 */
package com.dm.dmsdk;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.dmsdk.model.FW_SSID_Return;

public class Tools {

	/**
	 * Compared against the lower-cased MAC with startsWith, so it must stay lowercase, and it only
	 * matches MACs written without separators.
	 */
	private static final String MAC_FLAG = "845dd7";
	
	/** 判断是否有Udisk连接
	 * @param IP  目标IP地址
	 * @return boolean
	 */
	public static boolean isUdiskConnectedByWiFi(String IP){
    	// A failed fetch, a null MAC or an empty MAC all give false.
    	FW_SSID_Return ssidInfo = getSSIDInfo_Tool(IP);
    	if(ssidInfo != null && ssidInfo.mac != null && !ssidInfo.mac.equals("") 
    			&& ssidInfo.mac.toLowerCase().startsWith(MAC_FLAG))
    		return true;
    	return false;
    }
    private static FW_SSID_Return getSSIDInfo_Tool(String IP) {
    	WebParameterManage mWebParameterManage = new WebParameterManage(IP);
		FW_SSID_Return fwssidr = null;
		// The SSID parameter is read only when the fetch reports success; otherwise null is
		// returned.
		if(mWebParameterManage.getParameterFromWeb("SSID")){
			SSIDParameter cgi = mWebParameterManage.getSSIDParameter();
			if(cgi != null){
				fwssidr = new FW_SSID_Return();
				fwssidr.name = cgi.name;
				fwssidr.encrypt = cgi.encrypt;
				fwssidr.channel = cgi.channel;
				fwssidr.password = cgi.password;
				fwssidr.mac = cgi.mac;
				fwssidr.reserved = cgi.reserved;
				fwssidr.encrypt_len = cgi.encrypt_len;
				fwssidr.format = cgi.format;
			}
		}
		return fwssidr;
    }
}
