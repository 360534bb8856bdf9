/*
 * Lists media folders and files from the Android MediaStore for backup, one media kind at a time
 * chosen by flag. getMediaDirList turns each indexed file path into its parent folder and returns
 * one entry per folder. getMediaFilesList and getMediaFilesCount then look at a single folder, and
 * getAllMediaFilesList returns every indexed file unfiltered. For images, an optional filter drops
 * files of 5120 bytes or less. Failures inside each query are printed and the partial result is
 * returned.
 */
package com.ixtavex.hidisk.backup.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dm.utils.java.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaStoreManager {

	public static final int FLAG_VIDEO = 0;
	public static final int FLAG_AUDIO = 1;
	public static final int FLAG_IMAGES = 2;
	/**
	 * These four arrays are parallel and indexed by flag (0 video, 1 audio, 2 images); the three
	 * column arrays name the same column in every slot, so only the URI differs per flag.
	 */
	private Uri[] URIS = new Uri[] { MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI };
	private String[] DISPLAY_NAME = new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME };
	private String[] LAST_MODIFY_TIME = new String[] { MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_MODIFIED };
	private String[] PATH = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATA };
	private ContentResolver contentResolver;
	private int flag;
	private ArrayList<String> dirNameList;
	private ArrayList<BackupFileDir> fileDirList;
	private boolean isFilterMicroImage = true;
    /**
     * 5 * 1024 = 5120 bytes, and an image must be strictly larger to count. File.length() is 0 for
     * a missing file, so missing files are dropped too.
     */
    private long liminalSize = (long)5*1024;
	/**
	 * flag keeps its default 0 here, so this instance queries videos until setFlag is called.
	 */
	public MediaStoreManager(Context context) {
		contentResolver = context.getContentResolver();
		dirNameList = new ArrayList<String>();
		fileDirList = new ArrayList<BackupFileDir>();
	}

	public MediaStoreManager(Context context, int flag) {
		contentResolver = context.getContentResolver();
		this.flag = flag;
		dirNameList = new ArrayList<String>();
		fileDirList = new ArrayList<BackupFileDir>();
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Returns the shared fileDirList field, so a later call to this method or getAllMediaFilesList
	 * clears and refills the same list a caller may still hold; dirNameList ensures each folder is
	 * added once.
	 */
	public ArrayList<BackupFileDir> getMediaDirList() {
		dirNameList.clear();
		fileDirList.clear();
		Cursor cursor = null;
		try {
			// A flag outside 0–2 or a failed query throws inside the try, so the catch prints it
			// and the list gathered so far is returned.
			cursor = contentResolver.query(URIS[flag], null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor.getColumnIndex(PATH[flag]));
					String fileDir = new File(name).getParent();
					File file = new File(fileDir);
					if (!dirNameList.contains(fileDir)) {
						// A folder rejected by isContainLegalImage is not put in dirNameList, so
						// it is checked again for every later row in that folder.
						if (flag == MediaStoreManager.FLAG_IMAGES && isFilterMicroImage) {
							if (isContainLegalImage(file.getAbsolutePath())) {
								dirNameList.add(fileDir);
								// Folder entries get false as the last argument, while file
								// entries from getMediaFilesList get true.
								BackupFileDir backupFileDir = new BackupFileDir(file.getName(), fileDir, fileDir, false);
								fileDirList.add(backupFileDir);
							}
						} else {
							dirNameList.add(fileDir);
							BackupFileDir backupFileDir = new BackupFileDir(file.getName(), fileDir, fileDir, false);
							fileDirList.add(backupFileDir);
						}
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileDirList;
	}

	/**
	 * Builds a fresh list on each call, unlike getMediaDirList. A null parentPath fails in
	 * sqliteEscape before the try, so the exception reaches the caller.
	 */
	public ArrayList<BackupFileDir> getMediaFilesList(String parentPath, String lastModifytime) {
		ArrayList<BackupFileDir> fileDirList = new ArrayList<BackupFileDir>();
		fileDirList.clear();
		String f = sqliteEscape(parentPath);
		Cursor cursor = null;
		try {
			String selection = LAST_MODIFY_TIME[flag] + " >= " + lastModifytime + " and " + PATH[flag] + " like '" + f + "%'";
			cursor = contentResolver.query(URIS[flag], null, selection, null, null);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(PATH[flag]));
					File file = new File(path);
					String fileDir = file.getParent();
					// LIKE 'parent%' also matches deeper and sibling folders. For parent /sd/Pics
					// it matches /sd/Pics2/a.jpg and /sd/Pics/x/b.jpg, and both are dropped here.
					// parentPath must have no trailing slash, since getParent never returns one.
					if (fileDir.equals(parentPath)) {
						if (flag == MediaStoreManager.FLAG_IMAGES && isFilterMicroImage) {
							if (file.length() > liminalSize) {
								String name = FileUtils.getFileName(path);
								BackupFileDir backupFileDir = new BackupFileDir(name, path, path, true);
								fileDirList.add(backupFileDir);
							}
						} else {
							String name = FileUtils.getFileName(path);
							BackupFileDir backupFileDir = new BackupFileDir(name, path, path, true);
							fileDirList.add(backupFileDir);
						}
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileDirList;
	}

	/**
	 * Applies the same direct-child and image-size rules as getMediaFilesList but without the
	 * modified-time condition.
	 */
	public int getMediaFilesCount(String parentPath) {
		int fileCount = 0;
		String f = sqliteEscape(parentPath);
		Cursor cursor = null;
		try {
			String selection = PATH[flag] + " like '" + f + "%'";
			cursor = contentResolver.query(URIS[flag], null, selection, null, null);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(PATH[flag]));
					File file = new File(path);
					String fileDir = file.getParent();
					if (fileDir.equals(parentPath)) {
						if (flag == MediaStoreManager.FLAG_IMAGES && isFilterMicroImage) {
							if (file.length() > liminalSize) {
								fileCount++;
							}
						} else {
							fileCount++;
						}
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileCount;
	}

	/**
	 * No folder or size filtering. The name comes from the DISPLAY_NAME column rather than the
	 * path.
	 */
	public ArrayList<BackupFileDir> getAllMediaFilesList() {
		fileDirList.clear();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(URIS[flag], null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(PATH[flag]));
					String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME[flag]));
					BackupFileDir backupFileDir = new BackupFileDir(name, path, path, false);
					fileDirList.add(backupFileDir);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileDirList;
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal: /sd/Bob's becomes
	 * /sd/Bob''s.
	 */
	public static String sqliteEscape(String keyWord) {
		keyWord = keyWord.replace("'", "''");
		return keyWord;
	}

	public boolean isFilterMicroImage() {
		return isFilterMicroImage;
	}

	public void setFilterMicroImage(boolean isFilterMicroImage) {
		this.isFilterMicroImage = isFilterMicroImage;
	}

	/**
	 * The prefix match includes subfolders, so a folder qualifies through a large image in any
	 * nested folder. The early return still closes the cursor through finally.
	 */
	private boolean isContainLegalImage(String parentPath) {
		ArrayList<BackupFileDir> fileDirList = new ArrayList<BackupFileDir>();
		fileDirList.clear();
		String f = sqliteEscape(parentPath);
		Cursor cursor = null;
		try {
			String selection = PATH[flag] + " like '" + f + "%'";
			cursor = contentResolver.query(URIS[flag], null, selection, null, null);
			if (cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(PATH[flag]));
					File file = new File(path);
					if (file.exists() && file.length() > liminalSize) {
						return true;
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
