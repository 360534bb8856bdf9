/*
 * Stores update notices in one SQLite table, keyed in practice by the pair of mac and versionFlag.
 * getInstance builds a single helper on the application context using double-checked locking. Each
 * data method holds SYNC_OBJECT while it opens the writable database, runs one statement and
 * closes the database in finally, so no call can close the database while another is
 * mid-statement. insert, existDiskMac, updateFwVersionCode and getDiskNotify work on NotifyBean
 * values, while deleteDiskMac removes every notice for a mac.
 */
package com.ixtavex.hidisk.newnotify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavex.hidisk.BrothersApplication;

public class NotifyDB extends SQLiteOpenHelper {

	private static Object mLock = new Object();
	private static final Object SYNC_OBJECT = new Object();


	public static NotifyDB mInstance;

	// 数据库
	private static final String DB_NAME = "newNotify.db";
	private static final int VERSION = 2;

	private final String TABLE_NAME = "NEW_VERSION_NOTIFY";
	private final String _id = "_id";// 自增长id
	private final String _mac = "_mac";// 硬盘mac地址
	private final String _newFwVersionCode = "_newFwVersionCode";// 服务器上的固件版本号
	private final String _curFwVersionCode = "_curFwVersionCode";// 当前硬盘固件版本号
	private final String _versionFlag = "_versionFlag";// 版本标记   1：app有新版本   2：rom有新版本
	// 创建表的 SQL
	private final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + _id
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + _mac + " TEXT, " + _newFwVersionCode + " TEXT," + _curFwVersionCode
			+ " TEXT," + _versionFlag + " INTEGER " + ");";

	public static NotifyDB getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null) {
					mInstance = new NotifyDB(BrothersApplication.getInstance());
				}
			}
		}
		return mInstance;
	}
	
	private NotifyDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means the table is always rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(CREATE_TABLE.replace(TABLE_NAME, "" + TABLE_NAME));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs onCreate, so an upgrade discards every stored notice.
		onCreate(db);
	}

/**
 * 添加硬盘固件版本更新的通知
 * @param mNotifyBean
 * @return
 */
	public boolean addDiskFwNewNotify(NotifyBean mNotifyBean) {
		boolean ret = false;
		SQLiteDatabase db = null;
		// A new row is added even if one with the same mac and flag exists. Only SQLException is
		// caught; any other exception still runs the finally close and reaches the caller.
		synchronized (SYNC_OBJECT) {
			try {
				db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(_mac, mNotifyBean.mac);
				cv.put(_newFwVersionCode, mNotifyBean.newFwVersionCode);
				cv.put(_curFwVersionCode, mNotifyBean.curFwVersionCode);
				cv.put(_versionFlag, mNotifyBean.versionFlag);
				db.insert(TABLE_NAME, null, cv);
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (null != db && db.isOpen())
					db.close();
			}
		}
		return ret;
	}

	
	/**
	 * 此mac是否含有对应的更新通知
	 * @param mac
	 * @param versionFlag 1：app有新版本   2：rom有新版本
	 * @return
	 */
	public boolean existDiskMac(String mac,int versionFlag) {
		synchronized (SYNC_OBJECT) {
			boolean res = false;
			// The flag is bound as text, and the INTEGER column's affinity converts "2" to 2
			// before comparing. The result is true when at least one row matches.
			String sql = "SELECT * FROM "+TABLE_NAME +" WHERE "+_mac +" = ? and "+_versionFlag+" =? ";
			Cursor c = null;
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				c = db.rawQuery(sql, new String[] { mac,String.valueOf(versionFlag) });
				res = (c.moveToFirst()) ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != c)
					c.close();
				if (null != db && db.isOpen())
					db.close();
			}
			return res;
		}
	}
	
	/**
	 * 硬盘固件里面多了新版本,更新里面的版本
	 * 
	 * @param mNotifyBean
	 */
	public void updateFwVersionCode(NotifyBean mNotifyBean) {
		synchronized (SYNC_OBJECT) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(_mac, mNotifyBean.mac);
				cv.put(_newFwVersionCode, mNotifyBean.newFwVersionCode);
				cv.put(_curFwVersionCode, mNotifyBean.curFwVersionCode);
				cv.put(_versionFlag, mNotifyBean.versionFlag);
				// Updates every row matching the mac and flag. If none matches, nothing is written
				// and no row is inserted.
				db.update(TABLE_NAME, cv, _mac + " =? and "+_versionFlag+" =? ", new String[] {mNotifyBean.mac,String.valueOf(mNotifyBean.versionFlag)});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db && db.isOpen())
					db.close();
			}
		}
	}

	
	
/**
 * 根据mac取出对应的通知
 * @param mac
 * @param versionFlag
 */
	public NotifyBean getDiskNotify(String mac,int versionFlag) {
		synchronized (SYNC_OBJECT) {
			NotifyBean res = null;
			String sql = "SELECT * FROM "+TABLE_NAME +" WHERE "+_mac +" = ? and "+_versionFlag+" =? ";
			Cursor c = null;
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				// Returns null when no row matches or the query throws.
				c = db.rawQuery(sql, new String[] { mac,String.valueOf(versionFlag) });
				// Only the first matching row is read. versionFlag comes from the argument, not
				// from the row.
				if (c.moveToFirst()) {
					String tMac = c.getString(c.getColumnIndex(_mac));
					String tNewFwVersionCode = c.getString(c.getColumnIndex(_newFwVersionCode));
					String tCurFwVersionCode = c.getString(c.getColumnIndex(_curFwVersionCode));
					res = new NotifyBean(tMac, tNewFwVersionCode, tCurFwVersionCode,versionFlag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != c)
					c.close();
				if (null != db && db.isOpen())
					db.close();
			}
			return res;
		}
	}

	/**
	 * 删除mac
	 * @param mac
	 * @return
	 */
	public boolean deleteDiskMac(String mac) {
		synchronized (SYNC_OBJECT) {
			boolean ret = false;
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				// Removes all rows for the mac regardless of flag. Because delete returns a count
				// of zero or more, ret is true whenever no exception occurs, including when no
				// rows matched.
				final int select = db.delete(TABLE_NAME, _mac + "=? ", new String[] { mac });
				ret = select >= 0;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db && db.isOpen()) {
					db.close();
				}
			}
			return ret;
		}
	}
	
	public void deleteDB() {
		synchronized (SYNC_OBJECT) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				// Deletes every row but keeps the table. Exceptions are dropped silently.
				db.delete(TABLE_NAME, null, null);
			} catch (Exception e) {
			} finally {
				if (null != db && db.isOpen()) {
					db.close();
				}
			}
		}
	}
}
