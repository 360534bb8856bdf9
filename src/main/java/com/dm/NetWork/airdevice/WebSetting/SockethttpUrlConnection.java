package com.dm.NetWork.airdevice.WebSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 设置和单项查询用的连接: posts xmlVal to the device's CGI as the UTF-8 form field "data", the
 * same request HttpUrlConnection makes, over the platform's own HttpURLConnection. Returns the
 * body on 200, the literal "503" on 503 (device busy), and null for any other status or failure.
 */
public class SockethttpUrlConnection {

	/** Settings requests: 5 s to connect and 5 s to read. */
	public String httpUrlConnectiontest(String uriAPI, String xmlVal) {
		return post(uriAPI, xmlVal, 5);
	}

	/** Single-key queries; timeout in seconds for connecting and for reading. */
	public String httpUrlConnectiontestGet(String uriAPI, String xmlVal, int timeout) {
		return post(uriAPI, xmlVal, timeout);
	}

	private String post(String uriAPI, String xmlVal, int timeout) {
		HttpURLConnection conn = null;
		try {
			byte[] body = ("data=" + URLEncoder.encode(xmlVal, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(uriAPI).openConnection();
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code == 503) {
				return "503";
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
