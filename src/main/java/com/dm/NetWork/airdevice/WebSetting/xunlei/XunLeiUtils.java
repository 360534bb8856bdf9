/*
 * Builds the signed web URL for the download page and finds the phone's own IP address.
 * getXunLeiUrl joins its arguments with no separators, adds the class key, and hashes the result
 * with MD5. The lowercase hash goes in as the sign parameter. The parameters are put into the
 * query as they are, with no URL encoding. getLocalIpAddress returns the first non-loopback
 * address it meets, or "" if there is none.
 */
package com.dm.NetWork.airdevice.WebSetting.xunlei;

import android.util.Log;

import com.dm.NetWork.airdevice.util.MD5;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * create url by some standard.
 */
public class XunLeiUtils {

	private static final String urlHeader = "http://dynamic.i.xunlei.com/airdisk?from=";
	private static final String key = "YOUR_SIGN_KEY";
	
	/**
	 * Builds the xunlei url, signed with the MD5 of its parameters and the key.
	 * 
	 * @param sysinfoIp
	 * @param sysinfoPort
	 * @param localIp
	 * @param localPort
	 * @param isWap
	 * @return
	 */
	public static String getXunLeiUrl(String sysinfoIp, String sysinfoPort,
			String localIp, String localPort, int isWap) {
		String fromString = "airdisk";
		
		Log.d("test", "before sign:" + fromString + sysinfoIp+ sysinfoPort+ localIp+ localPort+ isWap);
		String sign = MD5.getMD5(fromString + sysinfoIp+ sysinfoPort+ localIp+ localPort+ isWap + key);
		Log.d("test", "after sign:" + sign);
		// Lowercasing makes the sign the same whatever letter case getMD5 returns.
		sign = sign.toLowerCase();
		Log.d("test", "after sign to lowercase:" + sign);
		
		String retString = urlHeader + fromString + "&sysinfoIp="
				+ sysinfoIp + "&sysinfoPort=" + sysinfoPort + "&localIp="
				+ localIp + "&localPort=" + localPort + "&wap="
				+ isWap + "&sign=" + sign;

		return retString;
	}
	
	/**
	 * get local ip address
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback address wins. It may be IPv6 or link-local, and which
					// one is found first depends on the order the interfaces are listed.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned both when no address qualifies and when listing the interfaces throws.
		return "";
	}
}
