/*
 * Defines one settings table keyed by an autoincrement _id, with four text columns (mac, disk
 * name, media folder, all storage) and six integer columns, in a database file at a caller-given
 * directory plus name. Column names are public constants so other code can build queries against
 * them. Raising DATABASE_VERSION wipes stored settings, because onUpgrade drops the table and
 * recreates it empty.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BakSetDBHelper extends SQLiteOpenHelper {
	public static final String TABLE_Name = "baksetting";

	private static final int DATABASE_VERSION = 5;

	public static final String _mac = "mac";
	public static final String _autoBak = "autoBak";
	public static final String _bakImage = "image";
	public static final String _bakVideo = "video";
	public static final String _bakOnOff = "bakOnOff";
	public static final String _bakContacts = "contacts";
	public static final String _bakDisplay = "bakDisplay";
	public static final String _diskName = "disk_name";
	public static final String _mediaFolder = "media_folder";
	public static final String _allStorage = "all_storage";

	public BakSetDBHelper(Context context, String path, String name) {
		// The two strings are joined with no separator, so path must end with one.
		super(context, path + name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_Name + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + _mac + " TEXT, "
				+ _autoBak + " INTEGER, " + _bakImage + " INTEGER, " + _bakVideo + " INTEGER, "
				+ _bakContacts + " INTEGER, " + _bakDisplay + " INTEGER, "
				+ _bakOnOff + " INTEGER, " + _diskName + " TEXT, "
				+ _mediaFolder + " TEXT ," + _allStorage + " TEXT )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the stored version is below 5; all rows are lost, since the table is dropped
		// before onCreate rebuilds it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
		onCreate(db);
	}
}
