/*
 * Backs the contacts and media content providers with one in-memory SQLite database per provider
 * instance, so a test that calls install can insert, query, update and delete through a
 * ContentResolver. Each call turns the URI path into a table name and passes the selection and
 * arguments to SQLite unchanged. Deleting raw contacts first deletes the data rows that point at
 * them. install must run before any resolver call, because it creates both instances.
 */
package com.dm.hidisk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's own contacts and media providers, which Robolectric leaves out: each content path is
 * a table (contacts/raw_contacts/data as ContactsContract names them; media's
 * {external,internal}/{images,video}/media rows with the MediaStore columns). Removing a raw
 * contact removes its data rows.
 */
public class PhoneProviders extends ContentProvider {
	/**
	 * Each provider instance has its own database, so the contacts and media providers share no
	 * tables; it is created in onCreate, which Robolectric calls during create.
	 */
	private SQLiteDatabase db;

	/** Registers a fresh contacts and a fresh media provider. */
	public static void install() {
		// Each call builds a new instance with its own empty tables.
		Robolectric.buildContentProvider(PhoneProviders.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(PhoneProviders.class).create(MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lasts only as long as this instance.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		// The data table has untyped columns data1 to data15 after raw_contact_id and mimetype.
		StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i);
		}
		db.execSQL(data.append(")").toString());
		// The media tables are named after their URI paths with the slashes turned to underscores,
		// which is what table() produces.
		for (String t : new String[] { "external_images_media", "internal_images_media", "external_video_media", "internal_video_media" }) {
			db.execSQL("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT,"
					+ " bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
		}
		return true;
	}

	private static String table(Uri uri) {
		// Drops the leading slash and turns the other slashes into underscores. For example,
		// /external/video/media becomes external_video_media, and /contacts is stored in
		// raw_contacts.
		String t = uri.getPath().substring(1).replace('/', '_');
		return t.equals("contacts") ? "raw_contacts" : t;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row id that db.insert returns is appended to the request URI as it is.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (table(uri).equals("raw_contacts")) {
			// The same selection and arguments pick the raw contacts whose data rows go. This has
			// to happen before the delete below, or the subquery would find no ids. With no
			// selection, every raw contact's data rows are removed.
			String where = selection == null ? "" : " WHERE " + selection;
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts" + where + ")",
					args == null ? new Object[0] : args);
		}
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
