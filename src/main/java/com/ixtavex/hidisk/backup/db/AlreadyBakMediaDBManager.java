/*
 * Wraps one writable database from AlreadyBakMediaDBHelper, stored under
 * StaticVariate.BAKED_MEDIA_FILES_DB_PATH, to record, look up, list and clear file paths. Every
 * method locks one static object shared by all instances, so calls from different threads and
 * instances run one at a time. The constructor must succeed before other methods are used, since
 * they all act on the db field it opens, and closeDB ends that use. Failures in the insert, lookup
 * and list methods are printed and yield no row, false, or the rows read before the failure.
 */
package com.ixtavex.hidisk.backup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StreamTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AlreadyBakMediaDBManager {
	/*
	 * all  the functions in this class is in thread-safe way
	 * 
	 * */
	private static final Object SYNC_OBJECT = new Object();
	
	private AlreadyBakMediaDBHelper helper;
	public SQLiteDatabase db;
	
	public AlreadyBakMediaDBManager(Context context, String DB_Name)
			throws IOException {
		synchronized (SYNC_OBJECT) {
			String path = StaticVariate.BAKED_MEDIA_FILES_DB_PATH;
			// The directory must exist or be creatable first; otherwise the constructor fails with
			// an IOException and no helper is built.
			if (!StreamTool.ensureFilePathExist(path)) {
				throw new IOException("full local storage");
			}
			helper = new AlreadyBakMediaDBHelper(context, path, DB_Name);
			db = helper.getWritableDatabase();
		}
	}
	
	public void addBakedFile(AlreadyBakMediaBean afm) {
		synchronized (SYNC_OBJECT) {
			try {
				db.beginTransaction();
				// The null lets SQLite assign the autoincrement _id while the bound path fills
				// file_path; if setTransactionSuccessful is not reached, endTransaction rolls the
				// insert back.
				db.execSQL("INSERT INTO " + AlreadyBakMediaDBHelper.TABLE_Name
						+ " VALUES(null, ?)", new Object[] { afm.filePath });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public boolean existBakedFile(String search) {
		synchronized (SYNC_OBJECT) {
			boolean have = false;
			String sql = " SELECT * FROM " + AlreadyBakMediaDBHelper.TABLE_Name
					+ " WHERE " + AlreadyBakMediaDBHelper._filePath + " = ? ";
			Cursor c = null;
			try {
				// Exact match on a bound parameter; a cursor with any row means the path is
				// recorded, duplicates included, and any exception leaves the result false.
				c = db.rawQuery(sql, new String[] { search });
				have = (c.moveToFirst()) ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return have;
		}
	}
	
	public ArrayList<AlreadyBakMediaBean> getBakedMediaFiles() {
		synchronized (SYNC_OBJECT) {
			ArrayList<AlreadyBakMediaBean> resList = new ArrayList<AlreadyBakMediaBean>();
			String sql = " SELECT * FROM " + AlreadyBakMediaDBHelper.TABLE_Name;
			Cursor c = null;
			try {
				c = db.rawQuery(sql, null);
				if (c != null && c.moveToFirst()) {
					do {
						// getColumnIndex finds file_path by name, so the column order of SELECT *
						// does not matter.
						AlreadyBakMediaBean bean = new AlreadyBakMediaBean(c.getString(c
								.getColumnIndex(AlreadyBakMediaDBHelper._filePath)));
						resList.add(bean);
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
	
	public void deleteDB() {
		synchronized (SYNC_OBJECT) {
			try {
				// A null where clause deletes every row but keeps the table and the file; any
				// error is ignored.
				db.delete(AlreadyBakMediaDBHelper.TABLE_Name, null, null);
			} catch (Exception e) {
			}
		}

	}
	
	// cmd:delete sqlite db file
	public static void delDBFile(String filename) {
		synchronized (SYNC_OBJECT) {
			String path = StaticVariate.BAKED_MEDIA_FILES_DB_PATH;
			// Uses the same directory as the constructor; an open instance's db is not closed by
			// this.
			File f = new File(path + filename);
			if (f.exists()) {
				f.delete();
			}
		}

	}

	public void closeDB() {
		synchronized (SYNC_OBJECT) {
			// Other methods on this instance must not be called after this, since they all use the
			// closed db.
			db.close();
		}
	}

}
