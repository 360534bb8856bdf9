package com.dm.textreader;

import android.content.Context;

import com.example.textreader.SimpleTextReaderActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the reader's remote text file into the cache: tells the reader the length first
 * (message 0), then FileUtils copies the body, reporting progress and the end.
 */
public class HttpDownloader {

	/**
	 * Returns true once the file is whole at path; false when the server doesn't answer 200 OK or
	 * the copy stopped.
	 */
	public boolean download(Context c, String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// 0: 开始下载
			((SimpleTextReaderActivity) c).sendMsg(0, conn.getContentLength());
			new FileUtils().writeToSDFromInput(c, path, conn.getInputStream());
			return new File(path).exists();
		} finally {
			conn.disconnect();
		}
	}
}
