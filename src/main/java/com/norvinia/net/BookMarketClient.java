/*
 * Fetches data from the book market web service over HTTP. loadData is the general call: it GETs
 * any URL and returns the body as a string, folding failures into marker strings instead of
 * throwing. The other static methods each send one request to the best-book endpoint, with Apache
 * HttpClient or HttpURLConnection, and read the response without returning it.
 */
package com.norvinia.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BookMarketClient {

	public static final String BASEURL = "http://192.168.0.88:8080/DiandiReaderServer";
	
	/**
	 * Endpoint paths, appended to BASEURL to build a request URL.
	 */
	public static final String BESTBOOK = "/bookWebService/bookOfBest.json";
	public static final String CATEGORY = "/bookWebService/bookCategory.json";
	public static final String BOOKMOSTREAD = "/bookWebService/bookMostRead.json";
	public static final String BOOKBYCATEGORY = "/bookWebService/bookByCategory.json";
	/**
	 * Result codes: negative values mean failure and 0 to 3 mark which request succeeded.
	 */
	public static final int TIMEOUT = -2;
	public static final int ERROR = -1;
	public static final int SUCCESS_BESTBOOK = 0;
	public static final int SUCCESS_BOOKCATEGORY = 1;
	public static final int SUCCESS_BOOKBYCATEGORY = 2;
	public static final int SUCCESS_BOOKMOSTREAD = 3;

	public static String loadData(String url) {
		String dataStr;
		HttpClient client = new DefaultHttpClient();
		try {
			
			HttpGet httprequest = new HttpGet(url);
			HttpResponse response = client.execute(httprequest);
			// Any status other than 200 yields the string TIMEOUT, and a protocol or I/O exception
			// yields ERROR, so callers must compare the result with these markers before treating
			// it as data.
			if (response.getStatusLine().getStatusCode() == 200) {
				dataStr = EntityUtils.toString(response.getEntity());
			} else {
				dataStr = "TIMEOUT";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			dataStr = "ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			dataStr = "ERROR";
		} finally {
			// Each call builds its own client, and shutting its connection manager down here
			// releases the connections on every path, including after an exception.
			client.getConnectionManager().shutdown();
		}

		return dataStr;
	}
	
	/**
	 * Get发送
	 */
	public static void sendByGet() {
		// 建立HTTPGet对象
		HttpGet httprequest = new HttpGet(
				BASEURL + BESTBOOK);
		// 创建httpClient对象
		HttpClient client = new DefaultHttpClient();
		try {
			// 取得HttpGet对象的响应
			HttpResponse response = client.execute(httprequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				EntityUtils.toString(response
						.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * post发送
	 */
	public static void sendByPost() {
		// 建立HTTPPost对象
		HttpPost postRequest = new HttpPost(BASEURL + BESTBOOK);
		// Post运作传送变数用NameValuePair列表储存
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		HttpClient client = new DefaultHttpClient();
		try {
			// 接著设置HTTP请求信息
			HttpEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
			postRequest.setEntity(entity);
			HttpResponse response = client.execute(postRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				EntityUtils.toString(response
						.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get发送
	 */
	public static void sendByURLConnectionGet() {
		try {
			URL url = new URL(BASEURL + BESTBOOK);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			BufferedReader bis = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			// Reads lines until the stream ends, discarding each one.
			while (bis.readLine() != null) {
			}
			bis.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * post发送
	 */
	public static void sendByURLConnectionPost() {
		try {
			URL url = new URL(BASEURL + BESTBOOK);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Output is enabled but nothing is written, so the POST carries no body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setInstanceFollowRedirects(true);
			// getInputStream below throws on an HTTP error status, and the catch prints it.
			conn.connect();

			BufferedReader bis = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			while (bis.readLine() != null) {
			}
			bis.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
