/*
 * Holds the application context in a lazily created singleton and offers static helpers for size
 * text, recursive file size and deletion, SD-card and U-disk scans through FileManagerFace chosen
 * by UDiskConfig's mount mode, resetting BaseValue connection fields, and a thumbnail cache. The
 * three cache methods find the same entry only because each builds its path as
 * THUMB_CACHE_LOCATION plus the MD5 of the file id.
 */
package com.ixtavex.hidisk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dm.baselib.BaseValue;
import com.ixtavex.hidisk.backup.contacts.ContactHandler;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StreamTool;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	private static int notifyId = 1000;

	private static Util mInstance = null;
	private Context mContext;

	private Util() {
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Creates the instance on the first call and binds it to BrothersApplication.sApplication;
	 * later calls return that same object.
	 */
	public static Util getInstance() {
		if (mInstance == null) {
			mInstance = new Util();
			mInstance.mContext = BrothersApplication.sApplication;
		}
		return mInstance;
	}

	public static int generateNofificationId() {
		// Post-increment: the first call returns 1000, the next 1001, and so on.
		return notifyId++;
	}

	public boolean isAppForegound() {
		String MY_PKG_NAME = "com.xunlei.udisk";

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first entry, the most recent task, is inspected; a matching top-activity
		// package yields true.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);

		boolean isAppRunningForeground = false;
		if (tasks.size() > 0) {
			String topActivityPackageName = tasks.get(0).topActivity
					.getPackageName();

			if (topActivityPackageName.equals(MY_PKG_NAME)) {
				isAppRunningForeground = true;
			}
		}

		return isAppRunningForeground;
	}

	public static int UNCPath2Location(String path) {
		int location = 0;

		if (path.startsWith("http://")) {
			location = 1;
		}

		return location;
	}

	public static String formatSize(long size) {
		// Integer division truncates to whole mebibytes, so 1,572,864 bytes becomes "1MB". From
		// 1000 MB up the value is shown in GB with one decimal: 1000 MB is 0.977 and prints
		// "1.0GB".
		long sizeMB = size / 1024 / 1024;

		String sizeMBStri = null;
		if (sizeMB >= 1000) {
			float sizeGB = sizeMB / 1024.0f;
			sizeMBStri = String.format(Locale.CHINA, "%.1fGB", sizeGB);
		} else {
			sizeMBStri = String.valueOf(sizeMB) + "MB";
		}

		return sizeMBStri;
	}

	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Recurses into subdirectories but deletes only files, so the directory and its
			// subdirectories remain, emptied.
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				} else {
					item.delete();
				}
			}
		}
	}

	public static long getFileSize(File file) {
		long size = 0;
		// A directory's size is the recursive sum of its contents; a plain file contributes its
		// length.
		if (file.isDirectory()) {
			for (File fileList : file.listFiles()) {
				size += getFileSize(fileList);
			}
		} else {
			size = file.length();
		}

		return size;
	}

	public static void scanAllFile() {
		FileManagerFace mFace = FileManagerFace.getInstance();

		// 停止上一次的扫描
		mFace.cancelScanSDcard();

		// 扫描SDCARD
		mFace.scan(FileManagerUtil.getAllSdcard(), true, true);

		// The U-disk is scanned only when some mount mode is set, and its previous scan is
		// cancelled first only in WIFI mode, unlike the SD-card scan, which is always cancelled.
		int mountMode = UDiskConfig.getInstance().getMountMode();
		if (mountMode != UDiskConfig.MOUNT_NONE) {

			// 停止上一次的扫描
			if (UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI) {
				mFace.cancelScanUdisk();
			}

			mFace.scanUdisk(true, true);
		}
	}

	public static void clearBaseValue() {
		// Resets the shared connection fields to empty, false or zero.
		BaseValue.diskConnectChanged_inBackground = false;
		BaseValue.Host = "";
		BaseValue.PP_Enable = false;
		BaseValue.PP_LongPort = 0;
		BaseValue.PP_PDisk_DevNode = "";
		BaseValue.PP_PDisk_Exist = false;
		BaseValue.PP_ShortPort = 0;
		BaseValue.PP_PDisk_isLogin = false;
		BaseValue.PP_PDisk_DiskName = "";
	}

	public static void PDiskScanUDiskFile() {
		FileManagerFace mFace = FileManagerFace.getInstance();

		mFace.cancelScanUdisk(); // 停止上一次的扫描

		int mountMode = UDiskConfig.getInstance().getMountMode();
		// The previous U-disk scan is always cancelled, but a new one starts only in WIFI mode;
		// any other mode just logs.
		if (mountMode != UDiskConfig.MOUNT_NONE) {
			Log.d("ra_pdisk_name", "name->" + BaseValue.PP_PDisk_DiskName);
			Log.d(TAG, "663 go");
			if (UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_WIFI) {
				mFace.scanUdisk(true, true);
			}

		} else {
			Log.d(TAG, "663 go");
		}
	}

	/*
	 * 检查本地缓存是否存在
	 */
	public static boolean existLocalCache(String fileId) {
		StreamTool.ensureFilePathExist(StaticVariate.THUMB_CACHE_LOCATION);

		boolean isExist = false;
		String md5 = ContactHandler.makeMD5(fileId);
		// The MD5 is appended to THUMB_CACHE_LOCATION with no separator added.
		String pathOfLocalCache = StaticVariate.THUMB_CACHE_LOCATION + md5;
		File localCacheFile = new File(pathOfLocalCache);
		if (localCacheFile != null) {
			if (localCacheFile.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}

	/*
	 * 将图片写入本地缓存
	 */
	public static boolean writeToLocalCache(String fileId, Bitmap bitmap) {
		boolean isWriteSuccess = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not reduce detail; the whole image is
		// buffered in memory first.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapdata = baos.toByteArray();

		String md5 = ContactHandler.makeMD5(fileId);

		String pathOfLocalCache = StaticVariate.THUMB_CACHE_LOCATION + md5;
		File localCacheFile = new File(pathOfLocalCache);
		FileOutputStream fos = null;
		try {
			// An existing entry for the id is overwritten; true means write and flush succeeded,
			// and a failed close does not change it.
			fos = new FileOutputStream(localCacheFile);
			fos.write(bitmapdata);
			fos.flush();
			isWriteSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return isWriteSuccess;
	}

	/*
	 * 读取本地缓存的图片
	 */
	public static Bitmap get_fromLocalCache(String fileId) {
		Bitmap thumb_bitmap = null;

		String md5 = ContactHandler.makeMD5(fileId);
		String pathOfLocalCache = StaticVariate.THUMB_CACHE_LOCATION + md5;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathOfLocalCache);
			// The result stays null when the file is missing or its data cannot be decoded as an
			// image.
			thumb_bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return thumb_bitmap;
	}

}
