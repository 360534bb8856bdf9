/*
 * Keeps the file index in one SQLite table through a single helper, tied to the current
 * application object. insertAll and the delete and rename methods write rows and keep PATH and
 * PARENT in step with the files on disk. The load methods, getFolderFile, loadDictionarys,
 * getFileTypeItems and getSpaceInfo read rows back as XLFile, XLDir and summary objects. Folder
 * matching depends on withSlash: stored PARENT values and folder prefixes end in "/", so "/a/b/"
 * never matches "/a/bc/x". Bulk writes run in one transaction, so an exception inside the loop
 * rolls back the whole batch.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件索引数据库：手机(location 0)和U盘(location 1)上扫描到的媒体文件，一个文件一行。
 * Each row keeps the XLFile fields plus its folder: PARENT (the folder path, ending in "/") and
 * PARENTID (the folder's id given by the scanner). Every method locks the one instance.
 */
public class FileDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "fileIndex.db";
	private static final int VERSION = 1;

	private static final String TABLE_NAME = "XLFILE";
	public static final String ID = "_id";
	public static final String PATH = "PATH";
	public static final String SIZE = "SIZE";
	public static final String LASTMODIFY = "LASTMODIFY";
	public static final String TYPE = "TYPE";
	public static final String LOCATION = "LOCATION";
	public static final String PARENTID = "PARENTID";
	public static final String PARENT = "PARENT";
	public static final String BACKUP = "BACKUP"; // 是否在备份文件夹中

	private static FileDB mInstance;
	private Context mContext;

	/**
	 * One index per running application, opened on first use.
	 */
	public static synchronized FileDB getInstance() {
		// The cached helper is kept only while its context is the same application object.
		// Otherwise the old one is closed, so its connection is not left open next to the new
		// helper.
		if (mInstance == null || mInstance.mContext != BrothersApplication.getInstance()) {
			if (mInstance != null) {
				mInstance.close();
			}
			mInstance = new FileDB(BrothersApplication.getInstance());
		}
		return mInstance;
	}

	private FileDB(Context context) {
		// Raising VERSION makes SQLiteOpenHelper call onUpgrade, which drops every indexed row.
		super(context, DB_NAME, null, VERSION);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper calls this when it opens a database file that has no version yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A path is indexed once per location, so a file copied over an old one keeps one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + PATH + " TEXT, " + SIZE + " INTEGER, "
				+ LASTMODIFY + " INTEGER, " + TYPE + " INTEGER, " + LOCATION + " INTEGER, "
				+ PARENTID + " INTEGER, " + PARENT + " TEXT, " + BACKUP + " INTEGER, UNIQUE("
				+ PATH + ", " + LOCATION + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 索引可以重新扫描得到，升级时直接重建
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 文件大小按类型汇总
	 */
	public static class FileTypeSpaceInfo {
		private int type;
		private long totalSize;

		public FileTypeSpaceInfo(int type, long totalSize) {
			this.type = type;
			this.totalSize = totalSize;
		}

		/** The XLFileTypeUtil.EFileCategoryType ordinal. */
		public int getType() {
			return type;
		}

		public long getTotalSize() {
			return totalSize;
		}
	}

	/**
	 * A row without a parent path gets the folder of its own path.
	 */
	public synchronized void insertAll(List<XLFile> files) {
		// UNIQUE(PATH, LOCATION) plus CONFLICT_REPLACE deletes the old row of the same path and
		// location and inserts a new one. A rescan therefore updates a file instead of failing,
		// though the row gets a new _id.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (XLFile f : files) {
				ContentValues v = new ContentValues();
				v.put(PATH, f.mPath);
				v.put(SIZE, f.mSize);
				v.put(LASTMODIFY, f.mLastModify);
				v.put(TYPE, f.getTypeIndex());
				v.put(LOCATION, f.mLocation);
				v.put(PARENTID, f.parentId);
				// Whichever path is used, withSlash stores "/sdcard/DCIM" as "/sdcard/DCIM/". This
				// is the form getParentId and loadFileByTypeAndParent query with.
				v.put(PARENT, withSlash(f.getParentPath() != null ? f.getParentPath() : f.getParent()));
				v.put(BACKUP, f.folderIsBackUp);
				db.insertWithOnConflict(TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this call, endTransaction rolls every insert back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(List<XLFile> files) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (XLFile f : files) {
				delete(db, f);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A folder takes the rows under it along. True once the rows are gone, also when the file had
	 * none.
	 */
	public synchronized boolean delete(XLFile file) {
		// No transaction here: a folder's own row and its children are removed by two separate
		// deletes.
		delete(getWritableDatabase(), file);
		return true;
	}

	private void delete(SQLiteDatabase db, XLFile f) {
		// Only the given location is matched, so the same path on the other location keeps its
		// row.
		db.delete(TABLE_NAME, PATH + "=? AND " + LOCATION + "=?",
				new String[] { f.mPath, String.valueOf(f.mLocation) });
		if (f.isDir()) {
			String dir = withSlash(f.mPath);
			// Prefix match by substr, so % or _ in a path have no special meaning. For example,
			// folder /a/b gives "/a/b/" of length 5, which matches /a/b/c.jpg and /a/b/x/y.mp3 but
			// not /a/bc.jpg.
			db.delete(TABLE_NAME, "substr(" + PATH + ",1,?)=? AND " + LOCATION + "=?",
					new String[] { String.valueOf(dir.length()), dir, String.valueOf(f.mLocation) });
		}
	}

	/**
	 * 删除某个目录下的全部记录
	 */
	public synchronized void deleteFolderFiles(String folder) {
		String dir = withSlash(folder);
		// Unlike delete(XLFile), there is no location filter, so rows under this prefix go at both
		// locations. The folder's own row, whose path has no trailing slash, stays.
		getWritableDatabase().delete(TABLE_NAME, "substr(" + PATH + ",1,?)=?",
				new String[] { String.valueOf(dir.length()), dir });
	}

	/**
	 * 删除U盘上的全部记录
	 */
	public synchronized void deleteUdiskAll() {
		getWritableDatabase().delete(TABLE_NAME, LOCATION + "=?",
				new String[] { String.valueOf(XLFile.LOCATION_WIFI_UDISK) });
	}

	/**
	 * 删除这些位置(0 手机, 1 U盘)的全部记录
	 */
	public synchronized void deleteCache(List<Integer> locations) {
		// Each location is a separate delete outside any transaction; an empty list deletes
		// nothing.
		for (Integer location : locations) {
			getWritableDatabase().delete(TABLE_NAME, LOCATION + "=?",
					new String[] { String.valueOf(location) });
		}
	}

	public synchronized boolean anyCacheExist() {
		// A limit of "1" reads at most one id, which is enough to tell an empty table from a
		// filled one.
		Cursor c = getReadableDatabase().query(TABLE_NAME, new String[] { ID }, null, null, null,
				null, null, "1");
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 各类文件的数量，每个有文件的类型一项
	 */
	public synchronized List<FileTypeGroup> getFileTypeItems() {
		List<FileTypeGroup> list = new ArrayList<FileTypeGroup>();
		// Only types that have rows appear, one FileTypeGroup each, titled with the enum
		// constant's name.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + TYPE + ", COUNT(*) FROM "
				+ TABLE_NAME + " GROUP BY " + TYPE, null);
		try {
			while (c.moveToNext()) {
				XLFileTypeUtil.EFileCategoryType type = XLFileTypeUtil
						.getFileCategoryTypeByOrdinal(c.getInt(0));
				list.add(new FileTypeGroup(XLFileTypeUtil.getFileLogo(type), type.name(),
						c.getInt(1), type));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 某个位置上各类文件的总大小
	 */
	public synchronized List<FileTypeSpaceInfo> getSpaceInfo(int location) {
		List<FileTypeSpaceInfo> list = new ArrayList<FileTypeSpaceInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT " + TYPE + ", SUM(" + SIZE + ") FROM "
				+ TABLE_NAME + " WHERE " + LOCATION + "=? GROUP BY " + TYPE,
				new String[] { String.valueOf(location) });
		try {
			while (c.moveToNext()) {
				list.add(new FileTypeSpaceInfo(c.getInt(0), c.getLong(1)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The id of the folder parent at this location, or -1 when no row lies in it.
	 */
	public synchronized long getParentId(String parent, int location) {
		// withSlash lets the caller pass the folder with or without the trailing slash. With no
		// ORDER BY, the id comes from whichever matching row SQLite returns first.
		Cursor c = getReadableDatabase().query(TABLE_NAME, new String[] { PARENTID },
				PARENT + "=? AND " + LOCATION + "=?",
				new String[] { withSlash(parent), String.valueOf(location) }, null, null, null, "1");
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * 已用的最大目录id，没有记录时为0
	 */
	public synchronized long getLastParentId() {
		// An aggregate always yields one row, so moveToFirst succeeds. On an empty table MAX is
		// NULL, and getLong returns 0 for it.
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(" + PARENTID + ") FROM " + TABLE_NAME, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The row follows the file to its new name; true also when the file had no row.
	 */
	public synchronized boolean renameFile(String oldPath, String newPath) {
		// No transaction, and the result is true whatever the update matched.
		rename(getWritableDatabase(), oldPath, newPath);
		return true;
	}

	/**
	 * oldPaths and newPaths are aligned by index.
	 */
	public synchronized void renameFile(List<String> oldPaths, List<String> newPaths) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < oldPaths.size(); i++) {
				rename(db, oldPaths.get(i), newPaths.get(i));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void rename(SQLiteDatabase db, String oldPath, String newPath) {
		ContentValues v = new ContentValues();
		v.put(PATH, newPath);
		// TYPE is recomputed from the new name, so renaming a.jpg to a.mp4 moves the row to
		// another category.
		v.put(TYPE, XLFileTypeUtil.getFileCategoryTypeByName(newPath).ordinal());
		// PATH is matched at any location, and every matching row changes. CONFLICT_REPLACE
		// removes a row already holding newPath at the same location instead of failing on UNIQUE.
		// PARENT and PARENTID are left as they are.
		db.updateWithOnConflict(TABLE_NAME, v, PATH + "=?", new String[] { oldPath },
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Moves every row under the folder oldDir to newDir, keeping the rest of each path.
	 */
	public synchronized boolean renameDirFile(String oldDir, String newDir) {
		String from = withSlash(oldDir);
		String to = withSlash(newDir);
		// Example with oldDir /a/b and newDir /a/c: from is "/a/b/" (length 5), so /a/b/x/y.jpg
		// becomes "/a/c/" plus substr from 6, giving /a/c/x/y.jpg. A PARENT of /a/b/ becomes
		// /a/c/. Both locations are changed, and the folder's own row is not matched.
		getWritableDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + PATH + "=? || substr("
				+ PATH + ",?), " + PARENT + "=? || substr(" + PARENT + ",?) WHERE substr(" + PATH
				+ ",1,?)=?", new Object[] { to, from.length() + 1, to, from.length() + 1,
				from.length(), from });
		return true;
	}

	/**
	 * orderBy is a column (such as LASTMODIFY) or null for the order of insertion.
	 */
	public synchronized List<XLFile> loadFileByType(int type, String orderBy, boolean asc, int location) {
		// orderBy goes into the SQL as given, so it must be a column name. For example, LASTMODIFY
		// with asc false gives "LASTMODIFY DESC".
		return load(TYPE + "=? AND " + LOCATION + "=?",
				new String[] { String.valueOf(type), String.valueOf(location) },
				orderBy == null ? null : orderBy + (asc ? " ASC" : " DESC"));
	}

	public synchronized List<XLFile> loadFileByTypeAndParent(int type, String parent) {
		// No location filter, so rows of this folder path come from both locations.
		return load(TYPE + "=? AND " + PARENT + "=?",
				new String[] { String.valueOf(type), withSlash(parent) }, null);
	}

	public synchronized List<XLFile> getFolderFile(int location, long parentId, int type) {
		return load(LOCATION + "=? AND " + PARENTID + "=? AND " + TYPE + "=?",
				new String[] { String.valueOf(location), String.valueOf(parentId),
						String.valueOf(type) }, null);
	}

	/**
	 * 含有该类文件的目录，每个目录带文件数和最新的修改时间
	 */
	public synchronized List<XLDir> loadDictionarys(int type) {
		List<XLDir> list = new ArrayList<XLDir>();
		// Grouping by PARENT and LOCATION gives one XLDir per folder and location. PARENTID is a
		// bare column, which SQLite takes from the row holding MAX(LASTMODIFY).
		Cursor c = getReadableDatabase().rawQuery("SELECT " + PARENT + ", " + LOCATION + ", "
				+ PARENTID + ", COUNT(*), MAX(" + LASTMODIFY + ") FROM " + TABLE_NAME + " WHERE "
				+ TYPE + "=? GROUP BY " + PARENT + ", " + LOCATION,
				new String[] { String.valueOf(type) });
		try {
			while (c.moveToNext()) {
				XLDir dir = new XLDir();
				String parent = c.getString(0);
				// Strips the trailing slash: "/sdcard/DCIM/" becomes "/sdcard/DCIM", while a lone
				// "/" is kept.
				dir.mPath = parent.length() > 1 ? parent.substring(0, parent.length() - 1) : parent;
				dir.mLocation = c.getInt(1);
				dir.parentId = c.getLong(2);
				dir.mCount = c.getInt(3);
				dir.mLastModify = c.getLong(4);
				dir.mType = XLFileTypeUtil.EFileCategoryType.E_XLDIR_CATEGORY;
				// The directory kind follows the requested type, not anything in the row.
				dir.mDirType = dirType(type);
				list.add(dir);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Every category other than these four maps to OTHER.
	 */
	private static XLDir.DirType dirType(int type) {
		switch (XLFileTypeUtil.getFileCategoryTypeByOrdinal(type)) {
		case E_PICTURE_CATEGORY:
			return XLDir.DirType.PICTRUE;
		case E_VIDEO_CATEGORY:
			return XLDir.DirType.VIDEO;
		case E_MUSIC_CATEGORY:
			return XLDir.DirType.AUDIO;
		case E_BOOK_CATEGORY:
			return XLDir.DirType.DOC;
		default:
			return XLDir.DirType.OTHER;
		}
	}

	private List<XLFile> load(String selection, String[] args, String orderBy) {
		List<XLFile> list = new ArrayList<XLFile>();
		// A null orderBy sorts by _id ascending, the insertion order; a replaced row counts from
		// its reinsertion.
		Cursor c = getReadableDatabase().query(TABLE_NAME, null, selection, args, null, null,
				orderBy == null ? ID : orderBy);
		try {
			while (c.moveToNext()) {
				XLFile f = new XLFile();
				// Columns are read by name, so the order of columns in the table does not matter.
				f.mId = c.getLong(c.getColumnIndex(ID));
				f.mPath = c.getString(c.getColumnIndex(PATH));
				f.mSize = c.getLong(c.getColumnIndex(SIZE));
				f.mLastModify = c.getLong(c.getColumnIndex(LASTMODIFY));
				f.setType(c.getInt(c.getColumnIndex(TYPE)));
				f.mLocation = c.getInt(c.getColumnIndex(LOCATION));
				f.parentId = c.getLong(c.getColumnIndex(PARENTID));
				f.setParentPath(c.getString(c.getColumnIndex(PARENT)));
				f.folderIsBackUp = c.getInt(c.getColumnIndex(BACKUP));
				list.add(f);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Null stays null; "/a/b" becomes "/a/b/", and "/a/b/" is unchanged.
	 */
	private static String withSlash(String path) {
		if (path == null) {
			return null;
		}
		return path.endsWith("/") ? path : path + "/";
	}
}
