/*
 * Opens a log database through BakCLogDBHelper and records contact backups in its contact table,
 * one row per backup with count, node and time. Records are read back newest first. The
 * constructor creates the folder and opens the database for writing; callers add or read records
 * and then call closeDB, after which db must not be used.
 */
package com.ixtavex.hidisk.backup.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavex.hidisk.backup.db.LogContactBean;
import com.ixtavex.hidisk.backup.tools.StreamTool;

import java.io.IOException;

/**
 * 联系人备份记录(baklog.db)。Every method locks one object shared by all instances.
 */
public class BackupCLogDBManager {
	private static final Object SYNC_OBJECT = new Object();

	private BakCLogDBHelper helper;
	public SQLiteDatabase db;

	public BackupCLogDBManager(Context context, String dbPath, String dbName) throws IOException {
		synchronized (SYNC_OBJECT) {
			// If the folder cannot be created, an IOException is thrown and no helper is made.
			if (!StreamTool.ensureFilePathExist(dbPath)) {
				throw new IOException("full local storage");
			}
			helper = new BakCLogDBHelper(context, dbPath, dbName);
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 最近一次联系人备份，没有时为null
	 */
	public LogContactBean getContactLastRecord() {
		synchronized (SYNC_OBJECT) {
			// Sorted by bak_time descending with limit 1, so only the newest row is read.
			Cursor c = db.query(BakCLogDBHelper.CONTACT_TABLE, null, null, null, null, null,
					"bak_time DESC", "1");
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				return new LogContactBean(c.getInt(c.getColumnIndex("bak_num")),
						c.getInt(c.getColumnIndex("bak_node")),
						c.getLong(c.getColumnIndex("bak_time")));
			} finally {
				// Closed in finally, so the cursor is released on both return paths.
				c.close();
			}
		}
	}

	public void addContactRecord(LogContactBean bean) {
		synchronized (SYNC_OBJECT) {
			ContentValues v = new ContentValues();
			v.put("bak_num", bean.num);
			v.put("bak_node", bean.node);
			v.put("bak_time", bean.time);
			db.insert(BakCLogDBHelper.CONTACT_TABLE, null, v);
		}
	}

	public void closeDB() {
		synchronized (SYNC_OBJECT) {
			db.close();
		}
	}
}
