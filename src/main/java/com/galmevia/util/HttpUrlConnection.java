/*
 * Builds an update-check GET request with the app's version, Wi-Fi MAC, language and a version
 * flag, runs it synchronously with the Apache HTTP client, and returns the response body. The
 * client is created fresh in each httpGet call, kept in a field so stopHttpGet can shut it down,
 * and always shut down in the finally block. The call blocks the calling thread for up to the
 * connect and read timeouts. Any failure or a non-200 status yields null, so null is the only
 * error signal a caller gets.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUrlConnection {
	
	private Context mContext;
	private DefaultHttpClient mDefaultHttpClient;
	private static String versionflag="1";
	public HttpUrlConnection(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Sent unchanged as the customCode query parameter.
	 */
	private static final String CUSTOMCODE = "APP02(A.01)";

	
	
	public  String httpGet(){
		// A system property can override the endpoint; the encoded query is appended directly, so
		// the base must already end with "?".
		String uriAPI = System.getProperty("hidisk.update", "https://update.example/GetXml?");
		String ret=null;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customCode", CUSTOMCODE));
		params.add(new BasicNameValuePair("versionCode", getVersionName(mContext)));
					
		params.add(new BasicNameValuePair("mac", getMac(mContext)));
		params.add(new BasicNameValuePair("language", getLanguage(mContext)));
		params.add(new BasicNameValuePair("versionflag", getVersionFlag(mContext)));
				try{
					// Encodes the pairs as key=value joined by "&"; a null MAC is sent as a key
					// with no value.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					uriAPI += paramString;
					System.out.println(' ' + "url" + uriAPI);
					HttpGet httpRequest = new HttpGet(uriAPI);
					mDefaultHttpClient = new DefaultHttpClient();
					// Five seconds to connect and twenty seconds of socket inactivity before the
					// request fails.
					mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);
					
					// Any other status leaves ret null, and exceptions are swallowed below with
					// the same result.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String strResult = EntityUtils.toString(httpResponse.getEntity(),
								"UTF-8");
						ret=strResult;
						System.out.println("test ret " + ret);
					}
				}catch (Exception e) {
				} finally {
					stopHttpGet();
				}
		return ret;
	}
	
	
	public void stopHttpGet() {
		
		if (mDefaultHttpClient != null) {
			mDefaultHttpClient.getConnectionManager().shutdown();
		}

	}
	
	

	/**
	 * Falls back to "1.0.0" only when the package lookup throws.
	 */
	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		String ret="1.0.0";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		

			ret = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	
	/**
	 * Returns "0" when versionName has exactly three dot-separated parts, otherwise "1"; for
	 * example "2.1.3" splits into three and gives "0", "2.1" gives "1", and a failed lookup leaves
	 * "" and gives "1".
	 */
	public static String getVersionFlag(Context context) {
		 String flag ="1";
		
		String version = "";
		PackageInfo packInfo;
		try {
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!version.equals("")){
		String[] arg=version.split("\\.");
		if(arg!=null&&arg.length==3){
			flag ="0";
		}
		}
		return flag;
	}

	/**
	 * Returns null when there is no Wi-Fi service or no connection info.
	 */
	public static String getMac(Context mContext) {
		String macAddress = null;
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	   
		WifiInfo info = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}

		return macAddress;

	}

	/**
	 * Only the language code of the current configuration locale, such as "en", without the
	 * country.
	 */
	public static String getLanguage(Context mContext) {
		
		String loc = mContext.getResources().getConfiguration().locale.getLanguage();

		return loc;

	}
}
