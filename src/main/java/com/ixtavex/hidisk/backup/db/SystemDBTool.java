/*
 * Builds a list of image and video files known to the platform MediaStore, reading external then
 * internal image tables and then external then internal video tables, tagging images with type 1
 * and videos with type 0. Each row becomes an MFile carrying its display name, path, bucket id and
 * bucket name, plus the size and parent directory taken from the file on disk. The list is then
 * reordered so files whose parent directory equals MediaSettingManager.DIRECTORY_CAMERA come
 * first, keeping relative order within both groups.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixtavex.hidisk.backup.model.MFile;
import com.ixtavex.hidisk.backup.tools.MediaSettingManager;

import java.io.File;
import java.util.ArrayList;

public class SystemDBTool {

	public static ArrayList<MFile> getPhoneMFiles(Context context) {
		ArrayList<MFile> phoneFileList = new ArrayList<MFile>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		// resolver.query may return null; readCursor skips a null cursor and closes any non-null
		// one after reading it.
		readCursor(1, cursor, phoneFileList);
		cursor = resolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				null, null, null, null);
		readCursor(1, cursor, phoneFileList);
		cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		readCursor(0, cursor, phoneFileList);
		cursor = resolver.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
				null, null, null, null);
		readCursor(0, cursor, phoneFileList);

		ArrayList<MFile> res = makeCameraFirst(phoneFileList);
		return res;
	}

	private static void readCursor(int MFileType, Cursor cursor,
			ArrayList<MFile> phoneFileList) {
		MFile mfile;
		String fileName;
		String filePath;
		long parentHash;
		String folderName;
		long fileSize;
		String parentPath;

		if (cursor != null && cursor.moveToFirst()) {
			do {
				fileName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
				filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				parentHash = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
				folderName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
				File tempFile = new File(filePath);
				// File.length returns 0 for a missing file, so MediaStore rows whose file is gone
				// still produce entries with size 0.
				fileSize = tempFile.length();
				parentPath = tempFile.getParent();
				mfile = new MFile(MFileType, fileSize, fileName, filePath,
						parentPath, parentHash, folderName);
				phoneFileList.add(mfile);

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private static ArrayList<MFile> makeCameraFirst(ArrayList<MFile> fileList) {
		ArrayList<MFile> res = new ArrayList<MFile>();
		for (int i = 0; i < fileList.size(); i++) {
			// Removing at i shifts later items left, so i-- makes the loop check the same index
			// again; e.g. with camera files at 0 and 1, the first removal moves the second to 0
			// and it is still checked. Matches are appended in scan order and res.addAll adds the
			// rest after, so order within both groups is kept.
			if (fileList.get(i).getParentPath().equals(MediaSettingManager.DIRECTORY_CAMERA)) {
				res.add(fileList.get(i));
				fileList.remove(i);
				i--;
			}
		}
		res.addAll(fileList);
		return res;
	}

}
