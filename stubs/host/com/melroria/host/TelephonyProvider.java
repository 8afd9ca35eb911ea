/*
 * Stand-in for a phone's telephony provider (the system access-point table), which Robolectric
 * lacks. Authority "telephony": content://telephony/carriers holds the access points,
 * content://telephony/carriers/preferapn gives the preferred one and takes {"apn_id": id} to
 * choose it. Only what the app's APN daos use. Tests and the start register it as the phone's own.
 */
package com.melroria.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {

	private SQLiteDatabase db;
	private long preferred = -1;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table carriers (_id integer primary key autoincrement, name text, numeric text,"
				+ " mcc text, mnc text, apn text, user text, password text, proxy text, port text,"
				+ " mmsproxy text, mmsport text, mmsc text, type text, current integer)");
		return true;
	}

	private static boolean isPreferApn(Uri uri) {
		return "preferapn".equals(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isPreferApn(uri)) {
			return db.query("carriers", projection, "_id=?", new String[] { String.valueOf(preferred) }, null, null, null);
		}
		return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isPreferApn(uri)) {
			// Like a phone's: only the chosen row's id is taken, other values are ignored.
			if (!values.containsKey("apn_id")) {
				return 0;
			}
			preferred = values.getAsLong("apn_id");
			return 1;
		}
		return db.update("carriers", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Unlike a phone's provider, which on preferapn only clears the choice, this deletes
		// carriers rows by the selection, all of them when it is null.
		return db.delete("carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// A phone's provider gives a carrier MIME type here; this one always gives null.
		return null;
	}
}
