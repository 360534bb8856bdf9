/*
 * Creates and opens a SQLite database file that records contact backups, one row per backup,
 * holding a count, a node value and a timestamp. The Android helper calls onCreate the first time
 * the file is opened and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.ixtavex.hidisk.backup.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dm.utils.android.log.L;

public class BakCLogDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	public static final String CONTACT_TABLE = "contact";
	
	public BakCLogDBHelper(Context context, String dbPath, String dbName) {
		// The path is joined with no separator, so dbPath must already end with one:
		// "/sdcard/bak/" plus "log.db" gives "/sdcard/bak/log.db".
		super(context, dbPath + dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String contact = "CREATE TABLE IF NOT EXISTS " + CONTACT_TABLE + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "bak_num INTEGER, "
				+ "bak_node INTEGER, " + "bak_time LONG)";
		db.execSQL(contact);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only logs both version numbers; the existing table and its rows are kept
		// unchanged.
		L.d("Tag", "onUpgrade oldVersion = " + oldVersion);
		L.d("Tag", "onUpgrade newVersion = " + newVersion);
	}

}
