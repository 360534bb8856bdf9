/*
 * Drives DianDiReaderService through its save, list and delete calls, then reads the SQLite file
 * directly to check what was stored. Saving a position twice for one name keeps only the later
 * value. A second bookmark at a position the same book already has is not added, and an empty
 * bookmark name is stored as 未命名.
 */
package com.norvinia.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinia.domain.BookMarkVO;
import com.norvinia.util.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The reader's position and bookmark store, used as a caller would, checked in the file it writes. */
@RunWith(RobolectricTestRunner.class)
public class DianDiReaderServiceTest {

	/**
	 * Opens the database read-only for each query, joins each row's columns with commas and ends
	 * every row with ';', so a whole result compares as one string; a NULL column appears as
	 * "null".
	 */
	private static String rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileHelper.getStrogeFolder() + "norviNia/db/diandireader.sqlite",
				null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder sb = new StringBuilder();
		Cursor cs = db.rawQuery(sql, null);
		while (cs.moveToNext()) {
			for (int i = 0; i < cs.getColumnCount(); i++) {
				sb.append(i == 0 ? "" : ",").append(cs.getString(i));
			}
			sb.append(';');
		}
		cs.close();
		db.close();
		return sb.toString();
	}

	@Test
	public void positionsAndBookmarksAreKeptPerBook() {
		DianDiReaderService service = new DianDiReaderService();
		service.saveOrUpdateReadPosition("a.txt", 120);
		service.saveOrUpdateReadPosition("a.txt", 480);
		service.saveOrUpdateReadPosition("b.txt", 7);
		assertEquals("a.txt,480;b.txt,7;", rows("select name, position from remember order by name"));

		service.saveBookmark("a.txt", "", 100);
		service.saveBookmark("a.txt", "chapter 2", 100);
		service.saveBookmark("a.txt", "chapter 3", 300);
		service.saveBookmark("b.txt", "other", 100);
		assertEquals("a.txt,未命名,100;a.txt,chapter 3,300;b.txt,other,100;",
				rows("select name, bookmarkname, position from bookmark order by name, position"));

		List<BookMarkVO> marks = service.listBookmark("a.txt");
		assertEquals(2, marks.size());
		// The id of a.txt's bookmark at position 100 is read back and its ';' removed before
		// parsing, which works only because exactly one row matches.
		service.deleteBookmark(Integer.parseInt(rows("select id from bookmark where position = 100 and name = 'a.txt'").replace(";", "")));
		assertEquals("a.txt,chapter 3;b.txt,other;", rows("select name, bookmarkname from bookmark order by name"));
	}
}
