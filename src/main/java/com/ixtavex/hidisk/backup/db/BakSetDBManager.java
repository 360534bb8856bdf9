/*
 * Reads and writes per-disk backup settings in a SQLite table keyed by MAC, through a helper
 * opened once in the constructor. A caller can use existDiskMac to choose between addDiskSetting,
 * which inserts a new row, and updateDiskMac, which overwrites the matching row. Both writes use
 * the same values mapping, so every column is written each time. getDiskBakSetting rebuilds a bean
 * from the first matching row, and closeDB ends the use of this instance's database handle.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StreamTool;

import java.io.IOException;

/**
 * The backup settings of every disk, one row per disk MAC, in
 * SETTING_DB_PATH/backup_DMdisk_setting_DMHiDisk.db. Calls lock one object shared by all
 * instances.
 */
public class BakSetDBManager {
	/**
	 * Static rather than per-instance, so two managers built on different contexts still cannot
	 * run their queries and writes at the same time.
	 */
	private static final Object SYNC_OBJECT = new Object();
	private static final String DB_NAME = "backup_DMdisk_setting_DMHiDisk.db";

	private BakSetDBHelper helper;
	/**
	 * Opened writable in the constructor and reused by every method until closeDB.
	 */
	public SQLiteDatabase db;

	public BakSetDBManager(Context context) throws IOException {
		synchronized (SYNC_OBJECT) {
			String path = StaticVariate.SETTING_DB_PATH;
			// The folder is made first; if it neither exists nor can be created, construction
			// fails, so a manager never exists without an open database.
			if (!StreamTool.ensureFilePathExist(path)) {
				throw new IOException("full local storage");
			}
			helper = new BakSetDBHelper(context, path, DB_NAME);
			db = helper.getWritableDatabase();
		}
	}

	/** The disk's settings, or null when the disk has none (or no disk is connected: mac null). */
	public BakSetBean getDiskBakSetting(String mac) {
		// Checked before taking the lock, so asking with no disk runs no query.
		if (mac == null) {
			return null;
		}
		synchronized (SYNC_OBJECT) {
			// A null column list selects every column; the MAC is bound as an argument rather than
			// spliced into the SQL.
			Cursor c = db.query(BakSetDBHelper.TABLE_Name, null, BakSetDBHelper._mac + "=?",
					new String[] { mac }, null, null, null);
			try {
				// No matching row means the disk has never been saved; if several rows match, only
				// the first is read.
				if (!c.moveToFirst()) {
					return null;
				}
				BakSetBean bean = new BakSetBean();
				bean.mac = c.getString(c.getColumnIndex(BakSetDBHelper._mac));
				bean.autoBak = c.getInt(c.getColumnIndex(BakSetDBHelper._autoBak));
				bean.bakImage = c.getInt(c.getColumnIndex(BakSetDBHelper._bakImage));
				bean.bakVideo = c.getInt(c.getColumnIndex(BakSetDBHelper._bakVideo));
				bean.bakContacts = c.getInt(c.getColumnIndex(BakSetDBHelper._bakContacts));
				bean.bakDisplay = c.getInt(c.getColumnIndex(BakSetDBHelper._bakDisplay));
				bean.bakOnOff = c.getInt(c.getColumnIndex(BakSetDBHelper._bakOnOff));
				bean.diskName = c.getString(c.getColumnIndex(BakSetDBHelper._diskName));
				bean.media_bak_folder = c.getString(c.getColumnIndex(BakSetDBHelper._mediaFolder));
				bean.allStorage = c.getString(c.getColumnIndex(BakSetDBHelper._allStorage));
				return bean;
			} finally {
				// Runs on every path, including the early null return, so no cursor is left open.
				c.close();
			}
		}
	}

	public boolean existDiskMac(String mac) {
		if (mac == null) {
			return false;
		}
		synchronized (SYNC_OBJECT) {
			Cursor c = db.query(BakSetDBHelper.TABLE_Name, new String[] { BakSetDBHelper._mac },
					BakSetDBHelper._mac + "=?", new String[] { mac }, null, null, null);
			try {
				// Any count above zero counts as present; it does not tell one row from several.
				return c.getCount() > 0;
			} finally {
				c.close();
			}
		}
	}

	/** Adds the disk's row; false when it could not be written. */
	public boolean addDiskSetting(BakSetBean bean) {
		synchronized (SYNC_OBJECT) {
			// SQLiteDatabase.insert returns -1 on error, so any other row id means the row was
			// written.
			return db.insert(BakSetDBHelper.TABLE_Name, null, values(bean)) != -1;
		}
	}

	/** Writes the bean over the row of its disk. */
	public void updateDiskMac(BakSetBean bean) {
		synchronized (SYNC_OBJECT) {
			// Rows are matched on bean.mac, so that MAC must already be stored; when no row
			// matches, nothing is written and the caller is not told.
			db.update(BakSetDBHelper.TABLE_Name, values(bean), BakSetDBHelper._mac + "=?",
					new String[] { bean.mac });
		}
	}

	public void closeDB() {
		synchronized (SYNC_OBJECT) {
			db.close();
		}
	}

	/**
	 * Maps all ten bean fields to their columns; insert and update share it, so both write the
	 * same set.
	 */
	private static ContentValues values(BakSetBean bean) {
		ContentValues v = new ContentValues();
		v.put(BakSetDBHelper._mac, bean.mac);
		v.put(BakSetDBHelper._autoBak, bean.autoBak);
		v.put(BakSetDBHelper._bakImage, bean.bakImage);
		v.put(BakSetDBHelper._bakVideo, bean.bakVideo);
		v.put(BakSetDBHelper._bakContacts, bean.bakContacts);
		v.put(BakSetDBHelper._bakDisplay, bean.bakDisplay);
		v.put(BakSetDBHelper._bakOnOff, bean.bakOnOff);
		v.put(BakSetDBHelper._diskName, bean.diskName);
		v.put(BakSetDBHelper._mediaFolder, bean.media_bak_folder);
		v.put(BakSetDBHelper._allStorage, bean.allStorage);
		return v;
	}
}
