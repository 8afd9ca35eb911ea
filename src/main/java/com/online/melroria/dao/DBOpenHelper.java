/*
 * Defines the table and column names the DAOs share and creates the SQLite database they all open.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet and onUpgrade when DB_VERSION
 * is higher than the version stored in it. onCreate builds the cache, config and pointlog tables
 * and seeds config with default rows; onUpgrade drops those three tables and rebuilds them, so a
 * version bump discards cached responses, point logs and edited config values.
 */
package com.online.melroria.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * 表名
	 */
	public static final String TABLE_CACHE = "cache";
	public static final String TABLE_CONFIG = "config";
	public static final String TABLE_POINTLOG = "pointlog";
	public static final String TABLE_TAG = "tag";

	/**
	 * 字段名
	 */
	public static final String _ID = "id";

	/**
	 * cache table fields
	 */
	public static final String FIELD_CACHE_TYPE = "type";
	public static final String FIELD_CACHE_RESPONSE = "response";
	public static final String FIELD_CACHE_PAGETYPE = "pagetype";
	public static final String FIELD_CACHE_TOTAL = "total";
	public static final String FIELD_CACHE_OFFSET = "offset";
	public static final String FIELD_CACHE_PAGESIZE = "pagesize";

	/**
	 * config table fields
	 */
	public static final String FIELD_CONFIG_NAME = "name";
	public static final String FIELD_CONFIG_CONTENT = "content";

	/**
	 * pointlog table fields
	 */
	public static final String FIELD_POINTLOG_AID = "aid";
	public static final String FIELD_POINTLOG_QID = "qid";
	public static final String FIELD_POINTLOG_TYPE = "type";
	public static final String FIELD_POINTLOG_TYPECONTENT = "typecontent";
	public static final String FIELD_POINTLOG_CONTENT = "content";
	public static final String FIELD_POINTLOG_TIME = "time";

	/**
	 * tag table fields
	 */
	public static final String FIELD_TAG_ID = "tagid";
	public static final String FIELD_TAG_QCID = "qcid";
	public static final String FIELD_TAG_QUESTIONNUM = "questionnum";

	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on the next open of an existing file.
	 */
	public static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		// Every DAO builds its own helper with this name and version, so all of them work on one
		// database file.
		super(context, "dashi_onlie.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LONG is not a SQLite type name, so total gets NUMERIC affinity and whole numbers are
		// still stored as integers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_CACHE_RESPONSE + " LONGTEXT, " + FIELD_CACHE_TYPE + " INTEGER, " + FIELD_CACHE_PAGETYPE + " INTEGER, " + FIELD_CACHE_TOTAL + " LONG, " + FIELD_CACHE_OFFSET + " INTEGER,"+FIELD_CACHE_PAGESIZE+" INTEGER)");
		// name has no UNIQUE constraint, so the schema allows two rows with the same name.
		db.execSQL("CREATE TABLE " + TABLE_CONFIG + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_CONFIG_NAME + " VARCHAR, " + FIELD_CONFIG_CONTENT + " VARCHAR)");
		// ConfigDao only updates existing rows, so these seven names are the full set it can
		// change.
		db.execSQL("INSERT INTO config (name, content)  VALUES ('version','1'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('host', 'http://www.host.example/app/'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('medal', 'M'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('download', 'D'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('point', '{\"question\":\"-20\",\"answer\":\"+5\"}'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('medals', '[{\"id\": \"1\",\"name\": \"初出茅庐\",\"desc\": \"回答10个问题即可点亮勋章\"}]'); ");
		db.execSQL("INSERT INTO config (name, content)  VALUES ('master', '[{\"mid\": \"1\",\"name\": \"MasterA\"},{\"mid\": \"5\",\"name\": \"MasterB\"},{\"mid\": \"8\",\"name\": \"MasterC\"},{\"mid\": \"4\",\"name\": \"MasterD\"}]'); ");
		// aid, qid and time also get NUMERIC affinity from LONG, which keeps millisecond
		// timestamps as 64-bit integers.
		db.execSQL("CREATE TABLE " + TABLE_POINTLOG + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_POINTLOG_TYPE + " INTEGER, " + FIELD_POINTLOG_AID + " LONG, " + FIELD_POINTLOG_QID + " LONG, " + FIELD_POINTLOG_TIME + " LONG, " + FIELD_POINTLOG_CONTENT + " VARCHAR, " + FIELD_POINTLOG_TYPECONTENT + " VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTLOG);
		// Rebuilding through onCreate restores the seven default config rows with their initial
		// content.
		onCreate(db);
	}

}
