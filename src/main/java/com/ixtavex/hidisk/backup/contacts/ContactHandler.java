/*
 * Exports the phone's contact data rows into a standalone SQLite file and imports such a file back
 * through batched provider operations. Export numbers the contacts 1, 2, 3 in raw contact order
 * and builds a text of every row, which makeMD5 turns into a fingerprint. Import groups rows by
 * that number and writes each group as one new raw contact with its data rows. The singleton keeps
 * the raw contact ids created by the current import so COVER mode does not delete them, and both
 * loops poll the static isCANCELED flag.
 */
package com.ixtavex.hidisk.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.ixtavex.hidisk.backup.model.RecoverMode;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 读写手机联系人。A backup is an SQLite file with one row per data row of a contact (its mimetype
 * and data1..data15), numbered by contact. isCANCELED stops the run in progress (and the
 * transfers of TransTools).
 */
public class ContactHandler {

	/**
	 * Volatile, so a value set from another thread is seen by the running loop.
	 */
	public static volatile boolean isCANCELED = false;

	private static final String TABLE = "contact_data";
	private static final String CONTACT = "contact";
	private static final String[] DATA_COLUMNS = { Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
			Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11,
			Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15 };

	private static ContactHandler mInstance;

	/** Raw contact ids written by the restore in progress. */
	private final HashSet<String> mRestored = new HashSet<String>();

	public static synchronized ContactHandler getInstance() {
		if (mInstance == null) {
			mInstance = new ContactHandler();
		}
		return mInstance;
	}

