/*
 * Integer completion codes and message strings for media backup (10s), media recovery (20s) and
 * contacts upload (30s), paired by name suffix, such as CODE_BACKUP_CANCEL with MSG_BACKUP_CANCEL.
 */
package com.ixtavex.hidisk.backup.tools;

/**
 * Every int constant here has a distinct value, so a single code identifies both the operation and
 * its outcome.
 */
public class NotifyCompletedInfo {
	// 媒体文件备份的完成状态码
	public static final int CODE_BACKUP_SUCCESS = 10;						//备份时，媒体文件上传成功
	public static final int CODE_BACKUP_NOTNEED = 11;						//备份时，不需要上传文件
	public static final int CODE_BACKUP_CANCEL = 12;						//备份时，手动取消。
	public static final int CODE_BACKUP_UPLOAD_FAILED = 13;				//备份时，文件上传出错，网络连接不上。
	public static final int CODE_BACKUP_EXCEPTION = 14;					//备份时，出现异常情况。
	public static final int CODE_BACKUP_NO_PERMISSION = 15;				//备份时，用户禁止权限。

	// 媒体文件恢复的完成状态码
	public static final int CODE_RECOVER_SUCCESS = 20;					//恢复时，恢复成功。
	public static final int CODE_RECOVER_NOTNEED = 21;					//恢复时，不需要恢复。
	public static final int CODE_RECOVER_CANCEL = 22;					//恢复时，手动取消。
	public static final int CODE_RECOVER_TABLE_NOT_EXIST = 23;			//恢复时，数据记录表不存在。
	public static final int CODE_RECOVER_DB_NOT_EXIST = 24;				//恢复时，恢复的数据库文件不存在。
	public static final int CODE_RECOVER_FILE_DOWNLOAD_FAILED = 25;		//恢复时，文件下载失败，网络连接不上，或者网盘不存在该文件
	public static final int CODE_RECOVER_FAILED = 26;					//恢复时，其他不能恢复

	// 联系人上传完成的状态码
	public static final int CODE_UPLOAD_SUCCESS = 30;					//联系人上传成功。
	public static final int CODE_UPLOAD_FAILED = 31;					//联系人上传失败，网络连接不上。
	/**
	 * Value 35 is declared between 31 and 32; the contacts group still uses each of 30–35 exactly
	 * once.
	 */
	public static final int CODE_UPLOAD_NOTNEED = 35;					//联系人不需要上传。
	public static final int CODE_UPLOAD_CANCEL = 32;					//联系人手动取消
	public static final int CODE_UPLOAD_ERROR_UNKNOW = 33;				//联系人出现未知状况的错误
	public static final int CODE_SYNC_DATA_FAILED = 34;				//联系人上传时失败，或者取消上传时出现同步错误

	// 媒体文件备份的完成状态msg
	public static final String MSG_BACKUP_SUCCESS = "备份成功！";
	public static final String MSG_BACKUP_NOTNEED = "不需要备份！";
	public static final String MSG_BACKUP_UPLOAD_FAILED = "备份数据上传失败,请检查您的网络！";
	/**
	 * Despite the MSG_ prefix this is an int, 16, which follows the backup codes 10–15 and has no
	 * matching string.
	 */
	public static final int MSG_BACKUP_NO_SPACE = 16;
	public static final String MSG_BACKUP_CANCEL = "备份取消！";
	public static final String MSG_BACKUP_EXCEPTION = "备份出错！";
	public static final String MSG_BACKUP_NO_PERMISSION = "备份失败，您禁止了";

	// 媒体文件恢复的完成状态msg
	public static final String MSG_RECOVER_SUCCESS = "恢复成功！";
	public static final String MSG_RECOVER_NOTNEED = "不需要恢复！";
	public static final String MSG_RECOVER_CANCEL = "恢复取消";
	public static final String MSG_RECOVER_TABLE_NOT_EXIST = "恢复的数据表不存在！";
	public static final String MSG_RECOVER_DB_NOT_EXIST = "恢复文件不存在！";
	public static final String MSG_RECOVER_FILE_DOWNLOAD_FAILED = "恢复文件下载失败,请检查您的网络！";
	public static final String MSG_RECOVER_FAILED = "恢复失败！";

	// 联系人上传完成的状态msg
	public static final String MSG_UPLOAD_SUCCESS = "备份成功！";
	public static final String MSG_UPLOAD_NOTNEED = "不需要备份！";
	public static final String MSG_UPLOAD_FAILED = "备份失败！";
	public static final String MSG_UPLOAD_CANCEL = "备份取消！";
	public static final String MSG_UPLOAD_ERROR_UNKNOW = "备份出错！";
	public static final String MSG_SYNC_DATA_FAILED = "同步数据出错！";

}
