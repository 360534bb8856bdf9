/*
 * Stores reading state for books in a local SQLite database: a remember table of reading positions
 * by book name, and a bookmark table of named byte offsets. Each public method that touches the
 * database opens it through openDb when db is null or closed, runs its query, then closes the
 * cursor and the database, so no connection stays open between calls. saveLastReadPosition is the
 * exception: it neither opens nor closes, so it works only while another method holds the database
 * open.
 */
package com.norvinia.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinia.domain.BookMarkVO;
import com.norvinia.util.FileHelper;
import com.norvinia.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 现阶段使用sqlite数据库存储
 */
public class DianDiReaderService {
    private File file;
    
    private static final String defaultDB = "diandireader.sqlite";
    
    /**
     * Null until the first openDb; closed at the end of each call, so it is reopened on the next
     * one.
     */
    private SQLiteDatabase db;
    
    private void openDb(){
        // The database file lives under the storage folder at norviNia/db/diandireader.sqlite; it,
        // its folder and its two tables are created if they do not exist.
        file = new File(FileHelper.getStrogeFolder() + "/norviNia/db/"+defaultDB);
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table if not exists remember (id integer primary key autoincrement, name text, position integer)");
        db.execSQL("create table if not exists bookmark (id integer primary key autoincrement, name text, bookmarkname text, position integer, time text)");
    }
    
    /**
     * 保存最后阅读的位置
     * @param name 书名
     * @param position 当前阅读到的位置
     */
    public void saveLastReadPosition(String name, int position) {
        // Always inserts a new row without checking for an existing one, and needs db already
        // open; saveOrUpdateReadPosition calls it only after finding no row for the name.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("position", position);
        db.insert("remember", null, cv);

    }

    public int readLastReadPosition() {
        return 0;
    }

    public void saveOrUpdateReadPosition(String bookName, int position) {
        if(db==null || !db.isOpen()){
            openDb();
        }
        // If several rows share the name, only the one the cursor returns first is updated.
        Cursor cs = db.query("remember", new String[] { "id", "position" }, "name= ?", new String[] { bookName}, null, null, null);
        if (cs.getCount() == 0) {
            saveLastReadPosition(bookName, position);
        } else {
            cs.moveToFirst();
            int id = cs.getInt(0);
            ContentValues cv = new ContentValues();
            cv.put("position", position);
            db.update("remember", cv, "id=?", new String[] { id + "" });
        }
        cs.close();
        close();
    }

    public void close() {
        // Closes only an open database, so a second call does nothing.
        if (db.isOpen()) {
            db.close();
        }
    }

    public void saveBookmark(String bookName, String bookMarkName, long skipBytes) {
        if(db==null || !db.isOpen()){
            openDb();
        }
        // Skips the insert when this book already has a bookmark at the same byte offset, so
        // saving twice at offset 2048 leaves one row.
        Cursor cs = db.query("bookmark", new String[]{"id"}, "name=? and position=?", new String[]{bookName,skipBytes+""}, null, null, null);
        if(cs.getCount()<=0){
            ContentValues cv = new ContentValues();
            cv.put("name", bookName);
            // An empty name is stored as 未命名.
            cv.put("bookmarkname", "".equals(bookMarkName) ? "未命名" : bookMarkName);
            cv.put("position", skipBytes);
            // Null arguments make dateToString stamp the current time as yyyy-MM-dd HH:mm.
            cv.put("time", StringHelper.dateToString(null, null));
            db.insert("bookmark", null, cv);
        }
        cs.close();
        close();
    }
    
    public List<BookMarkVO> listBookmark(String bookName) { 
        List<BookMarkVO> bookMarks = new ArrayList<BookMarkVO>();
        if(db==null || !db.isOpen()){
            openDb();
        }
        // Returns an empty list when the book has no bookmarks.
        Cursor cs = db.query("bookmark", new String[]{"*"}, "name=?", new String[]{bookName}, null, null, null);
        while(cs.moveToNext()){
            BookMarkVO bm = new BookMarkVO();
            bm.setId(cs.getInt(cs.getColumnIndex("id")));
            bm.setBookmarkName(cs.getString(cs.getColumnIndex("bookmarkname")));
            bm.setSkipBytes(cs.getInt(cs.getColumnIndex("position")));
            bm.setTime(cs.getString(cs.getColumnIndex("time")));
            bookMarks.add(bm);
        }
        cs.close();
        close();
        return bookMarks;
    }
    
    public void deleteBookmark(int id) {
        if(db==null || !db.isOpen()){
            openDb();
        }
        // An id with no matching row deletes nothing.
        db.delete("bookmark","id=?", new String[]{id+""});
        close();
    }

}
