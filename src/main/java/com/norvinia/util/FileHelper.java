package com.norvinia.util;

import android.content.Context;
import android.os.Environment;

import com.dm.textreader.FileUtils;
import com.norvinia.object.Page;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The reader's files: which types it opens, and per text file (kept under the key the reader
 * builds, the name with its length appended) the page index and the page last read.
 */
public class FileHelper {
	/** 阅读器能打开的文件后缀 */
	public static final List<String> allowTypeList = Arrays.asList("txt");
	/** 阅读位置 */
	private static final String PAGE_PREFS = "norviniaPage";

	public static String getStrogeFolder() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * The part of the name after its last dot, lower case; "" when there is no dot.
	 */
	public static String getFileSuffix(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * The index file: the file's length in characters, the page count, then each page's
	 * characters.
	 */
	private static File indexFile(Context context, String key) {
		File dir = new File(context.getFilesDir(), "norviNia");
		dir.mkdirs();
		return new File(dir, key + ".idx");
	}

	/**
	 * The pages of the file indexed under key, or null when it has not been indexed.
	 */
	public static List<Page> readPageList(Context context, String key) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile(context, key))));
			in.readLong();
			int count = in.readInt();
			ArrayList<Page> pages = new ArrayList<Page>(count);
			long skip = 0;
			for (int i = 0; i < count; i++) {
				int chars = in.readInt();
				pages.add(new Page(skip, chars));
				skip += chars;
			}
			return pages;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The file's length in characters, or -1 when it has not been indexed.
	 */
	public static long readFileCharsSize(Context context, String key) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(indexFile(context, key)));
			return in.readLong();
		} catch (IOException e) {
			return -1;
		} finally {
			close(in);
		}
	}

	public static int getCurPageNum(Context context, String key) {
		return context.getSharedPreferences(PAGE_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void saveCurPageNum(Context context, String key, int pageNum) {
		context.getSharedPreferences(PAGE_PREFS, Context.MODE_PRIVATE).edit().putInt(key, pageNum).commit();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits a text file into pages and keeps the index under the file's key. A line ends at a
	 * newline or after cols characters; a page ends after rows lines or maxPageBytes characters,
	 * whichever comes first, so no page is longer than the reader's page buffer.
	 */
	public static class IndexCreator extends Thread {
		public interface onThreadListener {
			/** true once the reader wants the counting stopped */
			boolean shouldStop();

			/** 0: started, 2: index kept, 1: failed or stopped */
			void onThreadState(int state);
		}

		private final Context context;
		private final String path;
		private final int maxPageBytes;
		private final int rows;
		private final int cols;
		private onThreadListener listener;

		public IndexCreator(Context context, String path, int maxPageBytes, int rows, int cols) {
			this.context = context;
			this.path = path;
			// a view not laid out yet measures 0: take at least one character per line and page
			this.maxPageBytes = Math.max(1, maxPageBytes);
			this.rows = Math.max(1, rows);
			this.cols = Math.max(1, cols);
		}

		public void setOnThreadListener(onThreadListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.onThreadState(0);
			int state = 1;
			File file = new File(path);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), EncodingDetect.getJavaEncode(file)));
				List<Integer> pages = split(reader);
				if (pages != null) {
					save(FileUtils.appendSize(file.getName(), file.length()), pages);
					state = 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(reader);
			}
			listener.onThreadState(state);
		}

		/** Each page's characters, or null when the reader stopped the counting. */
		private List<Integer> split(BufferedReader reader) throws IOException {
			List<Integer> pages = new ArrayList<Integer>();
			int lines = 0; // full lines on this page
			int col = 0; // characters on this line
			int chars = 0; // characters on this page
			int c;
			while ((c = reader.read()) != -1) {
				if (listener.shouldStop()) {
					return null;
				}
				if (c != '\n' && col == cols) {
					lines++;
					col = 0;
				}
				if (lines == rows || chars == maxPageBytes) {
					pages.add(chars);
					lines = 0;
					col = 0;
					chars = 0;
				}
				chars++;
				if (c == '\n') {
					lines++;
					col = 0;
				} else if (c != '\r') {
					col++;
				}
			}
			// an empty file still has its one (empty) page
			if (chars > 0 || pages.isEmpty()) {
				pages.add(chars);
			}
			return pages;
		}

		private void save(String key, List<Integer> pages) throws IOException {
			long total = 0;
			for (int chars : pages) {
				total += chars;
			}
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile(context, key))));
			try {
				out.writeLong(total);
				out.writeInt(pages.size());
				for (int chars : pages) {
					out.writeInt(chars);
				}
			} finally {
				out.close();
			}
		}
	}
}
