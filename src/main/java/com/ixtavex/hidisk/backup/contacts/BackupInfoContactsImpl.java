/*
 * Runs contact backups and restores between the phone and the first remote disk, reporting
 * progress and a final code to a BackupInfoListener. backup exports the contacts with
 * ContactHandler into a timestamped local file and skips the upload when nothing changed.
 * Otherwise it uploads the data file, appends a row to the local copy of desc.db, uploads that
 * copy back and logs the run. recover downloads a chosen data file and hands it to ContactHandler.
 * Both clear ContactHandler.isCANCELED at the start and check it between steps; cancel sets it,
 * and status tracks which run is active.
 */
package com.ixtavex.hidisk.backup.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.backup.db.LogContactBean;
import com.ixtavex.hidisk.backup.model.AbstractBackupInfoDscreption;
import com.ixtavex.hidisk.backup.model.BackupInfoStatus;
import com.ixtavex.hidisk.backup.model.RecoverMode;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;
import com.ixtavex.hidisk.backup.tools.IBackupInfo;
import com.ixtavex.hidisk.backup.tools.NotifyCompletedInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StreamTool;
import com.ixtavex.hidisk.backup.trans.TransTools;
import com.norvinia.util.FileInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * 联系人备份与恢复。A backup is a data file in .dmApp/ContactsBackup/data/ on the backup disk,
 * listed in .dmApp/ContactsBackup/desc.db (one row per backup, the newest last); the local copy
 * of desc.db is C_CONFIG_LOCAL_PATH, and each backup done is logged in baklog.db.
 */
public class BackupInfoContactsImpl implements IBackupInfo {

	/**
	 * True while a contacts backup runs; sent out through State_Update_Action_DMHiDisk.
	 */
	public static boolean State_Bu_Contacts = false;

	/**
	 * Table inside desc.db; openConfig creates it when the file lacks it.
	 */
	private static final String CONFIG_TABLE = "contacts_config";

	private Context context;
	private BackupInfoListener backupInfoListener;
	private BackupInfoStatus status = BackupInfoStatus.IDLE;

	public BackupInfoContactsImpl(Context context, BackupInfoListener backupInfoListener) {
		this.context = context;
		this.backupInfoListener = backupInfoListener;
	}

	/**
	 * Returns a NotifyCompletedInfo code: 30 uploaded, 35 nothing new to back up (no contacts, or
	 * the same as the newest backup), 32 cancelled, 31 the disk cannot be reached, 34 desc.db
	 * could not be updated.
	 */
	@Override
	public int backup() {
		// The flag is static and shared, so clearing it here also forgets any cancel sent while no
		// run was active.
		ContactHandler.getInstance();
		ContactHandler.isCANCELED = false;
		status = BackupInfoStatus.BACKUP;
		// The second setState call sits in finally, so screens see the run end even if doBackup
		// throws.
		setState(true);
		int code;
		try {
			code = doBackup();
		} finally {
			setState(false);
			status = BackupInfoStatus.IDLE;
		}
		// Nothing to back up counts as success for the listener, while the code still tells the
		// two cases apart.
		boolean ok = code == NotifyCompletedInfo.CODE_UPLOAD_SUCCESS
				|| code == NotifyCompletedInfo.CODE_UPLOAD_NOTNEED;
		backupInfoListener.onCompleted(ok, code, message(code));
		return code;
	}

