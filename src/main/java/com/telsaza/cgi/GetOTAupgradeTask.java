/*
 * Queries an update server with an HTTP GET built from a GetOTAInfo's fields and parses the JSON
 * reply into an OTAupgrade. doInBackground checks its argument and calls httpGet, whose finally
 * block releases the client through stopHttpGet. onPostExecute passes the result, null on any
 * failure, to the listener. destory clears the listener and, while the task runs, aborts the
 * request and cancels the task, so no result is delivered.
 */
package com.telsaza.cgi;

import android.R;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetOTAupgradeTask extends AsyncTask<Object, R.integer, Object> {
	public  final static String ip = "https://x.example/GetXml?";
	/**
	 * Shared with stopHttpGet, which may run on the thread started by destory.
	 */
	private HttpGet httpRequest;
	private DefaultHttpClient mDefaultHttpClient;
	private String url;
	public interface onGetOTAupgradeCompleteListener {
		void getOTAupgrade(Object mOTAupgrade);
	}

	private onGetOTAupgradeCompleteListener mOnGetOTAupgradeCompleteListener;

	public GetOTAupgradeTask(String url,
			onGetOTAupgradeCompleteListener mOnGetOTAupgradeCompleteListener) {
		this.url = url;
		this.mOnGetOTAupgradeCompleteListener = mOnGetOTAupgradeCompleteListener;
	}

	@Override	
	protected Object doInBackground(Object... params) {
		
		// Returns null, which the listener receives as a failure, when the first argument is
		// missing or not a GetOTAInfo, or when no URL was given.
		if(params == null || params.length <= 0 || !(params[0] instanceof GetOTAInfo) || url == null)
		{
			return null;
		}
		return httpGet(url, params[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mOnGetOTAupgradeCompleteListener != null) {
			mOnGetOTAupgradeCompleteListener.getOTAupgrade(result);
		}
	}
	
	/**
	 * Clears the listener first, so onPostExecute delivers nothing. The abort runs on its own
	 * thread, so the caller does not wait for the connection shutdown.
	 */
	public void destory()
	{
		mOnGetOTAupgradeCompleteListener = null;
		if(getStatus().equals(Status.RUNNING))
		{	
			Thread thread = new Thread(){
				public void run()
				{
					stopHttpGet();
				}
			};
			thread.start();
			cancel(true);
		}
	}
	/**
	 * The encoded query is appended to uriAPI as is, so uriAPI must already end with '?' or '&'.
	 * Parameters keep this order, e.g. "customCode=...&versionCode=...". Any exception or a
	 * non-200 status leaves strResult null, and the method returns null.
	 */
	public OTAupgrade httpGet(String uriAPI, Object mObject) {
		OTAupgrade mOTAupgrade 	= null;
		String strResult 	 	= null;		
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		GetOTAInfo m = (GetOTAInfo)mObject;
		
		params.add(new BasicNameValuePair("customCode", m.getCustomCode()));		
		params.add(new BasicNameValuePair("versionCode", m.getVersionCode()));
		params.add(new BasicNameValuePair("mac", m.getMac()));
		params.add(new BasicNameValuePair("language", m.getLanguage()));
		params.add(new BasicNameValuePair("time", m.getTime()));		
		params.add(new BasicNameValuePair("versionflag", m.getVersionflag()));		
		try {
			String paramString = URLEncodedUtils.format(params, "utf-8");
			String s = uriAPI + paramString;
			httpRequest = new HttpGet(s);
			mDefaultHttpClient = new DefaultHttpClient();
			// 设置链接超时
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			//设置等待数据超时
			mDefaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);					
			HttpResponse httpResponse = mDefaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
			}			
		} catch (Exception e) {
		} finally{
			// The client is released before parsing, which uses only the string already read.
			stopHttpGet();
		}
		
		if(strResult != null){
			mOTAupgrade = parserOTAupgrade(strResult);
		}
				
		return mOTAupgrade;
	}
	
	/**
	 * Synchronized because it can run on the worker and on destory's thread. Nulling each field
	 * makes a second call do nothing.
	 */
	public synchronized void stopHttpGet() {
		if (mDefaultHttpClient != null) {
			mDefaultHttpClient.getConnectionManager().shutdown();
			mDefaultHttpClient = null;
		}

		if (httpRequest != null) {
			// 终止请求
			httpRequest.abort();
			httpRequest = null;
		}		
	}
	
	/**
	 * Always returns an object. getString throws at the first missing key, which leaves that field
	 * and the later ones null. Only JSONException is caught, so a top-level value that is not a
	 * JSON object fails the cast with ClassCastException. delayTime, curVersion and versionFlag
	 * are never set here.
	 */
	private OTAupgrade parserOTAupgrade(String s){
		OTAupgrade mOTAupgrade = new OTAupgrade();
		JSONTokener jsonParser;
		JSONObject jsonObject;
		String strResult = s;
		if(strResult != null){
			try {
				jsonParser = new JSONTokener(strResult);
				jsonObject = (JSONObject) jsonParser.nextValue();
				mOTAupgrade.status =jsonObject.getString("status");
				mOTAupgrade.newVersion =jsonObject.getString("version");
				mOTAupgrade.fwurl =jsonObject.getString("fwurl");
				mOTAupgrade.updatecontent =jsonObject.getString("updatecontent");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mOTAupgrade;
	}
}
