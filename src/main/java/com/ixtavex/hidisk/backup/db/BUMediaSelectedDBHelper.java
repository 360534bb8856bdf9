/*
 * Opens the database at a caller-given directory plus name and creates one table with an
 * autoincrement _id and a parent_path column. onUpgrade does nothing, so a file at an older
 * version keeps its table unchanged.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BUMediaSelectedDBHelper extends SQLiteOpenHelper {
	
	public static final String MEDIA_SETTING_TABLE = "media_user_setting";
	
	/**
	 * the sqlite database storage path.
	 */
	public static final String DATABASE_PATH = "";
	/**
	 * the database name.
	 */
	public static final String DATABASE_NAME = "media_backup_setting";
	
	private static final int DATABASE_VERSION = 2;
		

	public BUMediaSelectedDBHelper(Context context,String path, String name){
		// path and name are joined with no separator, so path must end with one.
		super(context, path+name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + MEDIA_SETTING_TABLE + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "parent_path VARCHAR"
				+")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
