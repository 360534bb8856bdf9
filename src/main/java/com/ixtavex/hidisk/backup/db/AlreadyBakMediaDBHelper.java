/*
 * Opens a SQLite database file at a caller-given directory plus name and, on first creation,
 * builds one table with an autoincrement _id and a text file_path column. Upgrades only log the
 * old and new version numbers, so an existing table keeps its schema.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dm.utils.android.log.L;

public class AlreadyBakMediaDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_Name = "baked_media_files";

	private static final int DATABASE_VERSION = 2;

	public static final String _filePath = "file_path";
	public AlreadyBakMediaDBHelper(Context context,String path, String name) {
		// The two strings are joined with no separator, so path must end with one; e.g. "/data/x/"
		// plus "a.db" gives "/data/x/a.db".
		super(context, path+name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_Name + "("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ _filePath + " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.d("Tag", "onUpgrade oldVersion = " + oldVersion);
		L.d("Tag", "onUpgrade newVersion = " + newVersion);
	}

}
