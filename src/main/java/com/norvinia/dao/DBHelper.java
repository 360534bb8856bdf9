package com.norvinia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvinia.util.FileHelper;

import java.io.File;

public class DBHelper
{
	private static final String defaultDB = "norvinia.sqlite";
	private SQLiteDatabase db;
	
	/**
	 * Opens or creates norvinia.sqlite under norviNia/db/ in the folder FileHelper returns.
	 */
	public DBHelper(Context context) {
		db = SQLiteDatabase.openOrCreateDatabase(new File(FileHelper
				.getStrogeFolder()
				+ "norviNia/db/" + defaultDB), null);
	}
	
	public void save() {
		
	}
	
}