	/**
	 * MD5 of the string's UTF-8 bytes, 32 lower-case hex digits.
	 */
	public static String makeMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes to two digits, e.g. -1 gives ff rather
				// than ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on the platform, so these branches are not expected
			// to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes every contact of the phone into the file (made anew) and returns how many there are.
	 * Progress runs up to stopProgress (of 100). md5 gets the fingerprint of what was read.
	 */
	public int backupContacts(Context context, File file, BackupInfoListener listener,
			int stopProgress, StringBuilder md5) {
		// Removed first, so the CREATE TABLE below runs on an empty database.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		StringBuilder all = new StringBuilder();
		int count = 0;
		try {
			StringBuilder cols = new StringBuilder();
			for (String col : DATA_COLUMNS) {
				cols.append(", ").append(col);
			}
			// Columns in order: the contact number, the mimetype, then data1 to data15.
			db.execSQL("CREATE TABLE " + TABLE + "(" + CONTACT + " INTEGER, " + Data.MIMETYPE
					+ " TEXT" + cols + ")");
			String[] projection = new String[DATA_COLUMNS.length + 2];
			projection[0] = Data.RAW_CONTACT_ID;
			projection[1] = Data.MIMETYPE;
			System.arraycopy(DATA_COLUMNS, 0, projection, 2, DATA_COLUMNS.length);
			// Sorted by raw contact id so each contact's rows are adjacent, which the numbering
			// below relies on.
			Cursor c = context.getContentResolver().query(Data.CONTENT_URI, projection, null,
					null, Data.RAW_CONTACT_ID);
			if (c == null) {
				// A failed query returns 0, which backup treats as nothing to back up; md5 stays
				// empty.
				return 0;
			}
			// All inserts run in one transaction, and it is marked successful after the loop, so a
			// cancel still commits the rows inserted so far.
			db.beginTransaction();
			try {
				long lastId = -1;
				int rows = c.getCount();
				while (c.moveToNext() && !isCANCELED) {
					long id = c.getLong(0);
					// A new raw contact id moves to the next number, e.g. ids 7, 7, 9 give
					// contacts 1, 1, 2.
					if (id != lastId) {
						lastId = id;
						count++;
					}
					ContentValues v = new ContentValues();
					v.put(CONTACT, count);
					v.put(Data.MIMETYPE, c.getString(1));
					// Each row adds number|mimetype|values and a newline to the fingerprint text;
					// blobs enter as their array hash, and null columns are skipped.
					all.append(count).append('|').append(c.getString(1));
					for (int i = 0; i < DATA_COLUMNS.length; i++) {
						if (c.getType(i + 2) == Cursor.FIELD_TYPE_BLOB) {
							v.put(DATA_COLUMNS[i], c.getBlob(i + 2));
							all.append('|').append(Arrays.hashCode(c.getBlob(i + 2)));
						} else if (!c.isNull(i + 2)) {
							v.put(DATA_COLUMNS[i], c.getString(i + 2));
							all.append('|').append(c.getString(i + 2));
						}
					}
					all.append('\n');
					db.insert(TABLE, null, v);
					if (listener != null) {
						// Scaled to stopProgress: with 200 rows and stopProgress 90, row 100
						// reports 45.
						listener.onProgress((c.getPosition() + 1) * stopProgress / rows, 100);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				c.close();
			}
		} finally {
			db.close();
		}
		// Reached only when the query succeeded; a cancelled run still fingerprints the rows it
		// read.
		md5.append(makeMD5(all.toString()));
		return count;
	}

	/**
	 * Adds the contacts of a backup file to the phone. REPLACE first removes every contact of the
	 * phone; COVER removes only those named like one in the backup. Progress runs from
	 * fromProgress to 100. False when cancelled or when the phone refuses a contact.
	 */
	public boolean recoverContacts(Context context, File file, RecoverMode mode,
			BackupInfoListener listener, int fromProgress) {
		ContentResolver resolver = context.getContentResolver();
		// Cleared for each restore, so only contacts created by this run are protected.
		mRestored.clear();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			if (mode == RecoverMode.REPLACE) {
				// Done before the file is read, so a failure later leaves the phone with only what
				// was restored up to that point.
				resolver.delete(RawContacts.CONTENT_URI, null, null);
			}
			Cursor c = db.query(TABLE, null, null, null, null, null, CONTACT);
			try {
				int total = 0;
				// The last row carries the highest number, which is the contact count; rows
				// numbered up to 40 give a total of 40.
				if (c.moveToLast()) {
					total = c.getInt(c.getColumnIndex(CONTACT));
				}
				// Rewinds so the loop starts from the first row.
				c.moveToPosition(-1);
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				String name = null;
				int contact = -1;
				while (c.moveToNext()) {
					if (isCANCELED) {
						return false;
					}
					int id = c.getInt(c.getColumnIndex(CONTACT));
					// A new number flushes the previous contact's operations (none on the first
					// row) and puts a raw contact insert at index 0 of the list.
					if (id != contact) {
						if (!applyContact(resolver, ops, name, mode)) {
							return false;
						}
						// Counts contacts already written: with fromProgress 70, total 40 and 20
						// done, 70 + 20*30/40 gives 85.
						listener.onProgress(fromProgress + (contact < 0 ? 0 : contact)
								* (100 - fromProgress) / total, 100);
						contact = id;
						name = null;
						ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
								.withValue(RawContacts.ACCOUNT_TYPE, null)
								.withValue(RawContacts.ACCOUNT_NAME, null).build());
					}
					String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
					// Back reference 0 ties each data row to the raw contact insert at the head of
					// the same batch.
					ContentProviderOperation.Builder data = ContentProviderOperation
							.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, mimetype);
					for (String col : DATA_COLUMNS) {
						int i = c.getColumnIndex(col);
						if (c.getType(i) == Cursor.FIELD_TYPE_BLOB) {
							data.withValue(col, c.getBlob(i));
						} else if (!c.isNull(i)) {
							data.withValue(col, c.getString(i));
						}
					}
					if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
						// The display name is kept for COVER matching; if a contact has several
						// name rows, the last one wins.
						name = c.getString(c.getColumnIndex(StructuredName.DISPLAY_NAME));
					}
					ops.add(data.build());
				}
				// Flushes the last contact; an empty file reaches here with no operations and
				// succeeds.
				if (!applyContact(resolver, ops, name, mode)) {
					return false;
				}
				listener.onProgress(100, 100);
				return true;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the operations of one contact, after removing its namesakes in COVER mode.
	 */
	private boolean applyContact(ContentResolver resolver, ArrayList<ContentProviderOperation> ops,
			String name, RecoverMode mode) {
		// Nothing queued, as on the first row, counts as success.
		if (ops.isEmpty()) {
			return true;
		}
		try {
			if (mode == RecoverMode.COVER && name != null) {
				Cursor same = resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
						Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
						new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null);
				if (same != null) {
					while (same.moveToNext()) {
						// Skips raw contacts created earlier in this restore, so two backup
						// contacts with the same name both survive.
						if (!mRestored.contains(same.getString(0))) {
							resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?",
									new String[] { same.getString(0) });
						}
					}
					same.close();
				}
			}
			ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			// The first result belongs to the raw contact insert, and its id is remembered for the
			// check above.
			if (results.length > 0 && results[0].uri != null) {
				mRestored.add(results[0].uri.getLastPathSegment());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Cleared in every case, so the next contact's insert lands at index 0.
			ops.clear();
		}
	}
}
