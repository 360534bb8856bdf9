/*
 * Fetches the device's status page by HTTP GET and turns the reply into a XunLeiInfo.
 * getXunLeiSysInfo builds the URL, calls httpUrlConnectiontest with a one second limit, and hands
 * any real body to parserJsonResultString. That method tries the JSON object form first, then the
 * JSON array form. Every method is static and keeps no state. Any failure along the way ends in
 * null rather than an exception.
 */
package com.dm.NetWork.airdevice.WebSetting.xunlei;

import android.util.Log;

import com.dm.utils.android.log.L;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XunLeiHandle {

	private static final String TAG = "XunLeiHandle";
	
	public static XunLeiInfo getXunLeiSysInfo() {
		// The host comes from the "hidisk.device" system property, with a fixed address used when
		// the property is unset; the port is always 80.
		String xunleiSysinfoUrl = "http://" + System.getProperty("hidisk.device", "192.168.222.254") + ":80/cgi-bin/getsysinfo";
		XunLeiInfo mXunLeiInfo = null;
		
		try {
			// A timeout of 1 becomes 1000 ms for both the connect and read limits inside
			// httpUrlConnectiontest.
			String strResult = httpUrlConnectiontest(xunleiSysinfoUrl, 1);

			// null (most errors) and "timeout" (socket failures) both give a null result. A body
			// whose text is exactly "timeout" or "503" would be taken as the marker too.
			if(null == strResult || strResult.equals("timeout")) {
				mXunLeiInfo = null;
			} else if(strResult.equals("503")) {
				mXunLeiInfo = null;
			} else {
				L.d("XunLeiHandle", "!!! strResult = " + strResult);
				mXunLeiInfo = parserJsonResultString(strResult);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return mXunLeiInfo;
	}
	
	private static XunLeiInfo parserJsonResultString(String strResult) {
		XunLeiInfo mXunLeiInfo = null;
		
		// try the JSON object form first, then fall back to the JSON array form
		mXunLeiInfo = parseJsonObjectReply(strResult);
		// parseJsonObjectReply returns null on any failure, including a top-level array, where the
		// cast throws, or a missing key. So a reply such as [0,1,1,...] reaches the array parser.
		if(null == mXunLeiInfo) {
			mXunLeiInfo = parseJsonArrayReply(strResult);
		}
		
		return mXunLeiInfo;
	}
	
	private static XunLeiInfo parserResultString(String strResult) {
		if(null != strResult) {
			strResult = strResult.replaceAll(" ", "");
			L.d("XunLeiHandle", "strResult = " + strResult);
			strResult = strResult.substring(1, strResult.length() - 1);
			String[] result = strResult.split(",");
			L.d("XunLeiHandle", "strResult = " + strResult);
			L.d("XunLeiHandle", "result.length = " + result.length);
		}
		
		return null;
	}
	
	/**
	 * Parses the JSON array form, in the order:
	 * result (0: success), is_net_ok, is_license_ok, is_bind_ok,
	 * bind_active_key, is_disk_ok, version, user_name, is_ever_binded.
	 * Flags are 1 for true.
	 * 
	 * @param strResult
	 * @return the parsed info, or null on error
	 */
	private static XunLeiInfo parseJsonArrayReply(String strResult) {
		// A fresh object is filled field by field. If any step throws, the catch returns null, so
		// a half-filled object never escapes.
		XunLeiInfo mXunLeiInfo = new XunLeiInfo();
		
		try {
			JSONTokener jsonTokener = new JSONTokener(strResult);
			// The cast throws ClassCastException when the reply is an object, not an array. The
			// catch turns that into null.
			JSONArray jsonObject = (JSONArray) jsonTokener.nextValue();
			
			L.d(TAG, "jsonObject.length() = " + jsonObject.length());


			// result:
			int temp = jsonObject.getInt(0);
	    	// result is inverted compared with the flags: 0 means success, and any other number
	    	// means failure.
	    	if(temp == 0) {
	    		mXunLeiInfo.setResult(true);
	    	} else {
	    		mXunLeiInfo.setResult(false);
	    	}
	    	
	    	temp = jsonObject.getInt(1); // is_net_ok:
	    	// Only exactly 1 sets a flag true. For example, 2 or 0 both give false.
	    	if(temp == 1) {
	    		mXunLeiInfo.setIs_net_ok(true);
	    	} else {
	    		mXunLeiInfo.setIs_net_ok(false);
	    	}
	    	
	    	temp = jsonObject.getInt(2); // is_license_ok:
	    	if(temp == 1) {
	    		mXunLeiInfo.setIs_license_ok(true);
	    	} else {
	    		mXunLeiInfo.setIs_license_ok(false);
	    	}
	    	
	    	temp = jsonObject.getInt(3); // is_bind_ok:
	    	if(temp == 1) {
	    		mXunLeiInfo.setIs_bind_ok(true);
	    	} else {
	    		mXunLeiInfo.setIs_bind_ok(false);
	    	}
	    	
	    	// getString also accepts a number here and returns its text.
	    	String tmpString = jsonObject.getString(4); // bind_active_key:
	    	mXunLeiInfo.setBind_active_key(tmpString);

	    	temp = jsonObject.getInt(5); // is_disk_ok:
	    	if(temp == 1) {
	    		mXunLeiInfo.setIs_disk_ok(true);
	    	} else {
	    		mXunLeiInfo.setIs_disk_ok(false);
	    	}
	    	
	    	tmpString = jsonObject.getString(6); // version:
	    	mXunLeiInfo.setVersion(tmpString);

	    	tmpString = jsonObject.getString(7); // user_name:
	    	mXunLeiInfo.setUser_name(tmpString);
	    	
	    	// The array form has no box_name, so box_name is filled only by the object parser.
	    	temp = jsonObject.getInt(8);// is_ever_binded:
	    	if(temp == 1) {
	    		mXunLeiInfo.setIs_ever_binded(true);
	    	} else {
	    		mXunLeiInfo.setIs_ever_binded(false);
	    	}
	    	
	    	L.d(TAG, "mXunLeiInfo = " + mXunLeiInfo);
	    	
			return mXunLeiInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private static XunLeiInfo parseJsonObjectReply(String strResult) {
		
		// All ten keys, box_name included, must be present. getString throws on any missing key,
		// and the catch then returns null, which sends the caller on to the array parser.
		XunLeiInfo mXunLeiInfo = new XunLeiInfo();
		
		try {
			// Only leading and trailing whitespace is removed. Spaces inside string values, such as
			// in user_name and box_name, are kept.
			strResult = strResult.trim();
			L.d(TAG, "parseJsonObjectReply  strResult = " + strResult);
			
			JSONTokener jsonTokener = new JSONTokener(strResult);
			// The cast throws ClassCastException for an array reply, and the catch below handles
			// it.
			JSONObject mJSONObject = (JSONObject) jsonTokener.nextValue();
			
			String result = mJSONObject.getString("result").toString();
			String is_net_ok = mJSONObject.getString("is_net_ok").toString();
			String is_license_ok = mJSONObject.getString("is_license_ok").toString();
			String is_bind_ok = mJSONObject.getString("is_bind_ok").toString();
			String bind_active_key = mJSONObject.getString("bind_active_key").toString();
			String is_disk_ok = mJSONObject.getString("is_disk_ok").toString();
			String version = mJSONObject.getString("version").toString();
			String user_name = mJSONObject.getString("user_name").toString();
			String is_ever_binded = mJSONObject.getString("is_ever_binded").toString();
			String box_name = mJSONObject.getString("box_name").toString();
			
			// result must be exactly "0" for success, matching the array form's rule that 0 means
			// success.
			if(result.equals("0")) {
				mXunLeiInfo.setResult(true);
			} else {
				mXunLeiInfo.setResult(false);
			}
			
			// A numeric 1 in the JSON comes back from getString as "1", so both 1 and "1" count as
			// true.
			if("1".equalsIgnoreCase(is_net_ok)) {
				mXunLeiInfo.setIs_net_ok(true);
			} else {
				mXunLeiInfo.setIs_net_ok(false);
			}
			
			if("1".equalsIgnoreCase(is_license_ok)) {
				mXunLeiInfo.setIs_license_ok(true);
			} else {
				mXunLeiInfo.setIs_license_ok(false);
			}
			
			if("1".equalsIgnoreCase(is_bind_ok)) {
				mXunLeiInfo.setIs_bind_ok(true);
			} else {
				mXunLeiInfo.setIs_bind_ok(false);
			}
			
			mXunLeiInfo.setBind_active_key(bind_active_key);
			if("1".equalsIgnoreCase(is_disk_ok)) {
				mXunLeiInfo.setIs_disk_ok(true);
			} else {
				mXunLeiInfo.setIs_disk_ok(false);
			}
			
			mXunLeiInfo.setVersion(version);
			mXunLeiInfo.setUser_name(user_name);
			if("1".equalsIgnoreCase(is_ever_binded)) {
				mXunLeiInfo.setIs_ever_binded(true);
			} else {
				mXunLeiInfo.setIs_ever_binded(false);
			}
			
			mXunLeiInfo.setBox_name(box_name);
			
			L.d(TAG, "mXunLeiInfo = " + mXunLeiInfo);
			
			return mXunLeiInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Performs an HTTP GET and returns the response body.
	 * 
	 * @param uriAPI
	 * @param timeout timeout in seconds
	 * @return the body, "503", "timeout", or null on other errors
	 */
	public static String httpUrlConnectiontest(String uriAPI, int timeout) {
		// Maps each outcome to one return value: the body for 200, "503" for status 503, "timeout"
		// for socket errors, and null for every other status or error.
		HttpGet httpRequest = new HttpGet(uriAPI);
		DefaultHttpClient mDefaultHttpClient = null;
		HttpResponse httpResponse;
		try {
			// A new client is made for each call, and the finally block shuts its connection
			// manager down on every path, success or failure.
			mDefaultHttpClient = new DefaultHttpClient();
			mDefaultHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeout * 1000);
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					timeout * 1000);

			httpResponse = mDefaultHttpClient.execute(httpRequest);

			// EntityUtils.toString reads the whole body into a String, using the charset the
			// entity declares or the library default.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				// 返回JSON格式的数据
				return strResult;
			} else {
				if (httpResponse.getStatusLine().getStatusCode() == 503) {
					L.e("XunLeiHandle", "Error Response = "
							+ httpResponse.getStatusLine().toString());
					return "503";
				} else {
					// Any status other than 200 or 503 is only logged, and control falls through
					// to the final return null.
					Log.e("XunLeiHandle",
							"Error Response"
									+ httpResponse.getStatusLine().toString());
				}
			}
		} catch (ClientProtocolException e) {
			Log.e("XunLeiHandle", e.getMessage().toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("XunLeiHandle", e.getMessage().toString());
		} catch (SocketTimeoutException e) {
			Log.e("XunLeiHandle", e + "");
			return "timeout";
		} catch (SocketException e) {
			Log.e("XunLeiHandle", e.getMessage().toString());
			return "timeout";
		} catch (IOException e) {
			Log.e("XunLeiHandle", e + "");
	
		} finally {
			if (mDefaultHttpClient != null) {
				mDefaultHttpClient.getConnectionManager().shutdown();
			}
		}
		// Reached for non-200, non-503 statuses and for protocol, encoding and other IO errors.
		return null;
	}

}
