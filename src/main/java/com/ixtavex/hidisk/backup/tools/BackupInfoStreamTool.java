package com.ixtavex.hidisk.backup.tools;

import com.ixtavex.hidisk.backup.contacts.ContactHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 信息备份的文件读写
 */
public class BackupInfoStreamTool {

	/**
	 * Writes the stream to filePath and closes it. Progress runs from 0 to stopProgress (of 100)
	 * as the contentLength bytes arrive. False when cancelled or when the copy fails.
	 */
	public static boolean saveFile(InputStream in, String filePath, BackupInfoListener listener,
			int stopProgress, long contentLength) {
		ensureFilePathExist(filePath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			byte[] buf = new byte[8 * 1024];
			long done = 0;
			int len;
			while ((len = in.read(buf)) > 0) {
				if (ContactHandler.isCANCELED) {
					return false;
				}
				out.write(buf, 0, len);
				done += len;
				if (listener != null && contentLength > 0) {
					listener.onProgress(done * stopProgress / contentLength, 100);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes the folders the file lies in; true when they exist afterwards.
	 */
	public static boolean ensureFilePathExist(String filePath) {
		File parent = new File(filePath).getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}
}
