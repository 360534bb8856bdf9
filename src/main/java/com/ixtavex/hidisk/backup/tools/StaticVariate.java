/*
 * Holds process-wide backup settings: folder names, local database paths under external storage,
 * and builders for remote backup URLs. The local paths are static fields joined at class load from
 * SDCARD_PATH and the name fields. Java's textual static initialization order therefore matters,
 * and later changes to DISK_BU or other name fields do not update paths already built. The remote
 * builders join TransTools.DeviceRootUrl with the backup disk name.
 */
package com.ixtavex.hidisk.backup.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.ixtavex.hidisk.backup.model.MFile;
import com.ixtavex.hidisk.backup.model.MyBoolean;
import com.ixtavex.hidisk.backup.trans.TransTools;

import java.io.IOException;

public class StaticVariate {
	public static final String TAG = "Tag";
	public static int versionFlag = 0;

	/* 文件路径分隔符 */
	public static final String DISK_SEPARATOR = "/";

	/* 本机内置存储卡路径 */
	public static final String INTERNAL_DATA_PATH = getDataPath();

	/* sdcard路径 */
	public static final String SDCARD_PATH = getSDCardPath();

	/* 备份主目录名称 */
	public static String DISK_BU = "DMHiDisk_Backup/";

	public static String C_CONFIG_DBNAME = "desc.db";
	public static String C_BAKLOG_DBNAME = "baklog.db";


	/* 媒体文件备份根目录 */
	public static String MEDIA_BU_F = "Medias/";

	/* 媒体备份用户选择文件记录 */
	public static String MEDIA_SELECTED_F = "Selected_Folder/";

	/* 设置保存目录 */
	public static String SETTING_BU_F ="Setting/";

	/* 媒体已备份文件保存路径 */
	public static String BAKED_MEDIA_FILES_BU_F = "Backuped_files/";

	public static String CONTACTS_BU_F = "Contacts/";
	public static String CONTACTS_BU_Main_F = "Main/";

	/* 当前联网连接的wifi ssid */
	public static String ssid = null;

	/* 当前联网连接的wifi mac */
	public static String mac = null;
	
	/* 当前备份的手机型号  */
	public static final String PHONE_MODEL = Build.MODEL;
	
	/* 备份进度占总进度的百分比 */
	public static final int BAK_PROGRESS_RATIO = 80;
	
	/* 恢复进度占总进度的百分比 */
	public static final int RECOVER_PROGRESS_RATIO = 80;
	

	/* 媒体文件备份主文件夹名称 */
	public static final String REMOTE_MEDIA_BAK_MAIN_FOLDER_NAME = "Backup Folder";

	/* 缩略图缓存目录  */
	public static String THUMB_CACHE_LOCATION = SDCARD_PATH + "disk_cache/";
	public static final String THUMB_CACHE_F = "disk_cache/";

	/* 本地备份DB文件夹路径  */
	public static String BAKED_MEDIA_FILES_DB_PATH = SDCARD_PATH + DISK_BU +
			MEDIA_BU_F + BAKED_MEDIA_FILES_BU_F;

	/**
	 * If external storage was not mounted at class load, SDCARD_PATH is "/" and this becomes "/" +
	 * DISK_BU + SETTING_BU_F.
	 */
	public static String SETTING_DB_PATH = SDCARD_PATH + DISK_BU + SETTING_BU_F;
	public static String MEDIA_SELECTED_DB_PATH = SDCARD_PATH + DISK_BU + MEDIA_BU_F + MEDIA_SELECTED_F;
	public static String CONTACTS_DB_FOLDER_PATH = SDCARD_PATH + DISK_BU
			+ CONTACTS_BU_F;
	public static String CONTACTS_DB_MAIN_PATH = SDCARD_PATH + DISK_BU
			+ CONTACTS_BU_F + CONTACTS_BU_Main_F;
	/**
	 * A final value computed from CONTACTS_DB_MAIN_PATH at load, so reassigning that field later
	 * does not change it.
	 */
	public static final String C_CONFIG_LOCAL_PATH = CONTACTS_DB_MAIN_PATH + C_CONFIG_DBNAME;


	/* 拍摄文件夹  */
	public static String DIRECTORY_CAMERA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";

	/* 获取包名 */
	public static String getPackageName(Context mContext){
		return mContext.getPackageName();
	}

	/**
	 * Looks up the backup disk name; a null name becomes an IOException, so no URL containing
	 * "null" is ever returned.
	 */
	public static String getC_CONFIG_REMOTE_PATH() throws IOException {
		MyBoolean tempB = new MyBoolean();
		String diskName = GetBakLocationTools.getBakDiskName(tempB);
		if (diskName == null) {
			throw new IOException("diskName == null");
		}
		return TransTools.DeviceRootUrl
				+ diskName + "/.dmApp/ContactsBackup/" + C_CONFIG_DBNAME;
	}

	/**
	 * Resolves the disk the same way as getC_CONFIG_REMOTE_PATH, giving the data folder beside
	 * desc.db with a trailing slash.
	 */
	public static String getC_BACKUP_REMOTE_PARENT_PATH() throws IOException {
		MyBoolean tempB2 = new MyBoolean();
		String diskName = GetBakLocationTools.getBakDiskName(tempB2);
		if (diskName == null) {
			throw new IOException("diskName == null");
		}
		return TransTools.DeviceRootUrl
				+ diskName + "/.dmApp/ContactsBackup/" + "data/";
    }

	/* 获取网盘的备份位置 :　父路径"Backup Folder/自定义的主文件夹名/我的.../. . . "*/
	public static String getRemoteBUUrl(MFile f, String diskName, String page){
		String remoteUrl = null;
		String locationfolder;
		// 原手机系统照片
		if (f.getPath().contains(MediaSettingManager.DIRECTORY_CAMERA)) {
			locationfolder = "DCIM/Camera/";
			remoteUrl = TransTools.DeviceRootUrl
					+ diskName + "/" + REMOTE_MEDIA_BAK_MAIN_FOLDER_NAME + "/" + page
					+ "/" + locationfolder + f.getName();
		}else{
			locationfolder = "sdcard";
			remoteUrl = TransTools.DeviceRootUrl
					+ diskName + "/" + REMOTE_MEDIA_BAK_MAIN_FOLDER_NAME + "/" + page
					+ "/" + locationfolder + f.getPath();
		}
		return remoteUrl;
	}

	/**
	 * Prefixes "/data" to the data directory; with the usual /data directory this gives
	 * /data/data/.
	 */
	public static String getDataPath() {
		return "/data" + Environment.getDataDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Falls back to "/" when storage is not mounted, so the derived paths then start at the
	 * filesystem root.
	 */
	public static String getSDCardPath() {
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString() + "/";
		} else {
			return "/";
		}
	}
}