	private int doBackup() {
		// The disk name is read and stored under the application object's lock.
		synchronized (BrothersApplication.getInstance()) {
			TransTools.first_remote_disk = TransTools.getFirstDiskName();
		}
		if (TransTools.first_remote_disk == null) {
			return NotifyCompletedInfo.CODE_UPLOAD_FAILED;
		}
		String configUrl;
		try {
			configUrl = StaticVariate.getC_CONFIG_REMOTE_PATH();
		} catch (IOException e) {
			e.printStackTrace();
			return NotifyCompletedInfo.CODE_UPLOAD_FAILED;
		}
		// Returns the unknown-error code, which message maps to its default text.
		if (!StreamTool.ensureFilePathExist(StaticVariate.CONTACTS_DB_FOLDER_PATH)) {
			return NotifyCompletedInfo.CODE_UPLOAD_ERROR_UNKNOW;
		}
		long time = System.currentTimeMillis();
		// The start time names the data file and is also stored as the row's time, e.g. time
		// 123456 gives 123456.db.
		String fileName = time + ".db";
		File data = new File(StaticVariate.CONTACTS_DB_FOLDER_PATH + fileName);
		try {
			StringBuilder md5 = new StringBuilder();
			// The export moves progress up to BAK_PROGRESS_RATIO of 100; the last step reports 100
			// once both uploads are done.
			int num = ContactHandler.getInstance().backupContacts(context, data, backupInfoListener,
					StaticVariate.BAK_PROGRESS_RATIO, md5);
			// Checked right after the export, since a cancelled export still returns the count of
			// rows read so far.
			if (ContactHandler.isCANCELED) {
				return NotifyCompletedInfo.CODE_UPLOAD_CANCEL;
			}
			// With no contacts, nothing is uploaded and desc.db is left untouched.
			if (num == 0) {
				return NotifyCompletedInfo.CODE_UPLOAD_NOTNEED;
			}
			// This also replaces the local desc.db with the disk's copy, so the row added below
			// goes onto the latest list.
			ArrayList<ContactsConfig> list = readRemoteConfig(configUrl);
			// Only the newest backup is compared; the same fingerprint of the exported rows means
			// there is nothing new to upload.
			if (!list.isEmpty() && md5.toString().equals(list.get(0).getMd5())) {
				return NotifyCompletedInfo.CODE_UPLOAD_NOTNEED;
			}
			// The data file goes up before desc.db, so desc.db only lists files whose upload
			// returned true.
			if (!upload(data, StaticVariate.getC_BACKUP_REMOTE_PARENT_PATH() + fileName)) {
				return NotifyCompletedInfo.CODE_UPLOAD_FAILED;
			}
			// A cancel during the upload stops here, before desc.db is changed, so the uploaded
			// file stays unlisted.
			if (ContactHandler.isCANCELED) {
				return NotifyCompletedInfo.CODE_UPLOAD_CANCEL;
			}
			// The new row is added to the local copy just downloaded, which then replaces the
			// disk's copy.
			SQLiteDatabase db = openConfig();
			try {
				ContentValues v = new ContentValues();
				v.put("device", android.os.Build.DEVICE);
				v.put("time", time);
				v.put("num", num);
				v.put("model", StaticVariate.PHONE_MODEL);
				v.put("file", fileName);
				v.put("md5", md5.toString());
				db.insert(CONFIG_TABLE, null, v);
			} finally {
				db.close();
			}
			// If this upload fails, the data file is already on the disk but desc.db there still
			// has its old list; the result is code 34.
			if (!upload(new File(StaticVariate.C_CONFIG_LOCAL_PATH), configUrl)) {
				return NotifyCompletedInfo.CODE_SYNC_DATA_FAILED;
			}
			// Logged only after both uploads succeed, with CODE_UPLOAD_SUCCESS stored as the node.
			BackupCLogDBManager log = new BackupCLogDBManager(context,
					StaticVariate.CONTACTS_DB_FOLDER_PATH, StaticVariate.C_BAKLOG_DBNAME);
			log.addContactRecord(new LogContactBean(num, NotifyCompletedInfo.CODE_UPLOAD_SUCCESS, time));
			log.closeDB();
			backupInfoListener.onProgress(100, 100);
			return NotifyCompletedInfo.CODE_UPLOAD_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			return NotifyCompletedInfo.CODE_UPLOAD_FAILED;
		} finally {
			// The local data file is removed on every path, including early returns and
			// exceptions, while the local desc.db stays.
			data.delete();
		}
	}

