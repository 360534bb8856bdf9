/*
 * Keeps a list of selected directory paths in a writable SQLite database from
 * BUMediaSelectedDBHelper, stored under StaticVariate.MEDIA_SELECTED_DB_PATH. A caller can check
 * whether a path is stored, add one, read them all, or empty the table. The constructor and every
 * instance method lock one static object, so instances and threads take turns. The db field opened
 * by the constructor is used by every other method until closeDB.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StreamTool;

import java.io.IOException;
import java.util.ArrayList;

public class BUMediaDBManager {
	/*
	 *  all functions in this class are multi-thread safe
	 * */
	private static final Object SYNC_OBJECT = new Object();

	private static BUMediaDBManager instance = null;

	private BUMediaSelectedDBHelper helper;
	public SQLiteDatabase db;

	public BUMediaDBManager(Context context, String SDB_Name)
			throws IOException {
		synchronized (SYNC_OBJECT) {
			// The directory must exist or be creatable; otherwise the constructor throws before
			// any database file is opened.
			if (!StreamTool.ensureFilePathExist(StaticVariate.MEDIA_SELECTED_DB_PATH)) {
				throw new IOException("full local storage");
			}
			helper = new BUMediaSelectedDBHelper(context,
					StaticVariate.MEDIA_SELECTED_DB_PATH, SDB_Name);
			
			// If opening fails, the error is printed and reported as an IOException.
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("cannot open database", e);
			}
		}
	}

	public void clearTable() {
		synchronized (SYNC_OBJECT) {
			// Both statements run without a transaction, and exceptions from execSQL reach the
			// caller; the second resets the AUTOINCREMENT counter in sqlite_sequence so the next
			// insert gets _id 1 again.
			db.execSQL("delete from "
					+ BUMediaSelectedDBHelper.MEDIA_SETTING_TABLE);
			db.execSQL("update sqlite_sequence SET seq = 0 where name ='"
					+ BUMediaSelectedDBHelper.MEDIA_SETTING_TABLE + "'");
		}
	}
	
	public boolean MSettingHave(String dir) {
		synchronized (SYNC_OBJECT) {
			int has = 0;

			String sql = " SELECT * FROM " + BUMediaSelectedDBHelper.MEDIA_SETTING_TABLE
					+ " WHERE parent_path = ? ";

			Cursor c = null;
			try {
				// "" + dir turns a null argument into the string "null" rather than binding null.
				// Any row count above zero gives true, so duplicates still match; a query error
				// gives false.
				c = db.rawQuery(sql, new String[] { "" + dir });
				if (c != null) {
					has = c.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return (has > 0) ? true : false;
		}
	}

	public void addMSetting(String dir) {
		synchronized (SYNC_OBJECT) {
			try {
				// Duplicates are not rejected here; MSettingHave can be called first to avoid
				// them. The null lets SQLite assign _id.
				db.execSQL("INSERT INTO " + BUMediaSelectedDBHelper.MEDIA_SETTING_TABLE
						+ " VALUES(null, ?)", new Object[] { dir });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<String> getSelectedMediaDir() {
		synchronized (SYNC_OBJECT) {
			ArrayList<String> resList = new ArrayList<String>();
			String sql = " SELECT * FROM " + BUMediaSelectedDBHelper.MEDIA_SETTING_TABLE;
			Cursor c = null;
			try {
				c = db.rawQuery(sql, null);
				if (c != null && c.moveToFirst()) {
					do {
						// No ORDER BY is given, so the list follows whatever order SQLite returns
						// rows in.
						resList.add(c.getString(c
								.getColumnIndex("parent_path")));
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return resList;
		}
	}

	public void closeDB() {
		synchronized (SYNC_OBJECT) {
			db.close();
		}
	}

}
