package com.norvinia.util;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Tells the charset of a text file by the Java name its readers take. The detection is the served
 * juniversalchardet's.
 */
public class EncodingDetect {
	/**
	 * Taken when nothing is detected (plain ASCII reads the same in it), when the file can't be
	 * read, or when Java doesn't know the detected name.
	 */
	private static final String DEFAULT_ENCODE = "GBK";

	public static String getJavaEncode(File file) {
		UniversalDetector detector = new UniversalDetector();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while (!detector.isDone() && (len = in.read(buf)) > 0) {
				detector.handleData(buf, 0, len);
			}
			detector.dataEnd();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String encode = detector.getDetectedCharset();
		return encode != null && Charset.isSupported(encode) ? encode : DEFAULT_ENCODE;
	}
}