	private static boolean upload(File file, String url) throws IOException {
		// Closed in finally whether the upload returns or throws.
		InputStream in = new FileInputStream(file);
		try {
			return TransTools.upLoadContactsBackupStream(in, url);
		} finally {
			in.close();
		}
	}

	/**
	 * Fetches desc.db over the local copy (an empty one when the disk has none) and lists its
	 * backups, the newest first.
	 */
	private ArrayList<ContactsConfig> readRemoteConfig(String configUrl) throws IOException {
		// Deleting the old copy first means no earlier list survives a failed download.
		TransTools.delLocalFile(StaticVariate.C_CONFIG_LOCAL_PATH);
		if (!StreamTool.ensureFilePathExist(StaticVariate.CONTACTS_DB_MAIN_PATH)) {
			throw new IOException("full local storage");
		}
		TransTools.downLoad(FileInfoUtils.encodeUri(configUrl), StaticVariate.C_CONFIG_LOCAL_PATH);
		ArrayList<ContactsConfig> list = new ArrayList<ContactsConfig>();
		SQLiteDatabase db = openConfig();
		try {
			// Sorted by time descending, so get(0) is the newest backup.
			Cursor c = db.query(CONFIG_TABLE, null, null, null, null, null, "time DESC");
			try {
				while (c.moveToNext()) {
					list.add(new ContactsConfig(c.getString(c.getColumnIndex("device")),
							new Date(c.getLong(c.getColumnIndex("time"))),
							c.getInt(c.getColumnIndex("num")),
							c.getString(c.getColumnIndex("model")),
							c.getString(c.getColumnIndex("file")),
							c.getString(c.getColumnIndex("md5"))));
				}
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	private static SQLiteDatabase openConfig() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(StaticVariate.C_CONFIG_LOCAL_PATH, null);
		// Makes an empty or freshly created file usable and leaves an existing table as it is.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + "(_id INTEGER PRIMARY KEY "
				+ "AUTOINCREMENT, device TEXT, time INTEGER, num INTEGER, model TEXT, file TEXT, "
				+ "md5 TEXT)");
		return db;
	}

	@Override
	public ArrayList<ContactsConfig> getBackupInfoDscreptionList() throws Exception {
		// Throws when the remote path cannot be built or the local folder cannot be created.
		return readRemoteConfig(StaticVariate.getC_CONFIG_REMOTE_PATH());
	}

	/**
	 * Fetches the backup's data file, then writes its contacts to the phone; the result goes to
	 * the listener (20 restored, 22 cancelled, 25 not fetched, 26 not written).
	 */
	@Override
	public void recover(RecoverMode recoverMode, AbstractBackupInfoDscreption backupInfoDscreption) {
		ContactHandler.getInstance();
		ContactHandler.isCANCELED = false;
		status = BackupInfoStatus.RECOVER;
		ContactsConfig config = (ContactsConfig) backupInfoDscreption;
		String url;
		try {
			// A path error leaves url null, which is reported below as a failed download.
			url = FileInfoUtils.encodeUri(StaticVariate.getC_BACKUP_REMOTE_PARENT_PATH()
					+ config.getDataFileNameRemote());
		} catch (IOException e) {
			e.printStackTrace();
			url = null;
		}
		File local = new File(StaticVariate.CONTACTS_DB_FOLDER_PATH + config.getDataFileNameRemote());
		// Download and restore share the 100: with RECOVER_PROGRESS_RATIO 30, the download covers
		// 0 to 70 and the restore 70 to 100.
		int downloadPart = 100 - StaticVariate.RECOVER_PROGRESS_RATIO;
		int code;
		if (url == null || !TransTools.downLoadWithPro(url, local.getPath(), downloadPart, backupInfoListener)) {
			// A failure while the flag is set counts as a cancel rather than an error.
			code = ContactHandler.isCANCELED ? NotifyCompletedInfo.CODE_RECOVER_CANCEL
					: NotifyCompletedInfo.CODE_RECOVER_FILE_DOWNLOAD_FAILED;
		} else if (ContactHandler.getInstance().recoverContacts(context, local, recoverMode,
				backupInfoListener, downloadPart)) {
			code = NotifyCompletedInfo.CODE_RECOVER_SUCCESS;
		} else {
			code = ContactHandler.isCANCELED ? NotifyCompletedInfo.CODE_RECOVER_CANCEL
					: NotifyCompletedInfo.CODE_RECOVER_FAILED;
		}
		// The local copy is removed whatever the outcome.
		local.delete();
		// Unlike backup, a restore sends no state broadcast and leaves State_Bu_Contacts
		// unchanged; only status marks it.
		status = BackupInfoStatus.IDLE;
		backupInfoListener.onCompleted(code == NotifyCompletedInfo.CODE_RECOVER_SUCCESS, code,
				message(code));
	}

	/**
	 * Stops the backup or restore in progress at its next step.
	 */
	@Override
	public void cancel() {
		ContactHandler.getInstance();
		// Only sets the shared flag; the run notices it at its next check.
		ContactHandler.isCANCELED = true;
	}

	/**
	 * A contacts run is not paused; it is only cancelled.
	 */
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public BackupInfoStatus getBackupInfoStatus() {
		return status;
	}

	@Override
	public void setBackupInfoListener(BackupInfoListener backupInfoListener) {
		this.backupInfoListener = backupInfoListener;
	}

	@Override
	public boolean getBackupState() {
		return State_Bu_Contacts;
	}

	@Override
	public void setBackupState(boolean value) {
	}

	/**
	 * The flag is set before the broadcast, so receivers read the new value.
	 */
	private void setState(boolean running) {
		State_Bu_Contacts = running;
		// The intent carries no extras; screens read State_Bu_Contacts.
		context.sendBroadcast(new Intent("State_Update_Action_DMHiDisk"));
	}

	private static String message(int code) {
		// Maps each code to its text; any other code, such as the unknown-error code, gets the
		// unknown-error message.
		switch (code) {
		case NotifyCompletedInfo.CODE_UPLOAD_SUCCESS:
			return NotifyCompletedInfo.MSG_UPLOAD_SUCCESS;
		case NotifyCompletedInfo.CODE_UPLOAD_NOTNEED:
			return NotifyCompletedInfo.MSG_UPLOAD_NOTNEED;
		case NotifyCompletedInfo.CODE_UPLOAD_CANCEL:
			return NotifyCompletedInfo.MSG_UPLOAD_CANCEL;
		case NotifyCompletedInfo.CODE_UPLOAD_FAILED:
			return NotifyCompletedInfo.MSG_UPLOAD_FAILED;
		case NotifyCompletedInfo.CODE_SYNC_DATA_FAILED:
			return NotifyCompletedInfo.MSG_SYNC_DATA_FAILED;
		case NotifyCompletedInfo.CODE_RECOVER_SUCCESS:
			return NotifyCompletedInfo.MSG_RECOVER_SUCCESS;
		case NotifyCompletedInfo.CODE_RECOVER_CANCEL:
			return NotifyCompletedInfo.MSG_RECOVER_CANCEL;
		case NotifyCompletedInfo.CODE_RECOVER_FILE_DOWNLOAD_FAILED:
			return NotifyCompletedInfo.MSG_RECOVER_FILE_DOWNLOAD_FAILED;
		case NotifyCompletedInfo.CODE_RECOVER_FAILED:
			return NotifyCompletedInfo.MSG_RECOVER_FAILED;
		default:
			return NotifyCompletedInfo.MSG_UPLOAD_ERROR_UNKNOW;
		}
	}
}
